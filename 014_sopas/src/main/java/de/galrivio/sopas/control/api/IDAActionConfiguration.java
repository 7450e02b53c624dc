package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;

import java.util.Map;

/**
 * The dynamic action configuration items that should be used from the 
 * implementation code. These parameters allow any action to be handled depending 
 * on visibility and enabled sates as well as user level restrictions.  
 */
public interface IDAActionConfiguration
{
    /**
     * Get the minimal level to which the action is allowed.
     * @return the minLevel.
     */
    DAUserLevel getMinUserLevel();
    
    /**
     * Get the maximal user level for which the action is allowed.
     * Note that the maximal user level can be <code>null</code>.
     * In this case no maximal user level is defined. 
     * @return the maxLevel.
     */
    DAUserLevel getMaxUserLevel();

    /**
     * Get the visibility dependency for action visualization.
     * @return The visibility dependency or null if none exists
     */
    IDACondition getVisibilityCondition();
    
    /**
     * Get the enabled dependency for action visualization.
     * @return The enabled dependency or null if none exists
     */
    IDACondition getEnabledCondition();
    
    /**
     * Get the parameters for the action.
     * These parameters can be used to specify 'type' information or other customized 
     * parameters.
     * @return Map with parameter keys and values.
     */
    Map<String, String> getProperties();
}
