package de.galrivio.sopas.device.api;

/**
 <p>
 Represents a <em>condition</em> within the CID of a device.
 </p>
 
 * */
public interface IDACondition extends IDACidItem {

    /** Returns the state of this condition. */
    boolean getState();

    /** Registers a listener for this condition. */
    void addConditionListener(DAConditionListener listener);

    /** Unregisters a listener for this condition. */
    void removeConditionListener(DAConditionListener listener);

}
