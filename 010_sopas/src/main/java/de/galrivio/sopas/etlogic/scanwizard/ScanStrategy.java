package de.galrivio.sopas.etlogic.scanwizard;

/**
 * Selects the criterion a device scan is run by.
 */
public enum ScanStrategy {
    /** Scan by type of device */
    DEVICE_TYPE,
    /** Scan by type of communication component */
    COMMUNICATION_COMPONENT
}
