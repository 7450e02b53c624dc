/*
 * Wraps an IDAEvent so that event listeners are invoked on the JavaFX Application Thread; each
 * listener registered here is paired with one EventListenerProxy, and only that proxy is
 * registered with the delegate. Name, availability and createValue are forwarded to the delegate
 * on the caller's thread.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Dispatches event events to the JavaFX Application Thread.
 */
final class EventFXProxy extends ListenerProxyManager<DAEventListener, EventListenerProxy> implements IDAEvent {

    /**
     * The constructor rejects a null delegate with NullPointerException, so this is never null.
     */
    private final IDAEvent m_delegate;

    /**
     * Creates a new EventFXProxy instance.
     *
     * @param method
     *            the delegate object.
     */
    EventFXProxy(final IDAEvent method) {
        if (method == null) {
            throw new NullPointerException("Delegate must not be null");
        }

        m_delegate = method;
    }

    /**
     * Accesses the delegate IDAEvent object.
     *
     * @return the delegate.
     */
    IDAEvent getDelegate() {
        return m_delegate;
    }

    @Override
    public void addEventListener(final DAEventListener listener) {
        final EventListenerProxy l_proxy = addListener(listener);
        // Null from addListener marks a duplicate registration, which the manager logs and which
        // is not passed on to the delegate.
        if (l_proxy != null) {
            m_delegate.addEventListener(l_proxy);
        }
    }

    @Override
    public void removeEventListener(final DAEventListener listener) {
        final EventListenerProxy l_proxy = removeListener(listener);
        if (l_proxy != null) {
            m_delegate.removeEventListener(l_proxy);
        }
    }

    @Override
    protected EventListenerProxy createProxy(final DAEventListener listener) {
        return new EventListenerProxy(this, listener);
    }

    @Override
    public String getName() {
        return m_delegate.getName();
    }

    @Override
    public boolean isAvailable() {
        return m_delegate.isAvailable();
    }

    @Override
    public IDANode createValue() {
        // Not routed through any executor or thread check; the node comes straight from the
        // delegate.
        return m_delegate.createValue();
    }
}
