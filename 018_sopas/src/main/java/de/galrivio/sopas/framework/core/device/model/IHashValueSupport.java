package de.galrivio.sopas.framework.core.device.model;

/**
 * Stored hash for comparing values between variables. Check isHashValueSupported before relying on
 * getHashValue.
 */
public interface IHashValueSupport {

	/**
	 * Sets a hash value to this variable. It can be used to compare this variable with others.
	 * @param hashValue a value that can be compared
	 */
	public abstract void setHashValue(long hashValue);

	/**
	 * Gives the stored hash value.
	 * @return the hash value stored before
	 */
	public abstract long getHashValue();

	public abstract boolean isHashValueSupported();

}
