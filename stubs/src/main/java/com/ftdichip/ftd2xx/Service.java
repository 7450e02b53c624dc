/*
 * Stand-in for com.ftdichip.ftd2xx.Service of the FTD2xxj FTDI USB driver binding (JNI to the
 * Windows D2XX driver, not on Maven Central). A device: without the driver no FTDI device is seen,
 * so the lists are empty.
 */
package com.ftdichip.ftd2xx;

/** Enumerates the FTDI devices attached through the D2XX driver. */
public final class Service {

    private Service() {
    }

    /**
     * @return the attached devices: none, as no D2XX driver is present
     * @throws FTD2xxException never here
     */
    public static Device[] listDevices() throws FTD2xxException {
        return new Device[0];
    }

    /**
     * @param type the chip type
     * @return the attached devices of that type: none, as no D2XX driver is present
     * @throws FTD2xxException never here
     */
    public static Device[] listDevicesByType(DeviceType type) throws FTD2xxException {
        // The type is not looked at, as no device is ever listed; the driver binding returns the
        // attached devices of that chip type.
        return new Device[0];
    }
}
