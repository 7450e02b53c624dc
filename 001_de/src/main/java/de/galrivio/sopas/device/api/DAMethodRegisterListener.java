package de.galrivio.sopas.device.api;

/**
 * Base class for node listeners.
 */
public abstract class DAMethodRegisterListener {

    /**
     * User defined method - called if value of result register changes
     * @param source the node that has changed
     * @param newValue the new value which is currently stored in result register
     */
    public void resultRegisterChanged(final IDAMethod source, final IDANode newValue) {
        // should not be implemented here
    }

    /**
     * User defined method - called if value of argument register changes
     * @param source the node that has changed
     * @param newValue the new value which is currently stored in argument register
     */
    public void argumentRegisterChanged(final IDAMethod source, final IDANode newValue) {
        // should not be implemented here
    }

}
