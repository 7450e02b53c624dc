package de.galrivio.svs.api.diagnostics;

/**
 *
 * Represents the interface to the allowed electrical limits input data.
 *
 */
public interface IElectricalLimits {

    /**
     * Returns the currently allowed minimum illumination LEDs' current.
     *
     * @return illumination LEDs current in ampere
     */
    float getMinAllowedLEDsCurrent();

    /**
     * Returns the currently allowed maximum illumination LEDs' current.
     *
     * @return illumination LEDs current in ampere
     */
    float getMaxAllowedLEDsCurrent();

    /**
     * Returns the currently allowed minimum operating voltage.
     *
     * @return operating voltage in volts
     */
    float getMinAllowedOpVoltage();

    /**
     * Returns the current allowed maximum operating voltage.
     *
     * @return operating voltage in volts
     */
    float getMaxAllowedOpVoltage();
}
