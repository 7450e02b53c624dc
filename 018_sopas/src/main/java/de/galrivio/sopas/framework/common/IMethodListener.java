package de.galrivio.sopas.framework.common;

/**
 * The notification interface responsible for method available states.
 *
 */
public interface IMethodListener {
    /**
     * This callback is invoked, iff the available state of the method changes to or from <code>true</code>
     * @param src the method, which emitted the notification
     * @param value the new available state
     */
    public void availableStateChanged(Object src, boolean value);
}
