package uk.gov.renrenex.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.Serializable;

import uk.gov.renrenex.android.domain.MortgageChargeDetail;
import uk.gov.renrenex.android.domain.MortgageChargeList;
import uk.gov.renrenex.android.exception.MappingException;
import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;
import uk.gov.renrenex.android.resultmapper.JSONMortgageChargeResultMapper;
import uk.gov.renrenex.android.resultmapper.MortgageChargeResultMapper;
import uk.gov.renrenex.android.service.retriever.JSONMortgageChargeRetriever;
import uk.gov.renrenex.android.service.retriever.JSONPathRetriever;
import uk.gov.renrenex.android.service.retriever.JSONRetriever;

/**
 * Service for retrieving data about mortgage charges from the web service.
 */
public class MortgageChargeService extends AbstractService {

    public static final String TAG = "MortgageChargeService";

    /** Charge path key for intent and bundle */
    public static final String INTENT_KEY_CHARGE_PATH = "charge_path";

    /** Action that fetches mortgage charge data */
    public static final String ACTION_GET_CHARGES =
            "uk.gov.renrenex.android.service.MortgageChargeService.GET_CHARGES";

    /** Action that fetches mortgage charge detail */
    public static final String ACTION_GET_DETAIL =
            "uk.gov.renrenex.android.service.MortgageChargeService.GET_DETAIL";

    /** key for transferring the company object in a bundle passed to a fragment */
    public static final String COMPANY_BUNDLE_KEY = "company";

    /**
     * Creates an MortgageChargeService instance.
     */
    public MortgageChargeService() {
        super(MortgageChargeService.class.getSimpleName());
    }

    /**
     * Handles one request per intent. A known action sends its result to the result receiver
     * extra. A retrieval or mapping failure sends a failure code instead. An unknown action
     * throws, and the receiver is never told.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        final String action = intent.getAction();

        try {
            if (ACTION_GET_CHARGES.equals(action)) {
                final String companyNumber =
                        intent.getStringExtra(INTENT_KEY_COMPANY_NUMBER);
                final MortgageChargeList charges = findCharges(companyNumber);
                returnResultToReceiver(charges, intent);

            } else if (ACTION_GET_DETAIL.equals(action)) {
                // The charge path is a resource URI that the path retriever fetches as given.
                final String chargePath = intent.getStringExtra(INTENT_KEY_CHARGE_PATH);
                final MortgageChargeDetail detail = findDetail(chargePath);
                returnResultToReceiver(detail, intent);

            } else {
                throw new IllegalArgumentException("Unknown action specified: " + action);
            }

        } catch (final MappingException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_MAPPING_FAILURE);
        } catch (final ServiceTimeoutException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_TIMEOUT_FAILURE);
        } catch (final NetworkException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_NETWORK_FAILURE);
        } catch (final WebServiceException e) {
            informReceiverOfFailure(intent, INTENT_KEY_RESULT_RECEIVER, RESULT_CODE_WEBSERVICE_FAILURE);
        }
    }

    /**
     * Finds mortgage charges for the company number contained in the specified search string.
     * @param searchString the query string containing the company number.
     * @return the list of matching mortgage charges.
     * @throws MappingException if there is a problem mapping the data from the REST API.
     * @throws NetworkException if there is a network connection failure.
     * @throws WebServiceException if the request for data returns a non-success status code.
     */
    public MortgageChargeList findCharges(final String searchString)
        throws MappingException, NetworkException, WebServiceException {

        // Fetch the raw JSON, then map it. A new retriever is built per call because a retriever
        // keeps its first response, so a reused one would return stale data.
        final JSONRetriever retriever = getChargeRetriever(searchString);
        final String json = retriever.retrieve();

        final MortgageChargeResultMapper mapper = getMapper();
        return mapper.getMortgageSummary(json);
    }

    /**
     * Returns a retriever for charge data. May be overridden.
     * @param searchString the company number to fetch charges for.
     * @return the retriever for the charge data.
     */
    protected JSONRetriever getChargeRetriever(final String searchString) {
        return new JSONMortgageChargeRetriever(searchString);
    }

    /**
     * Returns a mapper for the result data. May be overridden.
     * @return the mapper for converting the service results into objects.
     */
    protected MortgageChargeResultMapper getMapper() {
        return new JSONMortgageChargeResultMapper();
    }

    /**
     * Finds details of a specific mortgage by resource path URI.
     * @param searchString the path URI of the resource to be fetched.
     * @return details of the mortgage at the specified location.
     * @throws MappingException if the document can't be mapped.
     * @throws NetworkException if the service call fails due to a network connection failure.
     * @throws WebServiceException if the service call fails due to a server or protocol problem.
     */
    public MortgageChargeDetail findDetail(final String searchString)
            throws MappingException, NetworkException, WebServiceException {

        // Same fetch-then-map sequence as findCharges, but the argument is a resource path rather
        // than a company number.
        final JSONRetriever retriever = getPathRetriever(searchString);
        final String json = retriever.retrieve();

        final MortgageChargeResultMapper mapper = getMapper();
        return mapper.getMortgageDetail(json);
    }

    /**
     * Returns a retriever for the resource at the given path. May be overridden.
     * @param searchString the path URI of the resource.
     * @return the retriever for the resource.
     */
    protected JSONRetriever getPathRetriever(final String searchString) {
        return new JSONPathRetriever(searchString);
    }

    /**
     * Sends the results to the result receiver held in the intent, if any.
     */
    private void returnResultToReceiver(final Serializable results, final Intent intent) {
        // With no receiver in the intent, the result is dropped silently.
        final ResultReceiver receiver = (ResultReceiver) intent
                .getParcelableExtra(INTENT_KEY_RESULT_RECEIVER);
        if (receiver != null) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable(SEARCH_RESULT_BUNDLE_KEY, results);
            receiver.send(RESULT_CODE_SUCCESS, bundle);
        }
    }
}
