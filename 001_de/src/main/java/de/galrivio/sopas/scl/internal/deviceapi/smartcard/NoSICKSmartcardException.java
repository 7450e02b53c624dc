package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

/**
 * Thrown when during commanding the smart card it turned out that the card is
 * not a SICK SOPAS smart card.
 */
public class NoSICKSmartcardException extends SmartcardException {

	/**
	 * Creates a new instance of this exception.
	 *
	 * @param message
	 *            the message
	 */
	public NoSICKSmartcardException(String message) {
		// Carries only a message; this constructor sets no cause.
		super(message);
	}

}
