/*
 * Receives condition events from the wrapped condition on whatever thread fires them and re-posts
 * each one through FXDispatch.toUI, which queues it with Platform.runLater on the JavaFX
 * Application Thread. The original listener is then called there with the FX proxy condition as
 * source.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDACondition;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches the events of IDACondition to the JavaFX Application Thread.
 */
final class ConditionListenerProxy extends DAConditionListener {

    private static final Logger LOG = Logger.getLogger(ConditionListenerProxy.class.getName());

    /**
     * The ConditionFXProxy that created this listener proxy; it is reported as the event source,
     * so listeners see the object they registered with rather than the delegate.
     */
    private final IDACondition m_proxyCondition;
    private final DAConditionListener m_delegateListener;

    /**
     * Creates a new ConditionListenerProxy instance.
     *
     * @param proxy
     *            the proxy object.
     * @param listener
     *            the listener to dispatch.
     */
    ConditionListenerProxy(final IDACondition proxy, final DAConditionListener listener) {
        m_proxyCondition = proxy;
        m_delegateListener = listener;
    }

    /**
     * Accesses the proxy IDACondition object.
     *
     * @return the proxy.
     */
    IDACondition getProxyCondition() {
        return m_proxyCondition;
    }

    /**
     * Accesses the delegate DAConditionListener object.
     *
     * @return the delegate.
     */
    DAConditionListener getDelegateListener() {
        return m_delegateListener;
    }

    @Override
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
        // Returns at once; the delegate listener runs later on the FX thread, so delivery keeps
        // posting order but is not synchronous.
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.availableChanged(m_proxyCondition, isAvailable);
                } catch (Exception e) {
                    // Catching here keeps an exception thrown by one listener from escaping the
                    // queued runnable; only the message text is logged, at INFO level.
                    LOG.log(Level.INFO,
                            "Exception while delivering available changed event. " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void stateChanged(final IDACondition source, final boolean state) {
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.stateChanged(m_proxyCondition, state);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "Exception while delivering state changed event. " + e.getMessage());
                }
            }
        });
    }
}
