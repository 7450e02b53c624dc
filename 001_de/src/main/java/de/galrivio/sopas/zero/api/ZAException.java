/*
 * Checked exception for the ZERO access API; each of its four constructors passes its arguments
 * straight to the matching Exception constructor.
 */
package de.galrivio.sopas.zero.api;

/**
 * Exception class for ZERO Access.
 * 
 */
public class ZAException extends Exception {

	public ZAException() {
		super();
	}

	public ZAException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ZAException(final String message) {
		super(message);
	}

	public ZAException(final Throwable cause) {
		super(cause);
	}
}
