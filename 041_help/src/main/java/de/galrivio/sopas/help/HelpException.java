package de.galrivio.sopas.help;

/**
 * Basic exception for a help system.
 * 
 * @see java.lang.Exception
 */
public class HelpException extends Exception {
	/**
	 * Creates a new instance of <CODE>HelpException</CODE>.
	 */
	public HelpException() {
	}

	/**
	 * Creates a new instance of <CODE>HelpException</CODE> with the specified
	 * detail message.
	 *
	 * @param message the detail message.
	 */
	public HelpException(final String message) {
		super(message);
	}

	/**
	 * Creates a new instance of <CODE>HelpException</CODE> with the specified
	 * detail message and cause.
	 *
	 * @param message the detail message.
	 * @param cause the cause of this exception.
	 */
	public HelpException(final String message, final Throwable cause) {
		// Keeps the cause, so a wrapped library exception stays visible in the stack trace.
		super(message, cause);
	}

	/**
	 * Creates a new instance of <CODE>HelpException</CODE> with the specified
	 * cause.
	 *
	 * @param cause the cause of this exception.
	 */
	public HelpException(final Throwable cause) {
		super(cause);
	}
}
