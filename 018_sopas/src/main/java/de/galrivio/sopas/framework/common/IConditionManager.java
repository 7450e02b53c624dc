package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.IConditionManagerListener;

import java.util.List;

/**
 * Conditions are addressed by the name of their rule, and listeners are added and removed per rule
 * name. IConditionManagerListener, by contrast, is registered on the manager as a whole. Dependent
 * frontend conditions are returned for one parameter as an untyped list.
 */
public interface IConditionManager
{

    /**
     * Adds the condition listener.
     *
     * @param ruleName the name of the rule where the condition belongs to
     * @param listener the listener to add
     */
    public void addConditionListener(String ruleName, IConditionListener listener);

    /**
     * Removes the condition listener.
     *
     * @param ruleName the name of the rule where the condition belongs to
     * @param listener the listener to remove
     */
    public void removeConditionListener(String ruleName, IConditionListener listener);

    /**
     * Gets the condition by name.
     *
     * @param ruleName the name of the rule where the condition belongs to
     * @return the condition by name
     */
    public ICondition getConditionByName(String ruleName);

    /**
     * This method returns a list of dependent frontend conditions for 
     * the given Parameter.
     * 
     * @param  parameter the parameter to check
     * @return the list of dependent frontend conditions
     */
    public List<?> getDependentFrontendConditions(IDeviceParameter parameter);
    
    /**
     * Add condition manager listener.
     *
     * @param listener the listener to add
     */
    public void addConditionManagerListener(IConditionManagerListener listener);

    /**
     * Remove condition manager listener.
     *
     * @param listener the IConditionManagerListener to remove
     */
    public void removeConditionManagerListener(IConditionManagerListener listener);
}
