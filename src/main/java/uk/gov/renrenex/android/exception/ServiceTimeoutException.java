/*
 * Subclass of NetworkException, so a handler for the general failure also receives timeouts unless
 * an earlier catch takes this type first.
 */
package uk.gov.renrenex.android.exception;

/**
 * Thrown when a service takes too long to connect or answer.
 */
public class ServiceTimeoutException extends NetworkException {

    private static final long serialVersionUID = 1L;

    public ServiceTimeoutException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
