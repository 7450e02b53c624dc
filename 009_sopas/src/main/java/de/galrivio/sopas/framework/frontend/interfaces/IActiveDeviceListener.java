package de.galrivio.sopas.framework.frontend.interfaces;

import java.util.EventListener;

/**
 * Listener for changes of the selected/active device in ETCore.
 *
 * @see ActiveDeviceChangedEvent
 */
public interface IActiveDeviceListener extends EventListener {

    /**
     * Called when the active device has changed.
     *
     * @param event information about the change
     */
    void onActiveDeviceChanged(ActiveDeviceChangedEvent event);

}
