package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * The USB output stream is used for writing data to a USB device.
 */
public class USBOutputStream extends OutputStream
{

	/**
	 * A logger.
	 */
	private static final Logger LOG = Logger.getLogger(USBOutputStream.class.getName());
	/**
	 * The USB device to write to.
	 */
	private final USBDeviceAbstract m_usbDevice;

	/**
	 * The output stream which allows to write directly to a USB device.
	 * 
	 * @param usbDevice
	 *            The usb device.
	 */
	USBOutputStream(USBDeviceAbstract usbDevice)
	{
		super();
		m_usbDevice = usbDevice;
	}

	@Override
	public void write(int b) throws IOException
	{
		try
		{
			m_usbDevice.write(b);
		}
		catch (USBException e)
		{
			// A failed single-byte write closes the whole device, and with it both streams, before
			// the error is rethrown.
			m_usbDevice.close();
			final String l_message = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
			LOG.severe(l_message + ". Native error message: '" + e.getMessage() + "'.");
			throw new IOException(l_message, e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		try
		{
			m_usbDevice.write(b, off, len);
		}
		catch (USBException e)
		{
			// A failed block write is rethrown without closing the device.
			final String l_message = "Error writing data to the USB device '" + m_usbDevice.getUSBDevicePath() + "'.";
			LOG.severe(l_message + ". Native error message: '" + e.getMessage() + "'.");
			throw new IOException(l_message, e);
		}
	}
}
