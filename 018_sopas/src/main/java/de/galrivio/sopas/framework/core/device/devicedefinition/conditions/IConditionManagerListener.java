package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import java.util.Collection;

/**
 * Listener interface for {@link IConditionManager}.
 */
public interface IConditionManagerListener {

    /**
     * Is fired every time the validity of any condition changes.
     */
    void validityChanged(Collection<String> changedConditions);
    
    /**
     * @param isConsistent <code>true</code> if the device definition did not contain any 
     * condition/parameter violations, <code>false</code> otherwise.
     */
    void consistentStateChanged(boolean isConsistent);
    
    /**
     * Will be called every time the state of all local conditions changes.
     * @param localConditionsValid <code>true</code> if all local conditions currently are true.
     */
    void allLocalConditionsValidChanged(boolean localConditionsValid);
    
    /**
     * Will be called every time the state of all enabled conditions changes.
     * 
     * @param enabled <code>true</code> if all enabled conditions currently are true.
     */
    void enabledStateChanged(boolean enabled);
}
