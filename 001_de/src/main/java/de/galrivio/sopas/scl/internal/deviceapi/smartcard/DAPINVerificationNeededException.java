package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

import de.galrivio.sopas.device.api.DAException;

/**
 * DeviceAPI exception signalling that a PIN verification is needed; wraps the
 * causing exception.
 */
public class DAPINVerificationNeededException extends DAException
{

	/**
	 * Instantiates a new dAPIN verification needed exception.
	 *
	 * @param e
	 *            the cause
	 */
	public DAPINVerificationNeededException(Throwable e) {
		// The given throwable becomes the cause through the DAException constructor.
		super(e);
	}

}
