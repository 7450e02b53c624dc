/*
 * Keeps the registered authenticator listeners and broadcasts user-level and exclusive-access
 * changes to them. Registration is passed straight to the generic ListenerSupport base. Each fire
 * method walks the base's listener iterator and calls every listener in turn on the caller's
 * thread.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Iterator;

/**
 * class containing the registered event listener for the authenticator events.
 */
public class AuthenticatorListenerSupport extends ListenerSupport<IAuthenticatorListener> {

	/**
	 * Only delegates to the base class; it pins the parameter to the authenticator listener type.
	 */
	@Override
	public void addListener(final IAuthenticatorListener listener) {
		super.addListener(listener);
	}

	@Override
	public void removeListener(final IAuthenticatorListener listener) {
		super.removeListener(listener);
	}

	/**
	 * trigger call to the registered listener objects, informing them about an user level change
	 * on the sensor.
	 *
	 * @param oldLevel the user level that was active value before the change.
	 * @param newLevel the new user level.
	 */
	public void fireUserLevelChanged(final UserLevel oldLevel, final UserLevel newLevel) {
		// Uses the base class's iterator instead of walking the listener collection directly.
		Iterator<?> l_iterator = super.getSafeListenerIterator();

		while (l_iterator.hasNext()) {
			// The iterator is wildcard-typed, so each element is cast back to the listener type.
			IAuthenticatorListener l_listener = (IAuthenticatorListener) l_iterator.next();
			// Listeners are called one after another with no catch, so an exception from one
			// listener skips the rest and reaches the caller.
			l_listener.userLevelChanged(oldLevel, newLevel);
		}
	}

	/**
	 * trigger call to the registered listener objects, informing them about an exclusive access change
	 * on the sensor.
	 *
	 * @param hasExclusiveAccess states if the provided user has exclusive access (<code>true</code>)
	 * or not (<code>false</code>)
	 */
	public void fireHasExclusiveAccessChanged(final boolean hasExclusiveAccess) {
		Iterator<?> l_iterator = super.getSafeListenerIterator();

		while (l_iterator.hasNext()) {
			// Same cast-and-call loop as fireUserLevelChanged, with the same stop-on-exception
			// behaviour.
			IAuthenticatorListener l_listener = (IAuthenticatorListener) l_iterator.next();
			l_listener.hasExclusiveAccessChanged(hasExclusiveAccess);
		}
	}

}
