package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Abstract parameter proxy.
 *
 */

public abstract class ParameterProxy {
    /**
     * Get the full parameter name.
     *
     * @return Full parameter name.
     */
    public abstract String getFullName();

    /**
     * Get the visibility user level of the parameter.
     *
     * @return User level.
     */
    public abstract UserLevel getVisibilityUserLevel();
}
