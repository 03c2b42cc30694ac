/*
 * A WebServiceException subtype, so a catch of WebServiceException also takes it unless this type
 * is caught earlier.
 */
package uk.gov.renrenex.android.exception;

/**
 * Thrown when a service refuses the request's credentials (HTTP 401).
 */
public class UnauthorizedAccessException extends WebServiceException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedAccessException(final String message) {
        super(message);
    }
}
