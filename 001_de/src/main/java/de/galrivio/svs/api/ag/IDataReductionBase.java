package de.galrivio.svs.api.ag;

/**
 * General interface that defines functions to change the settings for
 * data reduction.
 *
 */
public interface IDataReductionBase {
    
    /**
     * Enables the data reduction for the current selected filter type.
     *
     * @return true if filter was enabled successfully, otherwise false
     */
    boolean enable();

    /**
     * Disables the data reduction for the current selected filter type.
     *
     * @return true if filter was disabled successfully, otherwise false
     */
    boolean disable();

    /**
     * Check if the data reduction for the current selected filter type
     * is enabled.
     *
     * @return true if the applied filter is enabled, otherwise false
     */
    boolean isEnabled();

    /**
     * Applys all settings object to the device directly.
     *
     * @return true if all settings was properly applied, otherwise false
     */
    boolean applySettings();

    /**
     * Sets the current sensor mounting position height, angle and flipped state.
     *
     * @param height height in mm
     * @param angle angle in deg (-180, 180)
     * @param isFlipped true if device is flipped
     * @return true if sensors mounting state was correctly applied, otherwise false
     *
     * @deprecated use {@link #setSensorMounting(float, float, float)} instead
     */
    @Deprecated
    boolean setSensorMounting(float height, float angle, boolean isFlipped);

    /**
     * Sets the system mounting height as well as current tilt of the device in relation to the ground
     * ranging from [0 - 180[. With 0 or 180 the device is looking downwards (90) would be horizontal.
     *
     * @param height height in mm
     * @param mountingAngle angle in deg
     * @param sensorAngle angle of the tilt of the sensor in deg
     * @return true if sensors mounting state was correctly applied, otherwise false
     */
    boolean setSensorMounting(float height, float mountingAngle, float sensorAngle);

    /**
     * Reads the current sensor mounting of the device.
     *
     * @return read device sensor mounting
     */
    ISensorMounting readSensorMounting();

    /**
     * Reads the current confidence threshold in percent.
     *
     * @return the confidence threshold in percent.
     */
    short readConfidenceThresholdInPercent();

    /**
     * Sets the confidence threshold in percent to apply.
     *
     * @param thresholdInPercent confidence threshold in percent to apply, ranging between [0 - 100]
     * @return true if confidence threshold has been correctly applied, otherwise false
     */
    boolean setConfidenceThresholdInPercent(final short thresholdInPercent);

}
