package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

/**
 * Signals that, prior to access the DeviceAPI, a PIN verification needs to be
 * processed.
 */
public class NeedPINVerificationException  extends SmartcardException {

	/**
	 * Instantiates a new need pin verification exception.
	 *
	 * @param message
	 *            the message
	 */
	public NeedPINVerificationException(String message)
	{
		// Carries only a message; this constructor sets no cause.
		super(message);
	}
}
