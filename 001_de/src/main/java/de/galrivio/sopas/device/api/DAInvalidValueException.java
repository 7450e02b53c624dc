package de.galrivio.sopas.device.api;

/**
 * Exception indicating that the user tries to set an invalid value.
 */
public class DAInvalidValueException extends DAException {
    
    /** Message with an invalid value (= too high). */
    public static final String MSG_VALUE_TOO_HIGH = "Value too high";
    /** Message with an invalid value (= too low). */
    public static final String MSG_VALUE_TOO_LOW = "Value too low";
    /** Message with an invalid value(= not in the specified range). */
    public static final String MSG_VALUE_NOT_IN_RANGE = "Value not in range";
    /** Message with an invalid encoding. */
    public static final String MSG_INVALID_STRING_ENCODING = "Invalid string encoding";
    /** Message with an invalid value for the string length. */
    public static final String MSG_INVALID_STRING_LENGTH = "Invalid string length";

    
    /**
     * Creates a new exception.
     */
    public DAInvalidValueException() {
        super();
    }

    /**
     * Creates a new exception with the specified message.
     * 
     * @param message exception message
     */
    public DAInvalidValueException(final String message) {
        // Pass one of the MSG_ constants, such as MSG_VALUE_TOO_HIGH, so the message names the
        // kind of violation.
        super(message);
    }

    /**
     * Creates a new exception with the specified cause.
     * 
     * @param cause underlying cause
     */
    public DAInvalidValueException(final Throwable cause) {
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
    public DAInvalidValueException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
