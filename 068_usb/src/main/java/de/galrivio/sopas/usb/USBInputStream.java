package de.galrivio.sopas.usb;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The USB input stream allows to abstract the data transmission to a USB device. In order to not block on using this
 * class, this class provides a single threaded job which runs the read operations from a USB device into a piped input
 * stream.
 */
public class USBInputStream extends InputStream
{

	/**
	 * A logger.
	 */
	private static final Logger LOG = Logger.getLogger(USBInputStream.class.getName());

	/**
	 * Size for high speed devices.
	 */
	private static final int READ_BUFFER_SIZE_HIGHSPEED = 10 * 1024;
	/**
	 * Size for low speed devices.
	 */
	private static final int READ_BUFFER_SIZE_LOWSPEED = 64;
	/**
	 * 'High speed' definition.
	 */
	private static final String USB_HIGH_SPEED = "HighSpeed";
	/**
	 * <p>
	 * Reference to the USB device.
	 * </p>
	 */
	private final USBDeviceAbstract m_usbDevice;

	/**
	 * The task which runs the read operations and the filling of the buffers.
	 */
	private final USBDeviceReaderTask m_usbDeviceReaderTask;

	/**
	 * Represents the asynchronous task.
	 */
	private Future<?> m_usbDeviceReaderTaskFuture;

	/**
	 * The output stream for the USB device reading.
	 */
	private final PipedOutputStream m_outputPipe = new PipedOutputStream();

	/**
	 * The input pipe which supports data buffering.
	 */
	private final PipedInputStream m_inputPipe = new PipedInputStream(READ_BUFFER_SIZE_HIGHSPEED);

	/**
	 * Executor service with a single threaded one.
	 */
	private final ExecutorService m_executorService;

	/**
	 * Must be set before the reader task is created, because the task constructor reads it.
	 */
	private boolean m_isCola2 = false;

	/**
	 * Reads the data from a USB device and redirects it into an output stream. The input stream buffers the data read
	 * from the output stream. This enables to read asynchronously high speed data transmission.
	 * 
	 * @param usbDevice
	 *            Device to read from (and to disconnect from).
	 * @throws IOException
	 *             on error.
	 */
	public USBInputStream(USBDeviceAbstract usbDevice, boolean isCola2) throws IOException
	{
		m_usbDevice = usbDevice;
		m_isCola2 = isCola2;
		// The task constructor reads m_usbDevice and m_isCola2, so both assignments must come
		// first.
		m_usbDeviceReaderTask = new USBDeviceReaderTask();
		// The pipes are connected before the reader thread starts, so its first write has a sink.
		m_outputPipe.connect(m_inputPipe);

		m_executorService = Executors.newSingleThreadExecutor();
		m_usbDeviceReaderTaskFuture = m_executorService.submit(m_usbDeviceReaderTask);
	}

	@Override
	public long skip(long n) throws IOException
	{
		// Every stream operation fails with IOException once the reader task has ended, whether it
		// stopped normally or failed.
		if (!isUSBDeviceReaderTaskRunning())
		{
			throw new IOException();
		}
		return m_inputPipe.skip(n);

	}

	@Override
	public int read() throws IOException
	{
		if (!isUSBDeviceReaderTaskRunning())
		{
			throw new IOException();
		}
		return m_inputPipe.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (!isUSBDeviceReaderTaskRunning())
		{
			throw new IOException();
		}
		return m_inputPipe.read(b, off, len);
	}

	@Override
	public int available() throws IOException
	{
		if (!isUSBDeviceReaderTaskRunning())
		{
			throw new IOException();
		}
		return m_inputPipe.available();
	}

	@Override
	public void close() throws IOException
	{
		// Shutdown must come before the abort. The reader sees isShutdown() and does not treat the
		// abort's exception as a device error.
		m_executorService.shutdownNow();
		try
		{
			// Abort the read operations for the USB device.
			if (isUSBDeviceReaderTaskRunning())
			{
				m_usbDevice.abortReadPipe();
			}
		}
		catch (USBException e)
		{
			LOG.log(Level.SEVERE,
					"There was an unexpected error aborting the USB read pipe '" + e.getMessage() + "'.");
		}
		try
		{
			// Waits at most 5 s for the reader to end after the abort. On timeout the pipes are
			// closed anyway.
			m_usbDeviceReaderTaskFuture.get(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			LOG.log(Level.FINE, "The USB input stream was interrupted.");
		}
		catch (ExecutionException e)
		{
			LOG.log(Level.SEVERE, "There was an unexpected error in the USB Reader task.");
		}
		catch (TimeoutException e)
		{
			LOG.log(Level.WARNING, "The USB reader task has not finished. A timeout occured.");
		}
		// The pipes are closed only after the wait, so a reader that has finished no longer writes
		// into them.
		m_outputPipe.close();
		m_inputPipe.close();
		super.close();
	}

	boolean isUSBDeviceReaderTaskRunning()
	{
		return !m_usbDeviceReaderTaskFuture.isDone();
	}

	/**
	 * USBDeviceReaderTask is a runnable task which a thread pool can run. It calls the read from USB operation and
	 * writes the received data to an output stream.
	 */
	private class USBDeviceReaderTask implements Runnable
	{

		/**
		 * The buffer size related to speed of the device.
		 */
		int m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;

		public USBDeviceReaderTask()
		{
			// The buffer is 64 bytes unless the device reports high speed or CoLa2 is used.
			if (!m_usbDevice.getDeviceSpeed().equals(USB_HIGH_SPEED) && !m_isCola2)
			{
				m_readBufferSize = READ_BUFFER_SIZE_LOWSPEED;
			}
			else
			{
				m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
			}

			String l_manufacturer = m_usbDevice.getDeviceManufacturer();
			String l_productName = m_usbDevice.getDeviceProductName();

			boolean l_mcu = "SICK MAIHAK".equals(l_manufacturer) && "Schnittstellenadapter".equals(l_productName);
			boolean l_lms500 = "SICK AG".equals(l_manufacturer) && "LMS500 VCP Device".equals(l_productName);
			boolean l_transic200lp = "SICK AG".equals(l_manufacturer) && "TRANSIC200LP".equals(l_productName);
			boolean l_rfu630E = "SICK".equals(l_manufacturer) && "RFU630E".equals(l_productName);

			// The listed manufacturer and product pairs always get the 10 KiB buffer, whatever
			// their reported speed.
			if (l_mcu || l_lms500 || l_transic200lp || l_rfu630E)
			{
				m_readBufferSize = READ_BUFFER_SIZE_HIGHSPEED;
			}

			LOG.info("The USB read buffer size is: " + m_readBufferSize);
		}

		@Override
		public void run()
		{
			LOG.log(Level.INFO, "USB reader task started.");
			try
			{
				try
				{
					while (!Thread.currentThread().isInterrupted())
					{
						// A fresh buffer is allocated on every read.
						byte[] l_readBuffer = new byte[m_readBufferSize];
						final int l_readResult = m_usbDevice.read(l_readBuffer);
						// A result of -1 means no data, and the loop simply reads again.
						if (l_readResult != -1)
						{
							m_outputPipe.write(l_readBuffer, 0, l_readResult);
							m_outputPipe.flush();
						}
					}
				}
				catch (USBException e)
				{
					// When the runnable was forced to stop, a read operation ends with exception due to a canceled job so
					// don't log irrelevant data.
					if (!m_executorService.isShutdown())
					{
						LOG.log(Level.WARNING, e.getMessage());
						m_usbDevice.close();
					}
				}
			}
			catch (IOException e)
			{
				// A failing pipe write or device close ends the task. After that every stream
				// operation throws.
				LOG.log(Level.SEVERE, e.toString());
			}
			LOG.log(Level.INFO, "USB reader task finished.");
		}
	}

}
