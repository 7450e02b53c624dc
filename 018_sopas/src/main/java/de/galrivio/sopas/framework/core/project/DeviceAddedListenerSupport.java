/*
 * Sends device-added and before-removal notifications to the IAfterDeviceAddedListener instances
 * held by the generic ListenerSupport.
 */
package de.galrivio.sopas.framework.core.project;

import de.galrivio.sopas.framework.common.IAfterDeviceAddedListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.utils.ListenerSupport;

final class DeviceAddedListenerSupport extends ListenerSupport<IAfterDeviceAddedListener> {

    /**
     * Takes a snapshot of the listener array under the lock and calls listeners outside it. With
     * two or more, they are called from the last array entry to the first.
     */
    public void deviceAdded(IDeviceObject device) {
        Object[] l_listenerArray;
        synchronized (this) {
            l_listenerArray = getListenerArray();
        }
        switch (l_listenerArray.length) {
        case 0:
            break;

        case 1:
            deviceAdded0((IAfterDeviceAddedListener) l_listenerArray[0], device);
            break;

        default:
            for (int i = l_listenerArray.length - 1; i >= 0; i--)
                deviceAdded0((IAfterDeviceAddedListener) l_listenerArray[i], device);
        }
    }

    private void deviceAdded0(IAfterDeviceAddedListener listener, IDeviceObject device) {
        listener.afterDeviceAdded(device);
    }

    /**
     * Calls listeners from the first array entry to the last; the array is read without taking the
     * lock.
     */
    public void beforeDeviceRemoved(IDeviceObject device) {
        Object[] l_listeners = getListenerArray();
        for (int i = 0; i < l_listeners.length; i++) {
            ((IAfterDeviceAddedListener) l_listeners[i]).beforeDeviceRemoved(device);
        }
    }
}
