package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maintains a map of listeners to proxy objects.
 *
 * @param <L> the listener type
 * @param <P> the corresponding proxy type
 */
abstract class ListenerProxyManager<L, P> {

    private static final Logger LOG = Logger.getLogger(ListenerProxyManager.class.getName());

    /**
     * Keyed by listener equality, so each registered listener has exactly one proxy. Callers must
     * pass that proxy to the delegate on both add and remove.
     */
    private final Map<L, P> m_listeners = new HashMap<>();

    /**
     * Adds a listener.
     *
     * @param listener the listener object
     * @return the corresponding proxy object or null if the listener was already added
     */
    protected final synchronized P addListener(final L listener) {
        if (listener == null) {
            throw new NullPointerException("The listener must not be null.");
        }

        // A duplicate add logs a warning and returns null, so callers skip registering a second
        // proxy with the delegate.
        if (m_listeners.containsKey(listener)) {
            LOG.log(Level.WARNING, "Cannot add event listener " + listener + " twice.");
            return null;
        }

        // createProxy runs while this object's lock is held.
        final P l_delegatingListener = createProxy(listener);
        m_listeners.put(listener, l_delegatingListener);
        return l_delegatingListener;
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener object
     * @return the corresponding proxy object or null if the listener was not registered
     */
    protected final synchronized P removeListener(final L listener) {
        if (listener == null) {
            throw new NullPointerException("The listener must not be null.");
        }

        if (!m_listeners.containsKey(listener)) {
            LOG.log(Level.WARNING, "Cannot remove event listener " + listener + " because it is not registered.");
            return null;
        }

        // Returns the same proxy created on add, which the delegate needs in order to find the
        // registration.
        return m_listeners.remove(listener);
    }

    /**
     * Creates the proxy object for a listener.
     *
     * @param listener the listener instance
     * @return the corresponding proxy object
     */
    protected abstract P createProxy(final L listener);
}
