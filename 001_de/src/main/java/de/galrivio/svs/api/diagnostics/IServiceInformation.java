package de.galrivio.svs.api.diagnostics;

/**
 * <p>The service information container.</p>
 *
 */
public interface IServiceInformation {

    /**
     * Updates this service information object to the current device state.
     */
    void update();

    /**
     * Returns the number of power on cycles.
     *
     * @return number of power on cycles
     */
    long getNumberOfPowerOnCycles();

    /**
     * Returns the daily operating hours.
     *
     * @return daily operating hours
     */
    float getDailyOperatingHours();

    /**
     * Returns the operating hours.
     *
     * @return operating hours
     */
    float getOperatingHours();

}
