package de.galrivio.sopas.device.api;

/**
 * Base class for cid item listeners.
 */
public abstract class DACidItemListener {

    /**
     * Constructor.
     */
    DACidItemListener() {
        // do nothing
    }

    /**
     * This method is called when the <code>available</code> property of the node changed.
     * 
     * @param source
     *            the node that has changed
     * @param isAvailable
     *            the new state of the <code>available</code> property
     */
    public void availableChanged(final IDACidItem source, final boolean isAvailable) {
        // do nothing here
    }
   
}
