/*
 * Receives the three callbacks of a device event, availability, received values and replay state,
 * and re-posts each through FXDispatch.toUI so the wrapped listener runs on the JavaFX Application
 * Thread. The wrapped listener always sees the EventFXProxy as source, and exceptions it throws
 * are logged rather than passed on.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches the events of IDAEvent to the JavaFX Application Thread.
 */
final class EventListenerProxy extends DAEventListener {

    private static final Logger LOG = Logger.getLogger(EventListenerProxy.class.getName());

    /**
     * The EventFXProxy that owns this listener proxy and stands in as source for every delivered
     * callback.
     */
    private final IDAEvent m_proxyEvent;
    private final DAEventListener m_delegateListener;

    /**
     * Creates a new EventListenerProxy instance.
     *
     * @param proxy
     *            the proxy object.
     * @param listener
     *            the listener to dispatch.
     */
    EventListenerProxy(final IDAEvent proxy, final DAEventListener listener) {
        m_proxyEvent = proxy;
        m_delegateListener = listener;
    }

    /**
     * Accesses the proxy IDAEvent object.
     *
     * @return the proxy.
     */
    IDAEvent getProxyEvent() {
        return m_proxyEvent;
    }

    /**
     * Accesses the delegate DAEventListener object.
     *
     * @return the delegate.
     */
    DAEventListener getDelegateListener() {
        return m_delegateListener;
    }

    @Override
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.availableChanged(m_proxyEvent, isAvailable);
                } catch (Exception e) {
                    LOG.log(Level.INFO,
                            "Exception while delivering available changed event. " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void eventReceived(final IDAEvent source, final IDANode value) {
        // The received IDANode is handed to the FX thread as is, so the listener reads it after
        // the calling thread has already returned from this method.
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.eventReceived(m_proxyEvent, value);
                } catch (Exception e) {
                    // Only Exception is caught; an Error thrown by the listener is not caught
                    // here.
                    LOG.log(Level.INFO, "Exception while delivering event. " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void replayActiveChanged(final IDAEvent source, final boolean isReplayActive) {
        // Replay state changes are queued like ordinary events, so they keep their order relative
        // to eventReceived calls posted from the same thread.
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.replayActiveChanged(m_proxyEvent, isReplayActive);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "Exception while delivering replay changed event. " + e.getMessage());
                }
            }
        });
    }
}
