package de.galrivio.sopas.usb;

import java.util.List;

/**
 * <p>
 * Implementation of the IUSBDevice interface for the Android environment. The device
 * operations of this class are empty stubs.
 * </p>
 * <p>
 * See the interface <code>IUSBDevice</code> for further details on the methods provided by this
 * class.
 * </p>
 */
class USBDeviceAndroid extends USBDeviceAbstract {

    /**
     * Constructor for this class. 
     *
     * @param usbManager The android USB manager.
     */
    public USBDeviceAndroid(Object usbManager) {
    }

    
    // ========================================================================================
    // UTILITY METHODS FOR HANDLING USB DEVICES
    // ========================================================================================
    
    protected void initializeUsbDevice() throws USBException {
    }

    /**
     * isOpen is not overridden, so open never returns true here and these methods are not reached
     * through the streams.
     */
    protected void disposeUsbDevice() throws USBException {
    }

    protected List<String> getSopasUsbDevices() throws USBException {
        // Null makes open(boolean) return false and getSopasUsbDevicePaths return null.
        return null;
    }

    protected long writeSopasData(byte[] buffer) throws USBException {
        return 0;
    }

    protected long readSopasData(byte[] buffer) throws USBException {
        return 0;
    }

    protected void abortReadSopasData() throws USBException {
    }
    
}
