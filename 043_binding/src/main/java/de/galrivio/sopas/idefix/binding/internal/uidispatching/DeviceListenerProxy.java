/*
 * Receives device notifications from the wrapped IDADevice and re-posts each of the four kinds,
 * exclusive access, online, synchron and user level, to the JavaFX Application Thread through
 * FXDispatch.toUI. There the original listener is called with the DeviceFXProxy as source, and any
 * exception it throws is caught and logged.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches the events of DADeviceListener to the JavaFX Application Thread.
 */
final class DeviceListenerProxy extends DADeviceListener {

    private static final Logger LOG = Logger.getLogger(DeviceListenerProxy.class.getName());

    /**
     * The DeviceFXProxy that created this object; passed as the event source so listeners can
     * compare it with the device they registered on.
     */
    private final IDADevice m_proxyDevice;
    private final DADeviceListener m_delegateListener;

    /**
     * Creates a new DeviceListenerProxy instance.
     *
     * @param proxy
     *            the proxy object.
     * @param listener
     *            the listener to dispatch.
     */
    DeviceListenerProxy(final IDADevice proxy, final DADeviceListener listener) {
        m_proxyDevice = proxy;
        m_delegateListener = listener;
    }

    /**
     * Accesses the proxy IDADevice object.
     *
     * @return the proxy.
     */
    IDADevice getProxyDevice() {
        return m_proxyDevice;
    }

    /**
     * Accesses the delegate DADeviceListener object.
     *
     * @return the delegate.
     */
    DADeviceListener getDelegateListener() {
        return m_delegateListener;
    }

    @Override
    public void exclusiveAccessChanged(final IDADevice source, final boolean hasExclusiveAccess) {
        // The boolean is captured in the runnable, so the value delivered later is the one at
        // event time, even if the device state changes before the FX thread runs it.
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    // The incoming source is ignored in favour of the proxy device.
                    m_delegateListener.exclusiveAccessChanged(m_proxyDevice, hasExclusiveAccess);
                } catch (Exception e) {
                    // Logging instead of rethrowing keeps an exception from one listener from
                    // propagating out of the FX runnable; only the message text is recorded, at
                    // INFO level.
                    LOG.log(Level.INFO, "Exception while delivering exclusive access changed event. "
                            + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onlineChanged(final IDADevice source, final boolean isOnline) {
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.onlineChanged(m_proxyDevice, isOnline);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "Exception while delivering online changed event. " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void synchronChanged(final IDADevice source, final boolean isSynchron) {
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    m_delegateListener.synchronChanged(m_proxyDevice, isSynchron);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "Exception while delivering synchron changed event. " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void userLevelChanged(final IDADevice source, final DAUserLevel userLevel) {
        FXDispatch.toUI(new Runnable() {

            @Override
            public void run() {
                try {
                    // The user level object is passed by reference, so the FX listener sees the
                    // same instance the device reported.
                    m_delegateListener.userLevelChanged(m_proxyDevice, userLevel);
                } catch (Exception e) {
                    LOG.log(Level.INFO, "Exception while delivering UserLevel changed event. " + e.getMessage());
                }
            }
        });
    }
}
