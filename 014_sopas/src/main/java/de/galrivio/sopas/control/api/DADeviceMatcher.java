package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.IDADevice;

/**
 * Base class for matching devices according to user-defined criteria.
 * The matching is used in multi-select device search, with the default
 * matching being operator matching.
 *
 */
public abstract class DADeviceMatcher
{

	/**
	 * Test whether two devices match according to 
	 * user-defined criteria.
	 * @param device1 the first device to match
	 * @param device2 the second device to match
	 * @return True if device1 and device2 match, false otherwise.
	 */
	public abstract boolean matches(IDADevice device1, IDADevice device2);
	
	/**
	 * Get the a specific error message that should be displayed in the 
	 * wizard if this matcher does not match.
	 * @return A specific error message, null for default messages.
	 */
	public abstract String getLocalizedErrorMessage();
}
