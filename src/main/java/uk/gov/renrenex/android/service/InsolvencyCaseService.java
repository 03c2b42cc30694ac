/*
 * Looks up insolvency cases for a company on the IntentService worker thread and hands them back
 * through the ResultReceiver carried in the intent. onHandleIntent accepts only
 * ACTION_GET_INSOLVENCY_CASE, and search passes the company number extra on as the search string.
 * findInsolvencyCases fetches JSON with the retriever from getRetriever and turns it into
 * InsolvencyCase objects with the mapper from getMapper. It then sends the list back, or sends one
 * result code for each failure type through informReceiverOfFailure. If the intent holds no
 * receiver, no success result reaches the caller.
 */
package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import uk.gov.renrenex.android.domain.InsolvencyCase;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.InsolvencyCaseResultMapper;
import uk.gov.renrenex.android.resultmapper.JSONInsolvencyCaseResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONInsolvencyCaseRetriever;
import uk.gov.renrenex.android.service.retriever.JSONRetriever;

/**
 * Service to handle requests for insolvency case searches.
 */
public class InsolvencyCaseService extends AbstractService {

    public static final String INSOLVENCY_CASE_BUNDLE_KEY = "insolvencyCase";
    public static final String INSOLVENCY_COMPANY_BUNDLE_KEY = "company";
    public static final String ACTION_GET_INSOLVENCY_CASE = "uk.gov.renrenex.android" +
            ".service" +
            ".InsolvencyCaseService" +
            ".GET_INSOLVENCY_CASE";

    /**
     * Also passed to the superclass constructor as the service name.
     */
    public static final String TAG = "InsolvencyCaseService";

    public InsolvencyCaseService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String action = intent.getAction();

        // A null or unrecognised action fails this equals check and throws, so callers must set
        // the action explicitly.
        if (ACTION_GET_INSOLVENCY_CASE.equals(action)) {
            search(intent);
        } else {
            throw new IllegalArgumentException("Unknown action specified: " + action);
        }
    }

    private void search(final Intent intent) {
        // The company number is used directly as the search string.
        String searchString = intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);

        findInsolvencyCases(searchString, null, intent);
    }

    private void findInsolvencyCases(String searchString, QueryCriteria criteria,
                                     final Intent intent) {
        try {
            // Both collaborators come from overridable factory methods, so a subclass can supply
            // its own retriever or mapper without changing this flow.
            JSONRetriever retriever = getRetriever(searchString);
            String jsonString = retriever.retrieve();

            InsolvencyCaseResultMapper mapper = getMapper();
            List<InsolvencyCase> results = mapper.getInsolvencyCases(jsonString);

            // Reached only when retrieval and mapping both succeed; any of the four caught
            // exceptions skips it and sends a failure code instead.
            returnResultToReceiver(results, intent);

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

    protected JSONRetriever getRetriever(String searchString) {
        return new JSONInsolvencyCaseRetriever(searchString);
    }

    protected InsolvencyCaseResultMapper getMapper() {
        return new JSONInsolvencyCaseResultMapper();
    }

    /**
     * Called to return the result of the remote call to the registered {@link
     * ResultReceiver}.
     *
     * @param results The result of the search.
     * @param intent For retrieving the  {@link ResultReceiver}.
     */
    private void returnResultToReceiver(List<InsolvencyCase> results,
                                        final Intent intent) {
        ResultReceiver resultReceiver = (ResultReceiver) intent.getParcelableExtra
                (INTENT_KEY_RESULT_RECEIVER);
        // Without a receiver the results are dropped and no error is raised.
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // The cast is needed because putSerializable takes a Serializable and List is not one.
            // A mapper returning any other List type would throw ClassCastException here.
            bundle.putSerializable(SEARCH_RESULT_BUNDLE_KEY, (
                    ArrayList<InsolvencyCase>)results);

            resultReceiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }

}
