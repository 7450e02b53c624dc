/*
 * Narrower ZAException subtype, so any caller catching ZAException also catches it; each of the
 * four constructors forwards its arguments unchanged to the matching ZAException constructor.
 */
package de.galrivio.sopas.zero.api;

/**
 * Exception class for ZERO Access.
 * 
 */
public class ZAUnsupportedDeviceException extends ZAException {

	public ZAUnsupportedDeviceException() {
		super();
	}

	public ZAUnsupportedDeviceException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public ZAUnsupportedDeviceException(final String message) {
		super(message);
	}

	public ZAUnsupportedDeviceException(final Throwable cause) {
		super(cause);
	}
}
