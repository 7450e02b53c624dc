package de.galrivio.sopas.framework.common;

import java.text.NumberFormat;

/**
 * Interface for a unit factory implementing conversion between core units and some
 * frontend defined types.
 * 
 *
 */
public interface IUnitFactory {
    /**
     * Builds the unit for one parameter of one device from the core unit name and the number
     * format to use with it.
     */
    public IUnit createUnitFromCoreUnit(IDeviceObject deviceObject, 
                                        IDeviceParameter param, 
                                        String unitName,
                                        NumberFormat format);
}
