package de.galrivio.sopas.framework.common;

/**
 * The notification interface responsible for parameter writable state.
 *
 */
public interface IParameterListener2 extends IParameterListener {
    /**
     * This callback is invoked, iff the writable state of the parameter changes.
     * @param src the parameter, which emitted the notification
     * @param value the new writable state
     */
    public void writableStateChanged(Object src, boolean value);
}
