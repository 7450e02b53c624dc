package de.galrivio.sopas.device.api;

/**
 * Exception indicating a problem while accessing a CIDItem.
 */
public class DACidItemException extends DAException {
    
    /**
     * Creates a new exception.
     */
    public DACidItemException() {
        // Neither message nor cause is set, so getMessage returns null.
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message exception message
     */
    public DACidItemException(final String message) {
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DACidItemException(final Throwable cause) {
        // Per Throwable, the message becomes cause.toString(), or null for a null cause.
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
    public DACidItemException(final String message, final Throwable cause) {
        // Message and cause are stored independently; the cause may be null.
        super(message, cause);
    }
}
