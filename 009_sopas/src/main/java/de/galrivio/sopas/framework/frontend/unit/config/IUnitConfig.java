/*
 * Per-package unit configuration contract that resolves number formats and units by name,
 * optionally bound to a device object, and saves or restores each device's state as an opaque
 * object.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnit;

import java.text.NumberFormat;

public interface IUnitConfig
{
    /**
     * Key under which this configuration is requested as a resource.
     */
    String KEY_UNIT_CONFIG = "KEY_UNIT_CONFIG";

    NumberFormat getNumberFormat(final String name);

    IUnit getUnit(final String name, final IDeviceObject deviceReference);

    de.galrivio.sopas.framework.common.IUnit getUnitByName(final String name, final IDeviceObject deviceReference);

    Object getPersistentData(final IDeviceObject device);

    void setPersistentData(final IDeviceObject device, final Object persist);
}
