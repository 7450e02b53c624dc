package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * Listener interface for device events.
 *
 */
public interface IDeviceEventListener extends EventListener
{

    /**
     * Called when the value of the event has changed.
     *
     * @param source    The event where the value has changed.
     * @param newValue  The new value.
     */
    public void valueChanged(Object source, Object newValue);

    /**
     * Called when the available state of the event has changed.
     *
     * @param source    The event of which the available state has changed.
     * @param available <code>true</code> if the event is now available, otherwise <code>false</code>
     */
    
    public void availableStateChanged(Object source, final boolean available);
    /**
     * Called when an event changes to replay mode or replay mode is switched off.
     *
     * @param replayActive <code>true</code> if the event is now in replay mode, otherwise <code>false</code>
     */
    public void replayActiveStateChanged(Object source, boolean replayActive);
}
