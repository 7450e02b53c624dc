package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * <p>
 * Stream implementation used to send data through the USB interface to a stream.
 * </p>
 */
public class USBOutputStream extends OutputStream {

    /**
     * The logger for this class.     
     */
    private final static Logger LOG = Logger.getLogger(USBOutputStream.class.getName());

    /**
     * A reference to the USB device instance.
     */
    private final USBDeviceAbstract m_usbDevice;

    /**
     * Default constructor for this class. Sets the USB device for this output stream.
     * 
     * @param usbDevice The USB device used by this stream to write.
     */
    USBOutputStream(USBDeviceAbstract usbDevice) {
        // The device is shared, not owned. This class does not override close, so closing the
        // stream leaves the device open.
        m_usbDevice = usbDevice;
    }

    /**
     * Write a buffer to the USB device.
     * 
     * @param b The buffer to write into the stream.
     * @param off The offset on the byte array.
     * @param len The amount of bytes to write.
     * @throws IOException An error occurred while writing to the USB device.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            // Slicing by offset and length happens inside the device write. A failure here leaves
            // the device open, unlike the single-byte write.
            m_usbDevice.write(b, off, len);
        } catch (USBException e) {
            // Create an IO exception instead of a USB exception.
            // We do not expose a USB exception from the IUSBDevice APi, since USBDevice is just
            // a implementation detail.
            String message = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
            LOG.severe(message + ". Native error message: '" + e.getMessage() + "'.");
            throw new IOException(message, e);
        }
    }

    /**
     * Write one byte to the stream.
     * 
     * @param b The byte to write to the stream.
     */
    @Override
    public void write(int b) throws IOException {
        try {
            // On failure the device is closed before the IOException is thrown, which also stops
            // the input stream's reader task.
            m_usbDevice.write(b);
        } catch (USBException e) {
            // Close the USB device before throwing the error.
            m_usbDevice.close();

            // Create an IO exception instead of a USB exception.
            // We do not expose a USB exception from the IUSBDevice APi, since USBDevice is just
            // a implementation detail.
            String message = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
            LOG.severe(message + ". Native error message: '" + e.getMessage() + "'.");
            throw new IOException(message, e);
        }
    }

}
