package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.util.DeviceUtils;

/**
 * This class does not localize the parameter,
 * but finds a way to access the localized parameter name from a parameter.
 */
public final class ParameterLocalizer {

    /**
     * Get the localized name of a parameter.
     * @param object The root device object  (device description).
     * @param parameter Parameter to localize.
     * @return Localized Name of the parameter.
     */
    public static String getLocalizedParameterName(final IDeviceObject object,
                                            final IDeviceParameter parameter) {
        // Looks up by the parameter's full name, the same lookup ParameterAccess performs with a
        // plain parameter name. A null parameter throws NullPointerException.
        return DeviceUtils.getLocalizedParameterName(object,
                                                     parameter.getFullName());
    }
}
