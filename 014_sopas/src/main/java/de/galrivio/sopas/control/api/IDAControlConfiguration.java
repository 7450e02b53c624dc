package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;

import java.util.Map;

/**
 * Represents the dynamic configuration of a DAControl that has to be
 * constructed from the ControlFactoryTool
 * 
 */
public interface IDAControlConfiguration
{
    /**
     * Get the name of the control implementation.
     * 
     * @return The name of the control implementation that must implement
     * the DAControl interface
     */
    String getName();

    /**
     * Treat the subcontrol as read only
     * 
     * @return The read-only flag
     */
    boolean isReadOnly();
    /**
     * Get the minimal level to which the control is allowed.
     * @return the minLevel.
     */
    DAUserLevel getMinUserLevel();
    
    /**
     * Get the maximal user level for which the control is allowed.
     * Note that the maximal user level can be <code>null</code>.
     * In this case no maximal user level is defined. 
     * @return the maxLevel.
     */
    DAUserLevel getMaxUserLevel();

    /**
     * Get the visibility dependency for this control.
     * @return The visibility dependency or null if none exists
     */
    IDACondition getVisibilityCondition();

    /**
     * Get the enabled dependency for this control.
     * @return The enabled dependency or null if none exists
     */
    IDACondition getEnabledCondition();

    /**
     * Get the parameters for the control.
     * These parameters can be used all by the control to specify 
     * the rendering or other customized parameters.
     * @return Map with parameter keys and values, null if empty.
     */
    Map<String, String> getProperties();
}
