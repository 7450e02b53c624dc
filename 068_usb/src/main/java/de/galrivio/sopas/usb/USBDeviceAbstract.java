package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents an abstract base class for accessing the USB layer. The basic USB functionality is provided by
 * this class.
 */
public abstract class USBDeviceAbstract implements IUSBDevice
{

	/**
	 * A logger.
	 */
	private static final Logger LOG = Logger.getLogger(USBDeviceAbstract.class.getName());
	/**
	 * The input stream.
	 */
	private InputStream m_inputStream = null;
	/**
	 * The output stream.
	 */
	private OutputStream m_outputStream = null;

	@Override
	public synchronized boolean isConnected()
	{
		// Both streams exist only between a successful open and close, so a device that is open
		// natively but has no streams counts as not connected. This base isOpen always returns
		// false, so only a subclass can report a connection.
		return isOpen() && m_outputStream != null && m_inputStream != null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getSopasUsbDevicePaths()
	 */
	@Override
	public synchronized List<String> getSopasUsbDevicePaths() throws USBException
	{
		final List<String> l_sopasUsbDevices = getSopasUsbDevices();
		// The message is built only when FINE is enabled, so enumerating devices costs no string
		// building otherwise.
		if (LOG.isLoggable(Level.FINE))
		{
			StringBuilder l_message = new StringBuilder("SOPAS USB devices found: ");
			// Each device path goes on its own line. An empty list logs only the heading.
			for (String l_sopasUsbDevice : l_sopasUsbDevices)
			{
				l_message.append("\n");
				l_message.append(l_sopasUsbDevice);
			}
			l_message.append("\n");
			LOG.log(Level.FINE, l_message.toString());
		}
		return l_sopasUsbDevices;
	}

	@Override
	public synchronized OutputStream getOutputStream()
	{
		return m_outputStream;
	}

	@Override
	public synchronized InputStream getInputStream()
	{
		return m_inputStream;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getUSBDevicePath()
	 */
	@Override
	public synchronized String getUSBDevicePath()
	{
		// Empty defaults, used unless a subclass overrides the getter.
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceManufacturer()
	 */
	@Override
	public synchronized String getDeviceManufacturer()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceProductName()
	 */
	@Override
	public synchronized String getDeviceProductName()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceSerialNumber()
	 */
	@Override
	public synchronized String getDeviceSerialNumber()
	{
		return "";
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#getDeviceSpeed()
	 */
	@Override
	public synchronized String getDeviceSpeed()
	{
		return "";
	}

	/**
	 * Checks whether the native device is open.
	 * 
	 * @return true if the device is open.
	 */
	public synchronized boolean isOpen()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#open(boolean)
	 */
	@Override
	public synchronized boolean open(boolean isCola2) throws IOException
	{
		return open(null, null, isCola2);
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#open(java.lang.String, boolean)
	 */
	@Override
	public synchronized boolean open(String usbDevicePath, boolean isCola2) throws IOException
	{
		return open(usbDevicePath, null, null, isCola2);
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#open(de.galrivio.sopas.usb.USBPipePolicies, de.galrivio.sopas.usb.USBPipePolicies,
	 * boolean)
	 */
	@Override
	public synchronized boolean open(USBPipePolicies inputPipePolicies, USBPipePolicies outputPipePolicies, boolean isCola2)
			throws IOException
	{
		// Returns false when enumeration finds no device. Only the first listed device is opened.
		boolean l_result = false;
		try
		{
			final List<String> l_usbDeviceHandles = getSopasUsbDevices();
			if ((l_usbDeviceHandles != null) && (l_usbDeviceHandles.size() > 0))
			{
				final String l_usbDeviceHandlePath = l_usbDeviceHandles.get(0);
				if (open(l_usbDeviceHandlePath, inputPipePolicies, outputPipePolicies, isCola2))
				{
					l_result = true;
				}
			}
		}
		catch (USBException e)
		{
			// Enumeration failures are rethrown as IOException with the USBException as cause.
			final String l_message = "Error opening the first USB device connected.";
			LOG.severe(l_message + ". See the detailed error message for informations: '" + e.getMessage() + "'.");
			throw new IOException(l_message, e);
		}
		return l_result;
	}

	@Override
	public synchronized boolean open(String usbDeviceHandlePath, USBPipePolicies inputPipePolicies,
			USBPipePolicies outputPipePolicies, boolean isCola2) throws IOException
	{
		boolean l_result = false;
		try
		{
			// The lock is on the class, not the instance, so native initialization never runs for
			// two devices at once.
			synchronized (USBDeviceStandard.class)
			{
				initializeUsbDevice();
			}
			// Streams are created only if initialization left the device open. The input stream
			// starts its reader thread as soon as it is constructed.
			if (isOpen())
			{
				m_inputStream = new USBInputStream(this, isCola2);
				m_outputStream = new USBOutputStream(this);
				l_result = true;
			}
		}
		catch (USBException e)
		{
			final String l_message = "Error opening the USB device '" + usbDeviceHandlePath + "'.";
			LOG.severe(l_message + ". See the detailed error message for informations: '" + e.getMessage() + "'.");
			throw new IOException(l_message, e);
		}
		return l_result;
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.usb.IUSBDevice#close()
	 */
	@Override
	public synchronized void close() throws IOException
	{
		// The path is read before dispose(), which may clear it.
		LOG.log(Level.INFO, "Close USB device: '" + getUSBDevicePath() + "'");

		// Both streams are closed before disposeUsbDevice(). Closing the input stream aborts the
		// native read and waits for the reader task while the native device is still initialized.
		dispose();

		if (m_inputStream != null)
		{
			m_inputStream.close();
			m_inputStream = null;
		}
		if (m_outputStream != null)
		{
			m_outputStream.close();
			m_outputStream = null;
		}
		try
		{
			disposeUsbDevice();
		}
		catch (USBException e)
		{
			final String l_message = "Could not close the USB device '" + getUSBDevicePath() + "'.";
			LOG.severe(l_message + ". The native error message was: '" + e.getMessage() + "'.");
			throw new IOException(l_message, e);
		}
	}

	/**
	 * Resets the device state on close. Does nothing by default.
	 */
	public synchronized void dispose()
	{
	}


	/**
	 * Reads a set of bytes from USB.
	 * 
	 * @param buffer
	 *            The buffer to store read bytes.
	 * @return The number of bytes read or < 0 if no bytes were read.
	 * @throws USBException
	 *             on error.
	 */
	int read(byte[] buffer) throws USBException
	{
		int l_numberOfBytes = -1;
		// A negative result means nothing was read. The logging loop then runs zero times.
		l_numberOfBytes = (int)readSopasData(buffer);
		if (LOG.isLoggable(Level.FINER))
		{
			StringBuilder l_message = new StringBuilder(l_numberOfBytes + " bytes read: ");

			for (int i = 0; i < l_numberOfBytes; i++)
			{
				byte l_byte = buffer[i];
				l_message.append(l_byte);
				// Bytes above 64 are shown as characters, e.g. 65 logs as "65(A)". Java bytes are
				// signed, so 128..255 arrive negative and print as ".".
				l_message.append("(" + ((l_byte > 64) ? (char)l_byte : ".") + ")");
				l_message.append((i + 1) < l_numberOfBytes ? "," : ";");
			}
			l_message.append("(" + System.currentTimeMillis() + ")");
			LOG.log(Level.FINER, l_message.toString());
		}
		return l_numberOfBytes;
	}

	/**
	 * Writes a single byte to USB.
	 * 
	 * @param buffer
	 *            the data to write
	 * @throws USBException
	 *             on error.
	 */
	void write(int buffer) throws USBException
	{
		// The native write takes a whole array, so one byte becomes a one-element array.
		writeSopasData(new byte[] { (byte)buffer });
		if (LOG.isLoggable(Level.FINER))
		{
			LOG.log(Level.FINER, "Write USB byte: " + buffer + "(" + (char)buffer + ")");
		}
	}

	/**
	 * Writes a set of bytes to USB.
	 * 
	 * @param buffer
	 *            the data to write
	 * @param offset
	 *            the offset in the data buffer
	 * @param length
	 *            the length of bytes to write
	 * @throws USBException
	 *             on error.
	 */
	void write(byte[] buffer, int offset, int length) throws USBException
	{
		// The native write sends the whole array, so a partial range is copied first. Example:
		// offset 2, length 3 of a 10-byte buffer copies indices 2..4 into a new 3-byte array. A
		// full-buffer write needs no copy.
		if ((offset != 0) || (length != buffer.length))
		{
			buffer = Arrays.copyOfRange(buffer, offset, offset + length);
		}

		writeSopasData(buffer);
		if (LOG.isLoggable(Level.FINER))
		{
			StringBuilder l_message = new StringBuilder(length + " bytes written: ");
			// The buffer now holds exactly the written bytes, starting at index 0.
			for (int i = 0; i < length; i++)
			{
				byte l_byte = buffer[i];
				l_message.append(l_byte);
				l_message.append("(" + ((l_byte > 64) ? (char)l_byte : ".") + ")");
				l_message.append((i + 1) < length ? "," : ";");
			}
			l_message.append("(" + System.currentTimeMillis() + ")");
			LOG.log(Level.FINER, l_message.toString());
		}
	}

	/**
	 * Aborts the current read job of the given read pipe.
	 * 
	 * @throws USBException
	 *             on error.
	 */
	synchronized void abortReadPipe() throws USBException
	{
		LOG.finest("Abort read pipe. (Started)");
		// Short delay before aborting the native read.
		try
		{
			// If interrupted, the sleep ends early and the abort still runs.
			Thread.sleep(50);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so the caller still sees the interrupt.
			Thread.currentThread().interrupt();
		}
		abortReadSopasData();
		LOG.finest("Abort read pipe. (Finished)");
	}

	/**
	 * Native initialization of the USB device. This implies a native handle creation and an open process to the
	 * specified device.
	 * 
	 * @throws USBException
	 *             on error.
	 */
	protected abstract void initializeUsbDevice() throws USBException;

	/**
	 * Native disposal of the USB device. This implies a native handle destruction and a close process to the specified
	 * device.
	 * 
	 * @throws USBException
	 *             on error.
	 */
	protected abstract void disposeUsbDevice() throws USBException;

	/**
	 * Enumerate USB devices.
	 * 
	 * @return the list of USB device handles.
	 * @throws USBException
	 *             on error.
	 */
	protected abstract List<String> getSopasUsbDevices() throws USBException;

	/**
	 * Writes a set of bytes to USB.
	 * 
	 * @param data
	 *            data to write
	 * @return The number of bytes written.
	 * @throws USBException
	 *             on error.
	 */
	protected abstract long writeSopasData(byte[] data) throws USBException;

	/**
	 * Reads a set of bytes from USB.
	 * 
	 * @param data
	 *            The buffer to store read bytes.
	 * @return The number of bytes read or -1 if no bytes were read.
	 * @throws USBException
	 *             on error.
	 */
	protected abstract long readSopasData(byte[] data) throws USBException;

	/**
	 * Aborts a read job to native driver.
	 * 
	 * @throws USBException
	 *             on error.
	 */
	protected abstract void abortReadSopasData() throws USBException;
}
