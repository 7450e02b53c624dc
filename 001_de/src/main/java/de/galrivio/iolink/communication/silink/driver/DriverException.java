package de.galrivio.iolink.communication.silink.driver;

/**
 * Thrown on errors when communicating with the SiLink-Box.
 */
public class DriverException extends Exception {

	private static final long serialVersionUID = 8911196765275887549L;

	/**
	 * Constructor.
	 */
	DriverException() {
		// Constructors are package-private, so only driver classes create these. Callers can still
		// catch them.
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param message A text message describing the error
	 */
	DriverException(String message) {
		super(message);
	}
	
	/**
	 * Constructor.
	 *
	 * @param message A text message describing the error
	 * @param cause the cause
	 */
	DriverException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Construct a new exception
	 *
	 * @param cause the cause
	 */
	DriverException(Throwable cause) {
		super(cause);
	}
		
}
