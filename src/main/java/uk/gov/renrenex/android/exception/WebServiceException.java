/*
 * Carries only a message and no cause; UnauthorizedAccessException narrows it to refused
 * credentials.
 */
package uk.gov.renrenex.android.exception;

/**
 * Thrown when a service answers with a status other than OK.
 */
public class WebServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebServiceException(final String message) {
        super(message);
    }
}
