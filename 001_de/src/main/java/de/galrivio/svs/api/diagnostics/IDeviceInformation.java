package de.galrivio.svs.api.diagnostics;

/**
 * <p>The device information container.</p>
 *
 */
public interface IDeviceInformation {

    /**
     * Updates this device information object to the current device state.
     */
    void update();

    /**
     * Returns the manufacturer name.
     *
     * @return manufacturer name
     */
    String getManufacturer();

    /**
     * Returns the device type
     *
     * @return device type
     */
    String getDeviceType();

    /**
     * Returns the order number
     *
     * @return order number or part number which identifies this specific product
     */
    String getOrderNumber();

    /**
     * Returns the current used firmware version
     *
     * @return name and version of firmware.
     */
    String getFirmwareVersion();

    /**
     * Returns the identification name string.
     *
     * @return device identification name
     */
    String getDeviceIdentName();

    /**
     * Returns the device identification version
     *
     * @return device identification version string
     */
    String getDeviceIdentVersion();

    /**
     * Returns the input/output controller core version number
     * @return io-controller core version number.
     */
    String getIoControllerVersion();

    /**
     * Returns the device serial number
     * @return serial number of the device
     */
    String getSerialNumber();

}//interface
