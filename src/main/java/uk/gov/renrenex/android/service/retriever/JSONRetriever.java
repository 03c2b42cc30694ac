/*
 * Common contract for the retrievers that fetch a response body from a REST service.
 */
package uk.gov.renrenex.android.service.retriever;

import uk.gov.renrenex.android.exception.NetworkException;
import uk.gov.renrenex.android.exception.ServiceTimeoutException;
import uk.gov.renrenex.android.exception.WebServiceException;

/**
 * Fetches JSON from a REST API.
 */
public interface JSONRetriever {
    /**
     * Returns the response as text, with separate checked exceptions for a missing network, a
     * service error and a timeout.
     */
    String retrieve() throws NetworkException, WebServiceException, ServiceTimeoutException;
}
