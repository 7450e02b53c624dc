/*
 * Stand-in for com.ftdichip.ftd2xx.Port of the FTD2xxj FTDI USB driver binding (not on Maven
 * Central): the UART settings of a device. A device: without the D2XX driver nothing can be set.
 */
package com.ftdichip.ftd2xx;

/** The UART of an FTDI device. */
public class Port {

    private final Device m_device;

    Port(Device device) {
        m_device = device;
    }

    public void setBaudRate(long baudRate) throws FTD2xxException {
        m_device.checkOpen();
    }

    public void setDataCharacteristics(DataBits dataBits, StopBits stopBits, Parity parity) throws FTD2xxException {
        m_device.checkOpen();
    }

    public void setFlowControl(FlowControl flowControl) throws FTD2xxException {
        m_device.checkOpen();
    }
}
