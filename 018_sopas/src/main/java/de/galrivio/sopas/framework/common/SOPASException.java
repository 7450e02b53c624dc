package de.galrivio.sopas.framework.common;

/**
 * Based on Throwable, with some additional SOPAS related information.
 *
 */
public class SOPASException extends Exception {
    /**
     * Creates a new exception without message and cause.
     */
    public SOPASException() {
        // A checked exception: callers must catch or declare it. All constructors pass their
        // arguments unchanged to Exception.
        super();
    }

    /**
     * @param cause
     *            the original cause
     */
    public SOPASException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     *            the message to store in this exception
     */
    public SOPASException(String message) {
        super(message);
    }

    /**
     * Constructs an exception with a message and a cause.
     * 
     * @param message
     *            Exception message to store
     * @param cause
     *            original Exception
     */
    public SOPASException(String message, Throwable cause) {
        super(message, cause);
    }

}
