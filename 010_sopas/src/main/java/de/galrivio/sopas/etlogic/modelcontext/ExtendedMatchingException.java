/*
 * Checked exception whose four constructors pass their message and cause unchanged to the matching
 * Exception constructors.
 */
package de.galrivio.sopas.etlogic.modelcontext;

public class ExtendedMatchingException extends Exception {
    public ExtendedMatchingException() {
        super();
    }

    public ExtendedMatchingException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExtendedMatchingException(String message) {
    	super(message);
    }

    public ExtendedMatchingException(Throwable cause) {
    	super(cause);
    }
}
