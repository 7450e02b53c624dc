/*
 * Stand-in for com.ftdichip.ftd2xx.DeviceDescriptor of the FTD2xxj FTDI USB driver binding (not on
 * Maven Central): the USB strings of a device as read from it.
 */
package com.ftdichip.ftd2xx;

/** USB descriptor strings of an FTDI device. */
public class DeviceDescriptor {

    private final String m_manufacturer;

    private final String m_productDescription;

    private final String m_serialNumber;

    DeviceDescriptor(String manufacturer, String productDescription, String serialNumber) {
        m_manufacturer = manufacturer;
        m_productDescription = productDescription;
        m_serialNumber = serialNumber;
    }

    public String getManufacturer() {
        return m_manufacturer;
    }

    public String getProductDescription() {
        return m_productDescription;
    }

    public String getSerialNumber() {
        return m_serialNumber;
    }
}
