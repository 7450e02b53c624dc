package de.galrivio.sopas.device.api;

/**
 * Indicates that no CoLa2 session could be established.
 */
public class DACola2SessionException extends DAConnectionException {
    
    /**
     * Creates a new exception.
     */
    public DACola2SessionException() {
        // Extends DAConnectionException, so handlers for connection failures also catch failed
        // CoLa2 sessions.
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message the error message to send
     */
    public DACola2SessionException(final String message) {
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DACola2SessionException(final Throwable cause) {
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
    public DACola2SessionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
