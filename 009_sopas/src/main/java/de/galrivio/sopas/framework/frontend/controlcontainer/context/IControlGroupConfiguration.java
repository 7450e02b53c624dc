package de.galrivio.sopas.framework.frontend.controlcontainer.context;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;

/**
 * Configuration of a control group. Provides access to high and low user level, visibility condition, ...
 * 
 */
public interface IControlGroupConfiguration {
    /**
     * @return the min user level for this group.
     */
    DAUserLevel getMinUserLevel();

    /**
     * @return the max user level for this group.
     */
    DAUserLevel getMaxUserLevel();

    /**
     * @return the visibility condition, or null if there is none.
     */
    IDACondition getVisibilityCondition();

}
