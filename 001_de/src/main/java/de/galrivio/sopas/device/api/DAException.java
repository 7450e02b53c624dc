package de.galrivio.sopas.device.api;

/**
 * Base class for all exceptions thrown by the device API.
 */
public class DAException extends Exception {
    
    /**
     * Creates a new exception.
     */
    public DAException() {
        // Checked base type, so catching it covers every subclass declared in this package.
        super();
    }
    
    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DAException(final Throwable cause) {
        // Per Throwable, the message becomes cause.toString(), or null for a null cause.
        super(cause);
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message exception message
     */
    public DAException(final String message) {
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     * 
     * Note that the detail message associated with cause is not automatically incorporated
     * into this exception's detail message.
     * 
     * @param message exception message
     * @param cause underlying cause (saved for later retrieval by the <code>Throwable.getCause()</code> method). 
     *              (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public DAException(final String message, final Throwable cause) {
        super(message, cause);
    }
    
}
