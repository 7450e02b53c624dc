package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * The notification interface responsible for parameter events.
 *
 */
public interface IParameterListener extends EventListener {
    /**
     * This callback is invoked, iff the value of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param value the new parameter value
     */
    public void valueChanged(Object src, Object value);

    /**
     * This callback is invoked, iff the modified state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param isModified the new modified state
     */
    public void modifiedStateChanged(Object src, boolean isModified);

    /**
     * This callback is invoked, iff the consistent state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param isConsistent the new consistent state
     */
    public void consistentStateChanged(Object src, boolean isConsistent);

    /**
     * This callback is invoked, iff the sync state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param syncState the new sync state
     */
    public void syncStateChanged(Object src, boolean syncState);

    /**
     * This callback is invoked, iff the enabled state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param isEnabled the new enabled state
     */
    public void replayActiveStateChanged(Object src, boolean isEnabled);

    /**
     * This callback is invoked, iff the available state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param value the new available state
     */
    public void availableStateChanged(Object src, boolean value);
}
