package de.galrivio.sopas.device.api;

/**
 * Indicates a wrong usage of a node; i.e. a setter was called on a subnode or a getter for an 
 * Integer was called, but the referenced node isn't an integer node.
 */
public class DAInvalidTypeException extends DAException {
    
    /**
     * Creates a new exception.
     */
    public DAInvalidTypeException() {
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message exception message
     */
    public DAInvalidTypeException(final String message) {
        // Use when a getter or setter does not fit the node's type, for example an integer getter
        // on a non-integer node.
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DAInvalidTypeException(final Throwable cause) {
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
    public DAInvalidTypeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
