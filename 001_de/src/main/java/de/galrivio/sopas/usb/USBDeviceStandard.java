package de.galrivio.sopas.usb;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Standard implementation of the IUSBDevice interface. This class allows to connect and
 * communicate with the SOPAS USB devices.
 * </p>
 * <p>
 * See the interface <code>IUSBDevice</code> for further details on the methods provided by this
 * class.
 * </p>
 * <p>
 * Most of the fields below are read and written by the native library.
 * </p>
 */
public final class USBDeviceStandard extends USBDeviceAbstract {
    
    /**
     * The logger for this class.
     */
    private final static Logger LOG                                      = Logger.getLogger(USBDeviceStandard.class.getName());
    
    /**
     * The handle referencing this USB device.
     */
    private long                m_usbDeviceHandle                        = -1;
    
    /**
     * The USB library handle referencing this USB device.
     */
    private long                m_usbLibraryDeviceHandle                 = -1;
    
    /**
     * The FTDI USB device handle referencing this USB device. Used to identify this device on the
     * FTDI communication calls.
     */
    private long                m_usbFtdiDeviceHandle                    = -1;
    
    /**
     * Pointer to the FTDI event object.
     */
    private long                m_usbFtdiEvent                           = -1;
    
    /**
     * The ID of the input pipe (from device to host) used to read from this USB device.
     */
    private short               m_pipeInID                               = -1;
    
    /**
     * The ID of the output pipe (from host to device) used to write to this USB device.
     */
    private short               m_pipeOutID                              = -1;
    
    /**
     * The transfer timeout for the input (read) pipe of this device.
     */
    private long                m_pipeInTransferTimeout                  = -1;
    
    /**
     * The transfer timeout for the output (write) pipe of this device.
     */
    private long                m_pipeOutTransferTimeout                 = -1;
    
    /**
     * Sets the USB_LOWLEVEL_PIPE_INFORMATION::ShortPacketTerminate flag on USB read transfers of
     * this pipe.
     */
    private boolean             m_pipeInShortPacketTerminate             = false;
    
    /**
     * Sets the USB_LOWLEVEL_PIPE_INFORMATION::ShortPacketTerminate flag on the USB write transfer
     * of this pipe.
     */
    private boolean             m_pipeOutShortPacketTerminate            = false;
    
    /**
     * The USB library device context.
     */
    private long                m_usbLibraryContext                      = -1;
    
    /**
     * USB handle for the IN transfer of the currently connected SOPAS USB device.
     */
    private long                m_transferInHandle                       = -1;
    
    /**
     * USB handle for the OUT transfer of the currently connected SOPAS USB device.
     */
    private long                m_transferOutHandle                      = -1;
    
    /**
     * The path under which the currently opened USB device is reachable.
     */
    private String              m_devicePath                             = "";
    
    /**
     * The manufacturer of the currently opened USB device.
     */
    private String              m_deviceManufacturer                     = "";
    
    /**
     * The product name of the currently opened USB device.
     */
    private String              m_deviceProductName                      = "";
    
    /**
     * The serial number of the currently opened USB device.
     */
    private String              m_deviceSerialNumber                     = "";
    
    /**
     * The transfer speed of the currently opened USB device as a text.
     */
    private String              m_deviceSpeed                            = "";
    
    
    static {
        // Only the value "64" selects the 64-bit library. Any other value loads the 32-bit one.
        String bitness = System.getProperty("sun.arch.data.model");
        
        if (bitness.equals("64")) {
            LOG.info("The bitness is 64, start loading SopasUSB 64bit library (SopasUSB_64)....");
            // loadLibrary maps the name to the platform file name and searches java.library.path.
            // A failure aborts class initialisation, so the class cannot be used afterwards.
            System.loadLibrary("SopasUSB_64");
        }
        else {
            LOG.info("The bitness is 32, start loading SopasUSB 32bit library (SopasUSB)....");
            System.loadLibrary("SopasUSB");
        }
    }
    
    
    /**
     * Default constructor for this class.
     */
    USBDeviceStandard() {
    }
    
    @Override
    public synchronized String getUSBDevicePath() {
        return m_devicePath;
    }

    @Override
    public synchronized String getDeviceManufacturer() {
        return m_deviceManufacturer;
    }

    @Override
    public synchronized String getDeviceProductName() {
        return m_deviceProductName;
    }

    @Override
    public synchronized String getDeviceSerialNumber() {
        return m_deviceSerialNumber;
    }

    @Override
    public synchronized String getDeviceSpeed() {
        return m_deviceSpeed;
    }
    
    @Override
    public synchronized boolean isOpen() {
        // -1 marks an unset handle. The device counts as open if either the library handle or the
        // FTDI handle was set by native code. No other field is consulted.
        if (m_usbLibraryDeviceHandle == -1 && m_usbFtdiDeviceHandle == -1) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public synchronized boolean open(String usbDeviceHandlePath,
                                     USBPipePolicies inputPipePolicies,
                                     USBPipePolicies outputPipePolicies,
                                     boolean isCola2) throws IOException {
    	LOG.log(Level.INFO, "Open USB device: '" + usbDeviceHandlePath + "'");
        boolean result = false;
        
        // Reopening an open device closes the old connection first, including its streams and
        // reader task.
        if (isConnected()) {
            close();
        }
        
        // Set the pipe policies...
        if (inputPipePolicies != null) {
            // Null policies leave the values from an earlier open in place. These fields are read
            // by the native code during initialisation.
            m_pipeInTransferTimeout = inputPipePolicies.getTransferTimeout();
            m_pipeInShortPacketTerminate = inputPipePolicies.isShortPacketTerminate();
        }
        if (outputPipePolicies != null) {
            m_pipeOutTransferTimeout = outputPipePolicies.getTransferTimeout();
            m_pipeOutShortPacketTerminate = outputPipePolicies.isShortPacketTerminate();
        }
        
        // A null or empty path returns false without any native call.
        if ((usbDeviceHandlePath != null) && ! usbDeviceHandlePath.isEmpty()) {
            // The path is stored before super.open so the native initialisation can read it.
            m_devicePath = usbDeviceHandlePath;
            result = super.open(usbDeviceHandlePath, inputPipePolicies, outputPipePolicies, isCola2);
        }
        
        return result;
	}

    
    @Override
	public synchronized void dispose() {
        // Runs at the start of close. Afterwards getUSBDevicePath returns an empty string.
        m_devicePath = "";
	}
    

    // ========================================================================================
    // NATIVE UTILITY METHODS FOR HANDLING USB DEVICES
    // ========================================================================================
    
    protected native void initializeUsbDevice() throws USBException;

    protected native void disposeUsbDevice() throws USBException;

    /**
     * The JNI symbol names derive from the package, class and method names. Renaming or moving any
     * of these breaks linking with the library.
     */
    protected native List<String> getSopasUsbDevices() throws USBException;

    protected native long writeSopasData(byte[] buffer) throws USBException;

    protected native long readSopasData(byte[] buffer) throws USBException;

    protected native void abortReadSopasData() throws USBException;

}
