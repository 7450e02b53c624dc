package de.galrivio.sopas.framework.core.communicator.callbacks;

import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Provides callback interface to inject user credentials to the communication core.
 */
public interface ICredentialsCallback {

	/**
	 * @return the desired user level for the device
	 */
	public UserLevel getUserLevel();

	/**
	 * @return The password to open the device in the desired mode.
	 */
	public String getPassword();

	/**
	 * @return a boolean flag to indicate an exclusive access request.
	 */
	public boolean hasExclusiveAccess();

}
