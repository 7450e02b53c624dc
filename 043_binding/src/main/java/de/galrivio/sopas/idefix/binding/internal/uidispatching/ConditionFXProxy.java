/*
 * Wraps an IDACondition so that condition listeners are called on the JavaFX Application Thread.
 * The inherited ListenerProxyManager pairs each registered listener with one
 * ConditionListenerProxy, and only that proxy is registered with the delegate. Name, availability
 * and state go straight to the delegate on the caller's thread.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;

/**
 * Dispatches condition events to the JavaFX Application Thread.
 */
final class ConditionFXProxy extends ListenerProxyManager<DAConditionListener, ConditionListenerProxy> implements
        IDACondition {

    /**
     * The wrapped condition; the constructor rejects null, so it is never null.
     */
    private final IDACondition m_delegate;

    /**
     * Creates a new ConditionFXProxy instance.
     *
     * @param method
     *            the delegate object.
     */
    ConditionFXProxy(final IDACondition method) {
        if (method == null) {
            throw new NullPointerException("Delegate must not be null");
        }

        m_delegate = method;
    }

    /**
     * Accesses the delegate IDACondition object.
     *
     * @return the delegate.
     */
    IDACondition getDelegate() {
        return m_delegate;
    }

    @Override
    public void addConditionListener(final DAConditionListener listener) {
        final ConditionListenerProxy l_proxy = addListener(listener);
        // A null proxy means the listener was already registered, so the delegate is not given a
        // second proxy that would deliver each event twice.
        if (l_proxy != null) {
            m_delegate.addConditionListener(l_proxy);
        }
    }

    @Override
    public void removeConditionListener(final DAConditionListener listener) {
        final ConditionListenerProxy l_proxy = removeListener(listener);
        // The delegate only knows the proxy, so the stored proxy must be removed rather than the
        // caller's listener; null means the listener was never added.
        if (l_proxy != null) {
            m_delegate.removeConditionListener(l_proxy);
        }
    }

    @Override
    protected ConditionListenerProxy createProxy(final DAConditionListener listener) {
        return new ConditionListenerProxy(this, listener);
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
    public boolean getState() {
        return m_delegate.getState();
    }
}
