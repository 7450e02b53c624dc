package de.galrivio.sopas.et.rest.adapter.internal.auth;

import de.galrivio.sopas.et.rest.adapter.api.Status;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;

/**
 * Defines an authentication target.
 */
public interface IAuthenticationTarget
{
	/**
	 * Logs an user in.
	 * @param userLevel The desired user level. Must not be <code>null</code>.
	 * @param password The password. If <code>null</code> or left empty, the default password is assumed.
	 * @return The status code with which the login operation has finished.
	 */
	Status login(UserLevel userLevel, String password);

	/**
	 * Logs an user out. Reverts back to {@link UserLevel#RUN}.
	 * @return The status code with which the logout operation has finished.
	 */
	Status logout();
}
