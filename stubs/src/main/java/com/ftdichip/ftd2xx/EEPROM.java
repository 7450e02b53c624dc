/*
 * Stand-in for com.ftdichip.ftd2xx.EEPROM of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central). A device: without the D2XX driver the EEPROM cannot be read.
 */
package com.ftdichip.ftd2xx;

/** The configuration EEPROM of an FTDI device. */
public class EEPROM {

    private final Device m_device;

    EEPROM(Device device) {
        m_device = device;
    }

    /**
     * @return the descriptor stored in the EEPROM
     * @throws FTD2xxException always, as no D2XX driver is present
     */
    public DeviceDescriptor readDeviceDescriptor() throws FTD2xxException {
        return m_device.getDeviceDescriptor();
    }
}
