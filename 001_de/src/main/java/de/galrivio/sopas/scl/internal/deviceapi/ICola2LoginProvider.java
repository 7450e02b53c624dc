package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * Additional login interface for Cola2 devices, based on a challenge and a
 * hashed response, with the chance to change the password.
 *  
 *
 */
public interface ICola2LoginProvider extends ILoginProvider {

	/**
	 * The challenge is fetched for one user level; the response passed to setUserLevel for that
	 * level is based on it.
	 */
	public abstract short[] getChallenge(DAUserLevel p_UserLevel) throws DAException;

	public abstract boolean setUserLevel(DAUserLevel p_NewUserLevel, short[] response)
			throws DAException;


	/**
	 * Takes a hash rather than the plain-text password that setAccessMode accepts.
	 */
	public abstract boolean changePassword(DAUserLevel p_UserLevel, short[] newHash)
			throws DAException;
	
}
