/*
 * Holds the outcome of one login: a success flag, the user level and an optional exception.
 * Subclasses set them once through the protected constructor, and final getters read them.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;

public abstract class LoginResult {

	private final boolean m_successful;
	private final Exception m_exception;
	private final DAUserLevel m_userLevel;
	
	protected LoginResult(final boolean successful, final DAUserLevel userLevel, final Exception exception) {
		m_successful = successful;
		m_userLevel = userLevel;
		m_exception = exception;
	}

	public final boolean isSuccessful() {
		return m_successful;
	}
	
	public final Exception getException() {
		return m_exception;
	}
	
	public final DAUserLevel getUserLevel() {
		return m_userLevel;
	}
	
	}
