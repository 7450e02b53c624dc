/*
 * Wraps a fixed primary IAuthenticator and an optional secondary one. Nearly every interface call
 * is forwarded to whichever of the two is active: the secondary when one is set, otherwise the
 * primary. setSecondaryAuthenticator changes the active target after the checks in canSwitchTo
 * pass. It logs out if the target cannot keep the current user level, carries stored passwords
 * across, and moves the internal listener relay to the new target. Outside listeners register on
 * that relay, so they keep receiving events after a switch without registering again.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IMinDownloadCredentials;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.AuthenticatorListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.IAuthenticator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Proxy class for a authenticator that gives the possibility to change the Authenticator
 * without the need to reregister.
 * 
 */
public class AuthenticatorProxy2 implements IAuthenticator, IMinDownloadCredentials {

	private static final Logger LOG = Logger.getLogger(AuthenticatorProxy2.class.getName());

	/**
	 * Fixed for the object's lifetime and used whenever no secondary is set. It must be non-null,
	 * because the constructor calls it at once.
	 */
	private final IAuthenticator m_authenticator;
	/**
	 * Null means the primary is the active authenticator.
	 */
	private IAuthenticator m_newAuthenticator;
	/**
	 * The only listener attached to a wrapped authenticator, and only to the active one; outside
	 * listeners are kept inside it.
	 */
	private final AuthenticatorListenerProxy m_listeners;

	/**
	 * Inner class that receives events from the active authenticator and refires them to the
	 * listeners registered on this proxy.
	 */
	class AuthenticatorListenerProxy extends AuthenticatorListenerSupport implements IAuthenticatorListener {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel) {
			fireUserLevelChanged(oldLevel, newLevel);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void hasExclusiveAccessChanged(boolean hasExclusiveAccess) {
			fireHasExclusiveAccessChanged(hasExclusiveAccess);
		}
	}

	/**
	 * Standard Constructor
	 * 
	 * @param authenticator
	 *            effective authenticator of firmware
	 */
	public AuthenticatorProxy2(IAuthenticator authenticator) {
		m_authenticator = authenticator;
		m_listeners = new AuthenticatorListenerProxy();
		// The primary starts out active, so the relay is attached to it first.
		m_authenticator.addAuthenticatorListener(m_listeners);
	}

	/**
	 * Set a new Authenticator.
	 * 
	 * @param newAuthenticator
	 *            Authenticator to use.
	 * @return true if authenticator could be set
	 */
	public boolean setSecondaryAuthenticator(final IAuthenticator newAuthenticator) {
		// Passing the current secondary again, or null when none is set, returns true without
		// changing anything.
		if (m_newAuthenticator == newAuthenticator) return true;
		if (newAuthenticator != null) {
			// Null means switching back to the primary, and that path skips the canSwitchTo
			// checks.
			if (!canSwitchTo(newAuthenticator)) return false;
		}
		// log out if the target authenticator doesn't support the current user level
		IAuthenticator l_targetAuthenticator = newAuthenticator;
		if (l_targetAuthenticator == null) {
			l_targetAuthenticator = m_authenticator;
		}
		// For a non-null target, canSwitchTo has already required support for the current level.
		// This logout can therefore only trigger when falling back to the primary.
		if (!l_targetAuthenticator.isUserLevelSupported(this.getCurrentUserLevel())) {
			this.logout();
		}
		// backup the password of each user level
		Map<UserLevel, String> l_passwords = new HashMap<UserLevel, String>();

		// Passwords are read from the outgoing authenticator, only for the levels it supports and
		// only where lookupPassword returns non-null.
		if (this.hasPasswords()) {
			for (Iterator<?> l_iter = getSupportedUserLevels().iterator(); l_iter.hasNext();) {
				UserLevel l_userLevel = (UserLevel) l_iter.next();
				String l_password = lookupPassword(l_userLevel);
				if (l_password != null) {
					l_passwords.put(l_userLevel, l_password);
				}
			}
		}

		// set the new authenticator
		getAuthenticator().removeAuthenticatorListener(m_listeners);
		// The relay was detached from the outgoing authenticator just above, so from here
		// getAuthenticator and every forwarded call reach the new target.
		m_newAuthenticator = newAuthenticator;

		// set the passwords
		for (Iterator<?> l_iter = getSupportedUserLevels().iterator(); l_iter.hasNext();) {
			// Runs against the new authenticator. Only levels it supports that had a saved
			// password are restored; for example, saved passwords for levels A and B with a target
			// that supports only A store just A's.
			UserLevel l_userLevel = (UserLevel) l_iter.next();
			String l_password = l_passwords.get(l_userLevel);
			if (l_password != null) {
				this.storePassword(l_password, l_userLevel);
			}
		}
		// Re-attaching after the passwords are stored means any events the new target raises while
		// storing them are not relayed.
		getAuthenticator().addAuthenticatorListener(m_listeners);
		return true;
	}

	/**
	 * Check if it is ok to switch the authenticator
	 * 
	 * @param newAuthenticator
	 *            {@link IAuthenticator} to check
	 * @return true if it is ok to switch
	 */
	public boolean canSwitchTo(IAuthenticator newAuthenticator) {
		// The checks run in order and the first failure logs at SEVERE and returns false.
		// Comparisons are made against the active authenticator, which may already be a secondary.
		// The argument must be non-null.
		if (newAuthenticator.getSubIndex() != this.getAuthenticator().getSubIndex()) {
			LOG.log(Level.SEVERE, "The new authenticator has a different subindex!");
			return false;
		}
		if (!newAuthenticator.isUserLevelSupported(getCurrentUserLevel())) {
			LOG.log(Level.SEVERE, "The new authenticator doesn''t support the userlevel {0}", getCurrentUserLevel());
			return false;
		}
		if (newAuthenticator.isExclusiveAccessRequired() != isExclusiveAccessRequired()) {
			LOG.log(Level.SEVERE, "The new and old authenticator have different ExclusiveLogin Behavior", getCurrentUserLevel());
			return false;
		}
		// A switch is refused while the active authenticator holds exclusive access, because that
		// access cannot be carried over.
		if (getAuthenticator().hasExclusiveAccess()) {
			LOG.log(Level.SEVERE, "Cannot transfer exclusive access to new Authenticator!!");
			return false;
		}
		return true;
	}

	/**
	 * The single place that picks the forwarding target for every delegating method.
	 */
	private IAuthenticator getAuthenticator() {
		if (m_newAuthenticator != null) {
			return m_newAuthenticator;
		}
		return m_authenticator;
	}

	/** {@inheritDoc} */
	public int getSubIndex() {
		return getAuthenticator().getSubIndex();
	}

	/** {@inheritDoc} */
	public List<UserLevel> getSupportedUserLevels() {
		return getAuthenticator().getSupportedUserLevels();
	}

	/** {@inheritDoc} */
	public List<UserLevel> getOfflineUserLevels() {
		return getAuthenticator().getOfflineUserLevels();
	}

	/** {@inheritDoc} */
	public List<UserLevel> getChangeablePasswordLevels(UserLevel level) {
		return getAuthenticator().getChangeablePasswordLevels(level);
	}

	/** {@inheritDoc} */
	public boolean isPasswordChangeSupported() {
		return getAuthenticator().isPasswordChangeSupported();
	}

	/** {@inheritDoc} */
	public boolean isUserLevelSupported(UserLevel level) {
		return getAuthenticator().isUserLevelSupported(level);
	}

	/** {@inheritDoc} */
	public boolean isOfflineLevel(UserLevel level) {
		return getAuthenticator().isOfflineLevel(level);
	}

	/** {@inheritDoc} */
	public UserLevel getPasswordChangeLevel(UserLevel level) {
		return getAuthenticator().getPasswordChangeLevel(level);
	}

	/** {@inheritDoc} */
	public void validatePassword(UserLevel userLevel, String password) throws NapiException {
		getAuthenticator().validatePassword(userLevel, password);
	}

	/** {@inheritDoc} */
	public void login(UserLevel userLevel, String password) throws NapiException {
		getAuthenticator().login(userLevel, password);
	}

	/** {@inheritDoc} */
	public void logout() {
		getAuthenticator().logout();
	}

	/** {@inheritDoc} */
	public UserLevel getCurrentUserLevel() {
		return getAuthenticator().getCurrentUserLevel();
	}

	/** {@inheritDoc} */
	public void changeLevelPassword(UserLevel userLevel, String newPassword) throws NapiException {
		getAuthenticator().changeLevelPassword(userLevel, newPassword);
	}

	/** {@inheritDoc} */
	public void addAuthenticatorListener(IAuthenticatorListener listener) {
		// Listeners go onto the relay rather than onto a wrapped authenticator, which is what
		// keeps them registered across switches.
		m_listeners.addListener(listener);
	}

	/** {@inheritDoc} */
	public void removeAuthenticatorListener(IAuthenticatorListener listener) {
		m_listeners.removeListener(listener);
	}

	/** {@inheritDoc} */
	public boolean isExclusiveAccessRequired() {
		return getAuthenticator().isExclusiveAccessRequired();
	}

	/** {@inheritDoc} */
	public boolean hasExclusiveAccess() {
		return getAuthenticator().hasExclusiveAccess();
	}

	/** {@inheritDoc} */
	public void obtainExclusiveAccess() throws NapiException {
		getAuthenticator().obtainExclusiveAccess();
	}

	/** {@inheritDoc} */
	public void releaseExclusiveAccess() throws NapiException {
		getAuthenticator().releaseExclusiveAccess();
	}

	/** {@inheritDoc} */
	public void reAuthenticate() throws NapiException {
		getAuthenticator().reAuthenticate();
	}

	/** {@inheritDoc} */
	public int unlock(UserLevel minUserLevel) throws NapiException {
		// lock later sends the cookie to whichever authenticator is active at that time. An
		// unlock/lock pair therefore reaches the same authenticator only if no switch happens in
		// between.
		return getAuthenticator().unlock(minUserLevel);
	}

	/** {@inheritDoc} */
	public void lock(int cookie) throws NapiException {
		getAuthenticator().lock(cookie);
	}

	/** {@inheritDoc} */
	public boolean hasPasswords() {
		return getAuthenticator().hasPasswords();
	}

	/** {@inheritDoc} */
	public boolean isLevelStoredInProject(UserLevel userLevel) {
		return getAuthenticator().isLevelStoredInProject(userLevel);
	}

	/** {@inheritDoc} */
	public String lookupPassword(UserLevel userLevel) {
		return getAuthenticator().lookupPassword(userLevel);
	}

	/** {@inheritDoc} */
	public void storePassword(String password, UserLevel userLevel) {
		getAuthenticator().storePassword(password, userLevel);
	}

	/** {@inheritDoc} */
	public void initialize(int subIndex, String ddId) {
		// Only the authenticator active at the time of the call receives this.
		getAuthenticator().initialize(subIndex, ddId);
	}

	/** {@inheritDoc} */
	public void setCommunicator(ICommunicator2 communicator) {
		getAuthenticator().setCommunicator(communicator);
	}

	/** {@inheritDoc} */
	public void setSetPasswordMethodIndex(int index) {
		getAuthenticator().setSetPasswordMethodIndex(index);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation checks if the host {@link IAuthenticator} is an
	 * {@link IMinDownloadCredentials}- proxies the call- others return RUN.
	 */
	public UserLevel getMinDownloadUserLevel() {
		IAuthenticator l_authenticator = getAuthenticator();
		// Forwards to the active authenticator when it implements IMinDownloadCredentials;
		// otherwise falls back to RUN.
		if (l_authenticator instanceof IMinDownloadCredentials) { return ((IMinDownloadCredentials) l_authenticator).getMinDownloadUserLevel(); }
		return UserLevel.RUN;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation checks if the host {@link IAuthenticator} is an
	 * {@link IMinDownloadCredentials}- proxies the call- others return an empty string.
	 */
	public String getMinDownloadUserLevelPassword() {
		IAuthenticator l_authenticator = getAuthenticator();
		// When the active authenticator does not implement IMinDownloadCredentials, an empty
		// string is returned instead.
		if (l_authenticator instanceof IMinDownloadCredentials) { return ((IMinDownloadCredentials) l_authenticator).getMinDownloadUserLevelPassword(); }
		return "";
	}
}
