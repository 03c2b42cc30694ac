/*
 * Checked parent of connection failures; catching it also catches ServiceTimeoutException.
 */
package uk.gov.renrenex.android.exception;

/**
 * Thrown when a service can't be reached.
 */
public class NetworkException extends Exception {

    private static final long serialVersionUID = 1L;

    public NetworkException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
