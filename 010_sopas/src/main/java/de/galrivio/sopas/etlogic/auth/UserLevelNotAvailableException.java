/*
 * Checked exception type with no own fields; its four constructors pass the optional message and
 * cause straight to Exception.
 */
package de.galrivio.sopas.etlogic.auth;

public class UserLevelNotAvailableException extends Exception {

	public UserLevelNotAvailableException() {
		super();
	}

	public UserLevelNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}

	public UserLevelNotAvailableException(String message) {
		super(message);
	}

	public UserLevelNotAvailableException(Throwable cause) {
		super(cause);
	}

}
