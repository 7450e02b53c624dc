package de.galrivio.sopas.framework.common;

/**
 * Interface definition for device events.
 *
 */
public interface IDeviceEvent
{

    /**
     * Returns the name of the event.
     *
     * @return the name of the event.
     */
    public String getName();

    /**
     * Returns the fully qualified name of the event.
     *
     * @return the fully qualified name of the event.
     */
    public String getFullName();


    /**
     * Tests whether the event is in replay mode.
     *
     * @return true if the event is in replay mode.
     */
    public boolean isReplayActive();

    /**
     * Returns whether the event available.
     * Events may always be available by default, or become available in certain communication situations.
     *
     * @return true if the event is available
     */
    public boolean isAvailable();

    /**
     * Returns the last value of this event.
     *
     * @return the last value of the event
     */
    public Object getValue() throws TypeCheckException;

    /**
     * Adds a listener for changes on this event.
     *
     * @param listener the listener to add
     */
    public void addDeviceEventListener(IDeviceEventListener listener);

    /**
     * Adds a listener for changes on this event.
     *
     * @param listener the listener to add
     * @param refreshMode refresh mode.
     */
    public void addDeviceEventListener(IDeviceEventListener listener, RefreshMode refreshMode);

    /**
     * Removes a listener for event changes.
     *
     * @param idel Listener to remove.
     */
    public void removeDeviceEventListener(IDeviceEventListener idel);

}
