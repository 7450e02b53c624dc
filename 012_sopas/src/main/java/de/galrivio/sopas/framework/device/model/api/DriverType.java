package de.galrivio.sopas.framework.device.model.api;

/**
 * Model layer driver types: gives an intent for specific driver processing.
 */
public enum DriverType {
    /**
     * Read through ICoreDevice.getDriverType to choose driver-specific processing.
     */
    GENERATED,          // generated driver
    INTERPRETED_SUDD,   // interpreted driver
    IDEFIX,             // idefix driver
    SYSTEM;             // system device driver
}
