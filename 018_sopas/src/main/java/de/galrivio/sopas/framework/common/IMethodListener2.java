package de.galrivio.sopas.framework.common;

/**
 * The notification interface responsible for method running states.
 *
 */
public interface IMethodListener2 extends IMethodListener {
    /**
     * This callback is invoked, iff the running state of the method changes.
     * @param src the method, which emitted the notification
     * @param isRunning the new running state
     */
    public void runningStateChanged(Object src, boolean isRunning);
}
