package de.galrivio.sopas.device.api;

/**
 * Indicates that something goes wrong with the connection to the device.
 */
public class DAConnectionException extends DAException {
    
    /**
     * Creates a new exception.
     */
    public DAConnectionException() {
        // Base of DACola2SessionException, so catching this type also catches session setup
        // failures.
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message the error message to send
     */
    public DAConnectionException(final String message) {
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DAConnectionException(final Throwable cause) {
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
    public DAConnectionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
