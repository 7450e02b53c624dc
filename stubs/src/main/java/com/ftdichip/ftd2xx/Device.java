/*
 * Stand-in for com.ftdichip.ftd2xx.Device of the FTD2xxj FTDI USB driver binding (JNI to the Windows
 * D2XX driver, not on Maven Central). A device: Service lists none, and a device refuses to open
 * (FTD2xxException), so every later call finds it closed.
 */
package com.ftdichip.ftd2xx;

import java.io.InputStream;
import java.io.OutputStream;

/** An FTDI USB device. */
public class Device {

    private static final String NO_DRIVER = "FTDI D2XX driver not available: the device cannot be opened";

    private final DeviceType m_type;

    Device(DeviceType type) {
        m_type = type;
    }

    public DeviceType getType() {
        return m_type;
    }

    public void open() throws FTD2xxException {
        // This stub always throws here, unlike FTD2xxj, which opens the device through the D2XX
        // driver.
        throw new FTD2xxException(NO_DRIVER);
    }

    public boolean isOpen() {
        return false;
    }

    public void close() throws FTD2xxException {
        checkOpen();
    }

    void checkOpen() throws FTD2xxException {
        // This check always throws in this stub, so every call that runs it fails, including
        // close. FTD2xxj fails here only when the device is not open.
        throw new FTD2xxException("Device not open");
    }

    public DeviceDescriptor getDeviceDescriptor() throws FTD2xxException {
        throw new FTD2xxException(NO_DRIVER);
    }

    public EEPROM getEEPROM() {
        return new EEPROM(this);
    }

    public Port getPort() {
        return new Port(this);
    }

    public InputStream getInputStream() throws FTD2xxException {
        checkOpen();
        return null;
    }

    public OutputStream getOutputStream() throws FTD2xxException {
        checkOpen();
        return null;
    }

    public void purgeReceiveBuffer() throws FTD2xxException {
        checkOpen();
    }

    public void purgeTransmitBuffer() throws FTD2xxException {
        checkOpen();
    }

    public int read(byte[] buffer, int offset, int length) throws FTD2xxException {
        checkOpen();
        return 0;
    }

    public void write(byte[] data) throws FTD2xxException {
        write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int length) throws FTD2xxException {
        checkOpen();
    }

    public void setBitBangMode(int mask, BitBangMode mode) throws FTD2xxException {
        checkOpen();
    }

    public void setLatencyTimer(int milliseconds) throws FTD2xxException {
        checkOpen();
    }

    public void setReadTimeout(long milliseconds) throws FTD2xxException {
        checkOpen();
    }

    public void setWriteTimeout(long milliseconds) throws FTD2xxException {
        checkOpen();
    }
}
