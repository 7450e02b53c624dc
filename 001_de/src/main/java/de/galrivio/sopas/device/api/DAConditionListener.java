package de.galrivio.sopas.device.api;

/**
 * Base class for node listeners.
 */
public abstract class DAConditionListener extends DACidItemListener {

    /**
     * Constructor.
     */
    public DAConditionListener() {
        // do nothing
    }

    
    /**
     * User defined method - called if stare of the condition changes
     * 
     * @param source the node that has changed
     * @param state current state of the condition. 
     *              <code>true</code> if the condition is fulfilled. 
     *              <code>false</code> otherwise.
     */
    public void stateChanged(final IDACondition source, final boolean state) {
        // do nothing in here
    }

  
    
}
