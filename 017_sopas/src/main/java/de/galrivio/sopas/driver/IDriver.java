package de.galrivio.sopas.driver;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;

import java.util.Map;

/**
 * Driver interface for both device and system drivers.
 */
public interface IDriver {

    /**
     * Get ident information.
     * 
     * @return the ident
     */
    Ident getIdent();

    /**
     * Is system driver.
     * 
     * @return true, if system driver, else false
     */
    boolean isSystemDriver();

    /**
     * To system driver.
     * 
     * @return the system driver
     */
    ISystemDriver toSystemDriver();

    /**
     * Is device driver.
     * 
     * @return true, if is device driver, else false
     */
    boolean isDeviceDriver();

    /**
     * Is under development.
     * 
     * @return true if is a device driver for a device under development
     */
    boolean isUnderDevelopment();

    /**
     * To device driver.
     * 
     * @return the device driver
     */
    IDeviceDriver toDeviceDriver();

    /**
     * Gets the firmware download ident.
     * 
     * @return the firmware download ident
     */
    Ident getFirmwareDownloadIdent();

    /**
     * Get property.
     * 
     * @param key the key
     * @return the property
     */
    String getProperty(String key);

    /**
     * Get properties.
     * 
     * @return all properties
     */
    Map<String, String> getProperties();

    /**
     * Gets compatibility information.
     * 
     * @return the compatibility information.
     */
    CompatibilityFilter getCompatibilityFilter();

    /**
     * Gets soft sensor information.
     * 
     * @return the soft sensor information.
     */
    SoftSensorInfo getSoftSensorInfo();

    /**
     * Returns <code>true</code> if the driver uses semantic versioning.
     * 
     * @return <code>true</code> if the driver uses semantic versioning.
     */
    boolean useSemanticVersioning();

}
