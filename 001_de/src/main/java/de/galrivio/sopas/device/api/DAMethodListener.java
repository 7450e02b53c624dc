package de.galrivio.sopas.device.api;

/**
 * Base class for node listeners.
 */
public abstract class DAMethodListener extends DACidItemListener {

    /**
     * User defined method - Called if state of the method changes.
     * @param source the node that has changed
     * @param newState method's new state
     */
    public void stateChanged(final IDAMethod source, final DAMethodState newState) {
        // should be an empty method
    }    

}
