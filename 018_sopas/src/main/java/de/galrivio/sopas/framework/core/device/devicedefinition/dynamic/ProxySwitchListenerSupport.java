package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Listener support class for proxy switch listeners.
 *
 */

public class ProxySwitchListenerSupport extends ListenerSupport<IProxySwitchListener> {
    /**
     * Add proxy switch listener.
     *
     * @param listener Listener to be informed when a switch appears.
     */
    public void addProxySwitchListener(IProxySwitchListener listener) {
        addListener(listener);
    }

    /**
     * Remove proxy switch listener.
     *
     * @param listener Listener to be removed.
     */
    public void removeProxySwitchListener(IProxySwitchListener listener) {
        removeListener(listener);
    }

    /**
     * Fire a proxy switched event.
     *
     * @param toAlternate Flag if switched to alternate item.
     */
    public void fireProxySwitched(boolean toAlternate) {
        Iterator<?> l_listeners = getSafeListenerIterator();

        while (l_listeners.hasNext()) {
            IProxySwitchListener l_listener = (IProxySwitchListener)l_listeners.next();

            // toAlternate is true whenever the proxy's active method is not its primary one. A
            // switch between two secondary methods also reports true.
            l_listener.proxySwitched(toAlternate);
        }
    }
}
