package de.galrivio.svs.api.ag;

import de.galrivio.sopas.device.api.IDADevice;

/**
 * Interface to handle IDADevice specific mounting attributes.
 *
 */
public interface ISensorMounting {
    /**
     * Gets the sensors mounting height in mm.
     *
     * @return mounting height in mm
     */
    float getMountingHeight();

    /**
     * Sets the sensors mounting height in mm.
     *
     * @param mountingHeight in mm
     */
    void setMountingHeight(final float mountingHeight);

    /**
     * Gets the mounting angle of the sensor.
     *
     * @return mounting angle in deg
     */
    float getMountingAngle();

    /**
     * Sets the mounting angle of the sensor in deg.
     *
     * @param mountingAngle in deg
     */
    void setMountingAngle(final float mountingAngle);

    /**
     * Reads if the sensor is flipped.
     *
     * @return true if the sensor is flipped, otherwise false
     *
     * @deprecated use {@link #getSensorTilt()} instead
     */
    @Deprecated
    boolean readIsFlipped();

    /**
     * Sets if the sensor is flipped.
     *
     * @param isFlipped true if the sensor is flipped, otherwise false
     *
     * @deprecated use {@link #setSensorTilt(float)} instead
     */
    @Deprecated
    void setIsFlipped(final boolean isFlipped);

    /**
     * Gets the current sensor tilt value.
     *
     * @return the current sensor tilt in deg
     */
    float getSensorTilt();

    /**
     * Sets the current sensor tilt value.
     *
     * @param sensorTilt value angle in deg to set
     */
    void setSensorTilt(final float sensorTilt);

    /**
     * Reads a complete sensor mounting configuration from device.
     *
     * @param ROSoleDADeviceProxy of the connected device
     * @return a new initialized sensor mounting
     */
    ISensorMounting readFromDevice(final IDADevice ROSoleDADeviceProxy);

    /**
     * Writes a the sensor mounting back to the connected device.
     *
     * @param ROSoleDADeviceProxy of the connected device
     * @return true if writing was successful, otherwise false
     */
    boolean writeToDevice(final IDADevice ROSoleDADeviceProxy);
}
