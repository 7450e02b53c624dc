package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Class to manage the state changed listener.
 */
final class StateChangedListenerSupport extends ListenerSupport<IConnectionStateListener>
{
    /**
     * This method informs all registered listeners (<code>IConnectionStateListener</code>) about
     * a <code>State</code> change of the connection.
     *
     * @param oldState The old <code>State</code> of the connection.
     * @param newState The new <code>State</code> of the connection.
     */
    public void stateChanged(IConnection.State oldState, IConnection.State newState)
    {
        // The listener snapshot is taken under the lock. Callbacks run outside it, so a listener
        // may add or remove listeners; such changes apply to the next notification.
        Object[] listeners;
        synchronized (this)
        {
            listeners = getListenerArray();
        }

        for (Object l_listener : listeners)
        {
            ((IConnectionStateListener) l_listener).connectionStateChanged(oldState, newState);
        }
    }
}
