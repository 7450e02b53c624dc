package de.galrivio.sopas.device.api;

/**
 * Indicates a wrong usage of a DA node path (Example: there is no node matching a given path). 
 */
public class DAInvalidPathException extends DAException {
    
    /**
     * Creates a new exception.
     */
    public DAInvalidPathException() {
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message exception message
     */
    public DAInvalidPathException(final String message) {
        // Use for paths that match no node.
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DAInvalidPathException(final Throwable cause) {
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
    public DAInvalidPathException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
