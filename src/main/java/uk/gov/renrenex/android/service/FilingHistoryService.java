package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import uk.gov.renrenex.android.domain.FilingHistory;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.FilingHistoryResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONFilingHistoryResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONFilingHistoryRetriever;

/**
 * Service to handle filing history requests.  Most of the work is delegated to
 * {@link JSONFilingHistoryRetriever}s and {@link FilingHistoryResultMapper}s.
 */
public class FilingHistoryService extends AbstractService {

    public static final String INTENT_KEY_COMPANY_NUMBER = "companyNumber";

    public static final String FILING_HISTORY_BUNDLE_KEY = "filingHistory";

    public FilingHistoryService() {
        super("FilingHistoryService");
    }

    /**
     * Called to process incoming intents.
     *
     * @param intent The intent to be processed.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // There is no action check here. Every intent is treated as a filing history request.
        getFilingHistory(intent);
    }

    /**
     * Handles the request to get the details of the filing history.
     *
     * @param intent The {@link Intent} in which to retrieve the parameters provided to this
     *               service.
     */
    private void getFilingHistory(final Intent intent) {

        // Reading the company number, retrieving and mapping all happen inside the try. Each
        // failure type maps to its own failure code below.
        try {
            String companyNumber = intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);

            JSONFilingHistoryRetriever jsonFilingHistoryRetriever = new
                    JSONFilingHistoryRetriever(companyNumber);

            String jsonString = jsonFilingHistoryRetriever.retrieve();

            // now map the JSON string
            FilingHistoryResultMapper filingHistoryResultMapper = new
                    JSONFilingHistoryResultMapper();

            FilingHistory result = filingHistoryResultMapper.getFilingHistory(jsonString);

            // This is reached only when both retrieval and mapping succeed. The result is sent
            // as a success under FILING_HISTORY_BUNDLE_KEY.
            returnResultToReceiver(result, intent);

        } catch (MappingException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);
        } catch (ServiceTimeoutException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }

    /**
     * Called to return the result of the remote call to the registered
     * {@link ResultReceiver}.
     *
     * @param result The filing history.
     * @param intent The intent, from which the {@link ResultReceiver} is retrieved.
     */
    private void returnResultToReceiver(FilingHistory result, final Intent intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra
                (INTENT_KEY_RESULT_RECEIVER);
        // If the intent has no receiver, the result is discarded without error.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(FILING_HISTORY_BUNDLE_KEY, result);

            resultReceiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }

}
