package de.galrivio.svs.api.diagnostics;

/**
 * The operating data container.
 * Is currently a wrapper for <b>IServiceInformation</b> and <b>IDeviceInformation</b>
 *
 */
public interface IOperatingData {

    /**
     * Returns the operating data containing the device information.
     *
     * @return device information
     */
    IDeviceInformation getDeviceInformation();

    /**
     * Returns the operating data containing the service information.
     *
     * @return service information
     */
    IServiceInformation getServiceInformation();

}
