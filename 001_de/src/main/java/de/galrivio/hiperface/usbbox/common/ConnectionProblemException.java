package de.galrivio.hiperface.usbbox.common;

/**
 * <p>
 * Exception thrown when problems with the connection occur.
 * </p>
 * 
 */
public class ConnectionProblemException extends Exception {

	/**
	 * Message and cause both stay null with this constructor, so getMessage() returns null.
	 */
	public ConnectionProblemException() {
    }

	public ConnectionProblemException(String message, Throwable cause) {
        super(message, cause);
    }

	public ConnectionProblemException(String message) {
        super(message);
    }

	public ConnectionProblemException(Throwable cause) {
        super(cause);
    }
}
