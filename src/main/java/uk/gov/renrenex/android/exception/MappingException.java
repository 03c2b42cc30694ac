/*
 * Checked exception that keeps both the message and the underlying parse or mapping error, so the
 * caller can report either one.
 */
package uk.gov.renrenex.android.exception;

/**
 * Thrown when a service response can't be mapped to domain objects.
 */
public class MappingException extends Exception {

    private static final long serialVersionUID = 1L;

    public MappingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
