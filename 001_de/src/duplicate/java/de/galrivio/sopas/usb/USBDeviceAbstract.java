package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Abstract super class for classes connecting to USB devices. This class manages the connection
 * and the I/O streams.
 * </p>
 * <p>
 * See the interface <code>IUSBDevice</code> for further details on the methods provided by this
 * class.
 * </p>
 */
public abstract class USBDeviceAbstract implements IUSBDevice {

    /**
     * The logger for this class.
     */
    private final static Logger LOG = Logger.getLogger(USBDeviceAbstract.class.getName());

    /**
     * The input stream to read data from the device.
     */
    private InputStream         m_inputStream  = null;

    /**
     * The output stream to write data to the device.
     */
    private OutputStream        m_outputStream = null;

    /**
     * Both streams must exist as well as the device reporting open. The base isOpen returns false,
     * so a subclass that does not override it is never connected.
     */
    @Override
    public synchronized boolean isConnected() {
        boolean result = false;
        if (isOpen() && (m_outputStream != null) && (m_inputStream != null)) {
            result = true;
        }
        return result;
    }

    @Override
    public synchronized List<String> getSopasUsbDevicePaths() throws USBException {
        // The list may be null, as the Android variant returns. The logging below tolerates that,
        // and the caller receives the value unchanged.
        List<String> sopasUsbDevices = getSopasUsbDevices();
        // The message is only built when FINE is enabled, so the default path pays nothing for it.
        if (LOG.isLoggable(Level.FINE)) {
            StringBuilder message = new StringBuilder("SOPAS USB devices found: ");
            if (sopasUsbDevices != null) {
                for (String sopasUsbDevice : sopasUsbDevices) {
                    message.append("\n");
                    message.append(sopasUsbDevice);
                }
            }
            message.append("\n");
            LOG.log(Level.FINE, message.toString());
        }
        return sopasUsbDevices;
    }
    
    @Override
    public synchronized OutputStream getOutputStream() {
        return m_outputStream;
    }

    @Override
    public synchronized InputStream getInputStream() {
        return m_inputStream;
    }
    
    @Override
    public synchronized String getUSBDevicePath() {
        // These defaults are empty strings, not null. USBInputStream calls equals on
        // getDeviceSpeed, and an empty speed selects the non-high-speed buffer rule.
        return "";
    }

    @Override
    public synchronized String getDeviceManufacturer() {
        return "";
    }

    @Override
    public synchronized String getDeviceProductName() {
        return "";
    }

    @Override
    public synchronized String getDeviceSerialNumber() {
        return "";
    }

    @Override
    public synchronized String getDeviceSpeed() {
        return "";
    }

    @SuppressWarnings("all")
    public synchronized boolean isOpen() {
        // Without an override the four-argument open never creates streams and returns false.
        return false;
    }

    @Override
    public synchronized boolean open(boolean isCola2) throws IOException {
        // Null policies leave the pipe settings the subclass already holds. USBDeviceStandard only
        // assigns them when non-null.
        return open(null, null, isCola2);
    }

    @SuppressWarnings("all")
    @Override
    public synchronized boolean open(String usbDevicePath, boolean isCola2) throws IOException {
        return open(usbDevicePath, null, null, isCola2);
    }
    
    @SuppressWarnings("all")
    @Override
    public synchronized boolean open(USBPipePolicies inputPipePolicies,
                                     USBPipePolicies outputPipePolicies,
                                     boolean isCola2) throws IOException {
        boolean result = false;
        try {
            // Only the first reported path is tried. A null or empty list returns false without
            // throwing.
            List<String> usbDeviceHandles = getSopasUsbDevices();
            if ((usbDeviceHandles != null) && (usbDeviceHandles.size() > 0)) {
                String usbDeviceHandlePath = usbDeviceHandles.get(0);
                if (open(usbDeviceHandlePath, inputPipePolicies, outputPipePolicies, isCola2)) {
                    result = true;
                }
            }
        } catch (USBException e) {
            // We don't want to throw an USB exception from the IUSBDevice API, create an IOException
            // instead!
            String message = "Error opening the first USB device connected.";
            LOG.severe(message + ". See the detailed error message for informations: '" + e.getMessage()
                            + "'.");
            // Interface callers only ever see IOException. The USBException is kept as the cause.
            throw new IOException(message, e);
        }
        return result;
    }
    
    @SuppressWarnings("all")
    @Override
    public synchronized boolean open(String usbDeviceHandlePath,
                                     USBPipePolicies inputPipePolicies,
                                     USBPipePolicies outputPipePolicies,
                                     boolean isCola2) throws IOException {
    	boolean result = false;
        try {
	        // The lock is the USBDeviceStandard class object, shared by every instance. Two
	        // devices therefore never run native initialisation at the same time, which the
	        // per-instance monitor alone would allow.
	        synchronized (USBDeviceStandard.class) {
	        	initializeUsbDevice();
			}
	
	        // Streams are created only if initialisation left the device open. Otherwise the
	        // result is false with no exception.
	        if (isOpen()) {
	            // Open the I/O streams
	            m_inputStream = new USBInputStream(this, isCola2);
	            m_outputStream = new USBOutputStream(this);
	            result = true;
	        }
        } catch (USBException e) {
            // Create an IO exception instead of a USB exception.
            // We do not expose a USB exception from the IUSBDevice APi, since USBDevice is just a implementation
            // detail.
            String message = "Error opening the USB device '" + usbDeviceHandlePath + "'.";
            LOG.severe(message + ". See the detailed error message for informations: '" + e.getMessage()
                               + "'.");
            throw new IOException(message, e);
        }
        return result;
	}
    

    @Override
    public synchronized void close() throws IOException {
        // dispose runs before the streams close. In USBDeviceStandard it clears the device path.
        LOG.log(Level.INFO, "Close USB device: '" + getUSBDevicePath() + "'");
        dispose();

        // Close the I/O streams first...
        if (m_inputStream != null) {
            // Closing the input stream stops the reader task and aborts its pending native read.
            // That must finish before disposeUsbDevice frees the native resources the reader is
            // still using.
            m_inputStream.close();
            // Clearing the references makes isConnected false and lets a second close skip the
            // streams.
            m_inputStream = null;
        }
        if (m_outputStream != null) {
            m_outputStream.close();
            m_outputStream = null;
        }

        try {
            // Now free the native resources...
            disposeUsbDevice();
        } catch (USBException e) {
            // Create an IO exception instead of a USB exception.
            // We do not expose a USB exception from the IUSBDevice APi, since USBDevice is just a implementation
            // detail.
            String message = "Could not close the USB device '" + getUSBDevicePath() + "'.";
            LOG.severe(message + ". The native error message was: '" + e.getMessage() + "'.");
            throw new IOException(message, e);
        }
    }
    
    /**
     * Free the internal object buffers.
     */
    public synchronized void dispose() {
        // The default implementation can be overwritten by specific implementations.
    }

    /**
     * This methods initializes the native USB device resources.
     * 
     * @throws USBException This error is thrown if the device could not be initialized.
     */
    protected abstract void initializeUsbDevice() throws USBException;

    /**
     * This methods frees the native USB device resources.
     * 
     * @throws USBException This error is thrown if the resources could not be freed.
     */
    protected abstract void disposeUsbDevice() throws USBException;

    /**
     * This methods returns the paths of all currently connected USB devices.
     * 
     * @return The USB devices collection.
     * @throws USBException This error is thrown if the devices could not be scanned.
     */
    protected abstract List<String> getSopasUsbDevices() throws USBException;

    /**
     * This methods writes the data in the specified buffer to the USB device.
     * 
     * @param buffer The data to write to the USB device.
     * @return The amount of bytes written.
     * @throws USBException This error is thrown if an error occurred.
     */
    protected abstract long writeSopasData(byte[] buffer) throws USBException;

    /**
     * This methods reads data from the USB device and stores it in the specified buffer.
     * 
     * @param buffer The buffer where the read data should be stored
     * @return The amount of bytes read.
     * @throws USBException This error is thrown if an error occurred.
     */
    protected abstract long readSopasData(byte[] buffer) throws USBException;

    /**
     * This method aborts any current and future read operations on this USB device.
     * 
     * @throws USBException This exception occurs if the read operation could not be aborted.
     */
    protected abstract void abortReadSopasData() throws USBException;

    /**
     * Read from the USB processing buffer.
     * 
     * @param buffer The read data.
     */
    int read(byte[] buffer) throws USBException {
        int result = -1;
        
        // Read the data...
        result = (int) readSopasData(buffer);        
        
        // With a result of -1 or 0 the loop adds no bytes, only the count and the timestamp.
        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder message = new StringBuilder(result + " bytes read: ");
            for (int i = 0; i < result; i++) {
                byte l_byte = buffer[i];
                message.append(l_byte);
                // Bytes above 64 are shown as characters, anything else as a dot. For example, 65
                // logs as 65(A), 32 as 32(.), and -1 as -1(.).
                message.append("(" + ((l_byte > 64) ? (char) l_byte : ".") + ")");
                message.append(((i + 1 < result) ? "," : ";"));
            }
            message.append("(" + System.currentTimeMillis() + ")");
            LOG.log(Level.FINER, message.toString());
        }
        
        return result;
    }

    /**
     * Write one byte to the USB device.
     * 
     * @param buffer The byte to write to the USB device.
     * @throws USBException An error occurred while writing the data.
     */
    void write(int buffer) throws USBException {
        // Only the low 8 bits are sent. For example, 0x141 writes the single byte 0x41.
        writeSopasData(new byte[] {(byte) buffer});
        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "Write USB byte: " + buffer + "(" + (char) buffer + ")");
        }
    }

    /**
     * Write a buffer to the USB device.
     * 
     * @param buffer The data buffer.
     * @param offset The read offset of the buffer.
     * @param length The amount of bytes to be written.
     * @throws USBException An error occurred while writing the data.
     */
    void write(byte[] buffer, int offset, int length) throws USBException {
        // writeSopasData takes a whole array, so a slice is copied first. For example, offset 2
        // and length 3 on a 10-byte array send a new 3-byte array of indices 2..4. Full-array
        // writes skip the copy.
        if ((offset != 0) || (length != buffer.length)) {
            buffer = Arrays.copyOfRange(buffer, offset, offset + length);
        }
        writeSopasData(buffer);
        if (LOG.isLoggable(Level.FINER)) {
            StringBuilder message = new StringBuilder(length + " bytes written: ");
            for (int i = 0; i < length; i++) {
                // The written data always starts at index 0 of the buffer
                byte l_byte = buffer[i];
                message.append(l_byte);
                message.append("(" + ((l_byte > 64) ? (char) l_byte : ".") + ")");
                message.append(((i + 1 < length) ? "," : ";"));
            }
            message.append("(" + System.currentTimeMillis() + ")");
            LOG.log(Level.FINER, message.toString());
        }
    }
    

    /**
     * Abort the current and future read operations on this USB device.
     * 
     * @throws USBException This error is thrown if an error occurred by aborting the read
     *             operations.
     */
    synchronized void abortReadPipe() throws USBException {
        // Abort the read operations.
        LOG.finest("Abort read pipe. (Started)");
        
        // Short delay before aborting the read operation.
        try {  Thread.sleep(50);  } catch (InterruptedException e) {}
        // Per its contract this aborts both the current and any later read. It is called from
        // USBInputStream.close while the reader task is still running.
        abortReadSopasData();
        LOG.finest("Abort read pipe. (Finished)");
    }
}
