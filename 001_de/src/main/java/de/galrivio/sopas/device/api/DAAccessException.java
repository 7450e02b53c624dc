package de.galrivio.sopas.device.api;

/**
 * Exception indicating that something is forbidden to access.
 */
public class DAAccessException extends DAException {
    /**
     * Creates a new exception.
     */
    public DAAccessException() {
    }


    /**
     * Creates a new exception with the specified message.
     *
     * @param message exception message
     */
    public DAAccessException(final String message) {
        // DAArrayHelperFactory throws this when a device offers no flex array helper.
        super(message);
    }


    /**
     * Creates a new exception with the specified cause.
     *
     * @param cause underlying cause
     */
    public DAAccessException(final Throwable cause) {
        // Per Throwable, the message becomes cause.toString(), or null if the cause is null.
        super(cause);
    }



    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * Note that the detail message associated with cause is not automatically incorporated
     * into this exception's detail message.
     *
     * @param message exception message
     * @param cause underlying cause (saved for later retrieval by the Throwable.getCause() method).
     *              (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public DAAccessException(final String message, final Throwable cause) {
        // Message and cause are stored separately; a null cause is allowed.
        super(message, cause);
    }
}
