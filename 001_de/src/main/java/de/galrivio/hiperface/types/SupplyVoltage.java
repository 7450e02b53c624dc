package de.galrivio.hiperface.types;

/**
 * Supply voltage range of a device.
 */
public enum SupplyVoltage {
    VOLTAGE_4_5_TO_5_5,
    VOLTAGE_10_TO_32,
    /**
     * This range spans both ranges above as a value of its own, not a combination of them.
     */
    VOLTAGE_4_5_TO_32,
    UNKNOWN
}
