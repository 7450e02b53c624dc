package de.galrivio.svs.api.diagnostics;

/**
 * Represents the interface to the output data of actual electrical feedback and observation values.
 *
 */
public interface IElectricalMonitoring{

    /**
     * Asks the device for the actual observation values and updates the values returned by the getters.
     */
    void update();

    /**
     * Returns the aquired illumination LEDs current.
     *
     * @return illumination LEDs current in ampere
     */
    float getLEDsCurrent();

    /**
     * Returns the aquired operating voltage.
     *
     * @return operating voltage in volts
     */
    float getOperatingVoltage();

    /**
     * Returns the aquired minimal voltage across all single 5V supply lines.
     *
     * @return minimal voltage in volts
     */
    float getMinimalVoltage();

    /**
     * Returns the aquired maximal voltage across all single 5V supply lines.
     *
     * @return maximal voltage in volts
     */
    float getMaximalVoltage();

}
