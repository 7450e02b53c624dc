package de.galrivio.iolink.communication.silink.driver;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

import de.galrivio.iolink.communication.silink.SiLinkUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Driver to communicate with an IOLinkBox using the free driver from FTDI.
 */
public class D2xxDriver implements IDriver {
	
	/** The Command ENUM options for Communication with SiLink-Box. */
	private enum Command {
		/**
		 * Command byte values. ioLinkTransaction may also OR bit 5 (0x20) into the IOLink command.
		 */
		ControlRead((byte)0x33),
		ControlWrite((byte)0x13),
		IOLink((byte)0x16),
		Special((byte)0x17);
		
		private byte m_byValue;
		
		Command(byte byValue) {
			m_byValue = byValue;
		}
		
		byte value() {
			return m_byValue;
		}
	}	
	
	/** The Control ENUM options for Communication with SiLink-Box. */
	private enum Control {
		Reset((byte)0x00),
		Power((byte)0x01),
		WakeUp((byte)0x81),
		SensorParameter((byte)0x83);
		
		private byte m_byValue;
		
		Control(byte byValue) {
			m_byValue = byValue;
		}
		
		byte value() {
			return m_byValue;
		}
	}	
	
	/** The SiLink error response ENUM options for Communication with SiLink-Box. */
	private enum SiLinkError {
		Command(0x0001, "Unknown command"),
		Parameter(0x0002, "Wrong number of parameters"),
		Password(0x0003, "Wrong password"),
		Protocol(0x0004, "SiLink protocol bit not set"),
		Communication(0x0081, "Communication error, Sensor does not respond"),
		NotConnected(0x0082, "No sensor connected"),
		Port(0x0083, "Port does not exist"),
		NoService(0x0084, "Wrong data channel/Illegal parameter access");
			
		/**
		 * Built once at class load and keyed by the numeric error code. Codes not listed here fall
		 * back to "Unknown error" in textOf.
		 */
		private static final Map<Integer, SiLinkError> TEXT_BY_ERROR; 
		
		static {
			TEXT_BY_ERROR = new HashMap<Integer, SiLinkError>();
			
			for (SiLinkError e : SiLinkError.values()) {
				TEXT_BY_ERROR.put(e.value(), e);
			}
		}
		
		private final int m_iValue;		
		private final String m_strText;
		
		SiLinkError(int iValue, String strText) {
			m_iValue = iValue;
			m_strText = strText;
		}
		
		String text() {
			return m_strText;
		}
		
		int value() {
			return m_iValue;
		}		
		
		/**
		 * Returns the error text for the given error value. 
		 *
		 * @param iValue the value of the SiLink error
		 *  
		 * @return the text which this error value represents
		 */
		static String textOf(int iValue) {
			SiLinkError l_error = TEXT_BY_ERROR.get(iValue);
			return (l_error == null ? "Unknown error" : l_error.text());
		}
	}	

	/** The Port ID where the SiLink-Box is connected to. */
	private enum SiLinkPort {
		SiLinkBox((byte)0x00);

		private byte m_byValue;
		
		SiLinkPort(byte byValue) {
			m_byValue = byValue;
		}

		byte value() {
			return m_byValue;
		}
	}

	/** The special user commands special usage ENUM options for Communication with SiLink-Box. */
	private enum Special {
		Bootloader((byte)0x01);

		private byte m_byValue;
	
		Special(byte byValue) {
			m_byValue = byValue;
		}

		byte value() {
			return m_byValue;
		}
	}	
	
	/** The Logger object. */
	private static final Logger LOG = Logger.getLogger(D2xxDriver.class.getName());
	/** The Constant READ_TIMEOUT. */
	private static final int READ_TIMEOUT = 1000;
	/** The last used request id. */
	private static byte ms_byRequestId;	
	/** The IN Buffer for communication with an IOLinkBox. */
	private final byte[] m_inBuffer = new byte[1024];
	/** The OUT Buffer for communication with an IOLinkBox. */
	private final byte[] m_outBuffer = new byte[1024];
		
	/** The D2xxIdentifier object. */
	private final D2xxIdentifier m_d2xxIdentifier;
	
	/** The Device object of the IOLinkBox. */
	private Device m_device;
	/** The InputStream for communication with an IOLinkBox. */
	private InputStream m_d2xxIn;
	/** The OutputStream for communication with an IOLinkBox. */
	private OutputStream m_d2xxOut;
	/** Statistics of this driver. */
	private D2xxStats m_stats;
	/** Set of freestyle communication listeners. */
	private Set<IDriverCommunicationListener> m_listeners;
	
	/**
	 * Creator of this D2xxDriver object from a D2xxIdentifier.
	 *
	 * @param d2xxIdentifier the D2xxIdentifier of the IOLinkBox
	 */
	D2xxDriver(D2xxIdentifier d2xxIdentifier) {
		m_d2xxIdentifier = d2xxIdentifier;
		m_stats = new D2xxStats();
		m_listeners = new HashSet<IDriverCommunicationListener>();
	}

	/**
	 * @return The free-style D2xx communication stats object.
	 */
	public D2xxStats getStats() {
		return m_stats;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#open() */
	@Override
	public synchronized void open() throws DriverException {
		LOG.info("Opening SiLink-Box");

		try {
			// Enumerates the devices again on every open. A null result means no connected box has
			// this serial number.
			m_device = m_d2xxIdentifier.getDevice();
			
			if (m_device == null) {
				String l_serialNumber = m_d2xxIdentifier.getSerialNumber();
				String l_message = String.format("No SiLink-Box with Serial Number %s found.", l_serialNumber);
				LOG.log(Level.WARNING, l_message);
				
				throw new DriverException(l_message);
			}

			m_device.open();
			// Timeouts are in milliseconds. transaction() also enforces READ_TIMEOUT on its own.
			m_device.setWriteTimeout(200L);
			m_device.setReadTimeout(READ_TIMEOUT);
			m_device.setLatencyTimer(4);
			
			Port l_port = m_device.getPort();
			// 115200 baud, 8 data bits, 1 stop bit, even parity.
			l_port.setBaudRate(115200L);
			l_port.setDataCharacteristics(DataBits.DATA_BITS_8, StopBits.STOP_BITS_1, Parity.EVEN);
			
			m_d2xxIn = m_device.getInputStream();
			m_d2xxOut = m_device.getOutputStream();
		}
		
		catch (Exception e) {
			// Releases a partly opened device and clears the streams before the error is rethrown.
			// If close itself throws, that exception replaces this one.
			close();
			
			String l_serialNumber = m_d2xxIdentifier.getSerialNumber();
			String l_message = String.format("Failed opening SiLink-Box with serial number %s.", l_serialNumber);
			
			LOG.log(Level.WARNING, l_message);
			
			throw new DriverException(l_message, e);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#close() */
	@Override
	public synchronized void close() throws DriverException {
		LOG.info("Closing SiLink-Box");
				
		// Once the device is null, a second close only logs.
		if (m_device != null) {
			try {
				if (m_device.isOpen()) {
					m_device.close();
				}
			}
			
			catch (FTD2xxException e) {
				String l_message = "Error closing SiLink-box";
				LOG.log(Level.WARNING, l_message, e);
				
				throw new DriverException(l_message, e);
			}
			
			finally {
				// Runs even when closing throws, so the driver ends up without a device either
				// way.
				m_d2xxIn = null;
				m_d2xxOut = null;
				m_device = null;
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#resetSiLinkBox() */
	@Override
	public synchronized void resetSiLinkBox() throws DriverException, InterruptedException {
		resetPort(SiLinkPort.SiLinkBox.value());
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#setBootloaderMode() */
	@Override
	public synchronized void setBootloaderMode() throws DriverException, InterruptedException {
		// Frame layout: [0] command, [1] content length, [2] port, [3] request ID, [4..] data. The
		// whole frame is content length + 2 bytes. Here the content is port, ID, the bootloader
		// code and two fixed bytes, so 5.
		m_outBuffer[0] = Command.Special.value();
		m_outBuffer[1] = 5; //length of datasequence
		m_outBuffer[2] = SiLinkPort.SiLinkBox.value();
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Special.Bootloader.value();
		m_outBuffer[5] = 0x37;
		m_outBuffer[6] = 0x53;

		transaction();
	}	
	
	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#resetPort(int) */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SWL_SLEEP_WITH_LOCK_HELD")
	@Override
	public synchronized void resetPort(int iPort) throws DriverException, InterruptedException {
		m_outBuffer[0] = Command.ControlWrite.value();
		// Content is port, request ID and control code, so 3, giving a 5-byte frame.
		m_outBuffer[1] = 3;
		m_outBuffer[2] = (byte)iPort;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.Reset.value();

		transaction();

		// wait for wakeup after reset
		try {
			// The lock is held while sleeping, so no other transaction reaches the box during the
			// wait. An interrupt restores the flag and the method returns normally.
			Thread.sleep(1000L);
		} 
		
		catch (InterruptedException e) {
			LOG.log(Level.WARNING, "Interrupted while waiting for wake up on port", e);
			Thread.currentThread().interrupt();
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#setWakeUp(boolean) */
	@Override
	public synchronized void setWakeUp(boolean bOn) throws DriverException, InterruptedException {
		m_outBuffer[0] = Command.ControlWrite.value();
		m_outBuffer[1] = 4;
		// Port is fixed at 1. Content is port, ID, control code and on/off flag, so 4.
		m_outBuffer[2] = 1;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.WakeUp.value();
		m_outBuffer[5] = (byte)(bOn ? 1 : 0);

		transaction();
	}	
	
	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#getSensorParameter(int) */
	@Override
	public synchronized byte[] getSensorParameter(int iPort) throws DriverException, InterruptedException {
		m_outBuffer[0] = Command.ControlRead.value();
		m_outBuffer[1] = 3;
		m_outBuffer[2] = (byte)iPort;
		m_outBuffer[3] = getNextRequestId();
		m_outBuffer[4] = Control.SensorParameter.value();

		transaction();

		// Drops the port and ID bytes from the content length. For example, [1] = 6 copies 4 bytes
		// starting at index 4.
		byte[] l_response = new byte[m_inBuffer[1] - 2];
		System.arraycopy(m_inBuffer, 4, l_response, 0, l_response.length);
		
		return l_response;
	}	
	
	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#ioLinkTransaction(int, byte[], byte[]) */
	@Override
	public synchronized void ioLinkTransaction(int iPort, byte[] request, byte[] response) throws DriverException {
		// Needs at least one request byte. For example, request[0] = 0xA0 gives (0x80 >> 2) =
		// 0x20, and 0x16 | 0x20 = 0x36.
		m_outBuffer[0] = (byte)(Command.IOLink.value() | ((request[0] &0x80) >> 2)); //the MSB of the first request byte is moved to bit 5 of the command byte
		// The frame takes request.length + 4 bytes of the 1024-byte out buffer.
		m_outBuffer[1] = (byte)(request.length + 2); //length of content: iPort, reqID, data
		m_outBuffer[2] = (byte) iPort;
		m_outBuffer[3] = getNextRequestId();
		System.arraycopy(request, 0, m_outBuffer, 4, request.length);

		try {
			transaction();
		}
	
		catch (DriverException e) {
			// Matches the text that SiLinkError.NotConnected adds to the message built in
			// transaction().
			if (e.getMessage().toLowerCase().contains("no sensor connected")) {
				throw new DriverException(e);
			}
			
			// on any other error the device is reopened
			try {
				// For any other failure the device is reopened, and the error is then passed on
				// to the caller.
				m_device.close();
				m_device.open();
			}
		
			catch (FTD2xxException e1) {
				throw new DriverException(e1);
			}			
			
			throw new DriverException(e);
		}

		// Copies [1] - 2 data bytes, so response must be at least that long.
		System.arraycopy(m_inBuffer, 4, response, 0, getContentLength(m_inBuffer) - 4);
	}
	
	/**
	 * Increments the global request ID and returns it.
	 *
	 * @return the next request ID
	 */
	private static synchronized byte getNextRequestId() {
		// The ID is shared by all driver instances, and the class lock makes the increment atomic.
		// The byte wraps from 127 to -128, so IDs repeat every 256 requests.
		return ++ms_byRequestId;
	}

	/**
	 * The length of a data contents.
	 * Length of content is X+2: The first byte is the port, the second one is the request ID, 
	 * followed by X bytes of data.
	 *
	 * @param buffer The Buffer, index 1 holds the length of content
	 *
	 * @return   The length of a data contents
	 */
	private static final int getContentLength(byte[] buffer) {
		// Adds the command and length bytes. For example, [1] = 3 gives a 5-byte frame.
		return buffer[1] + 2;
	}
	
	/**
	 * Performs a transaction with the SiLink-Box. Sends the out Buffer and sets the result in the in Buffer.
	 *
	 * @throws DriverException the driver exception if the communication fails, the SiLink-Box returns an error
	 *         or the response ID does not match the request ID
	 */
	private synchronized void transaction() throws DriverException {
		LOG.finer("SiLink-Box raw transaction");

		if (LOG.isLoggable(Level.FINEST)) {
			LOG.finest("O:" + SiLinkUtil.byteArrayToHexString(m_outBuffer, 0, getContentLength(m_outBuffer)));
		}

		try {
			// Discards stale bytes left from earlier exchanges, so the reply read below belongs to
			// this request.
			if (m_d2xxIn.available() > 0) {
				int l_iAvailable = m_d2xxIn.available();
				LOG.finer("Skipping " + l_iAvailable + " bytes");
				m_d2xxIn.skip(l_iAvailable);
			}

			int l_bytesToSend = getContentLength(m_outBuffer);
			// Listeners get a copy, because the out buffer is reused by the next request.
			byte[] l_bytes = new byte[getContentLength(m_outBuffer)];
			System.arraycopy(m_outBuffer, 0, l_bytes, 0, l_bytesToSend);
			
			m_d2xxOut.write(l_bytes, 0, l_bytesToSend);
			m_d2xxOut.flush();
			
			fireDataSent(l_bytes);

			long l_lStart = System.currentTimeMillis();
			// Reads only the 2 header bytes first. Once they are in, the expected size becomes the
			// full frame length taken from byte 1.
			int l_iExpected = 2;
			int l_iRead = 0;
			
			try {
				while (l_iRead < l_iExpected) {
					// The deadline is counted from the send and covers the whole reply.
					if((System.currentTimeMillis() - l_lStart) >= READ_TIMEOUT) {
						throw new DriverException("Timeout while reading from stream.");
					}
					
					// Reads only what is already available, so this loop polls until the frame is
					// complete.
					l_iRead += m_d2xxIn.read(m_inBuffer, l_iRead, m_d2xxIn.available());
					
					if (l_iExpected == 2 && l_iRead >= l_iExpected) {
						l_iExpected = getContentLength(m_inBuffer);
					}
				}
				
				byte[] l_readBuf = new byte[l_iRead];
				System.arraycopy(m_inBuffer, 0, l_readBuf, 0, l_iRead);
				fireDataReceived(l_readBuf);
			}
			
			finally {	
				// Records the bytes read so far even when reading fails or times out.
				if (m_stats.isEnabled()) {
					m_stats.addTransaction(l_bytesToSend, l_iRead);
				}
			}
		}
		
		catch (IOException ie) {
			throw new DriverException("Error while communicating with SiLink-Box.", ie);
		}

		// Bit 6 of the reply's command byte flags an error. Its code is in bytes 4 and 5.
		if ((m_inBuffer[0] & 0x40) > 0) {
			throw new DriverException("SiLink-Box returned error: " + getSiLinkErrorString());
		}
		
		// The box echoes the request ID at index 3. A mismatch means the reply belongs to another
		// request.
		if (m_inBuffer[3] != m_outBuffer[3]) {
			throw new DriverException("The response ID does not match the request ID.");
		}

		if (LOG.isLoggable(Level.FINEST)) {
			LOG.finest("I:" + SiLinkUtil.byteArrayToHexString(m_inBuffer, 0, getContentLength(m_inBuffer)));
		}		
	}
	
	/**
	 * SiLink Error String is 2 bytes long. It is retrieved from Content byte 2 and 3.
	 *
	 * @return   The SiLink error string
	 */
	private String getSiLinkErrorString() {
		StringBuffer l_sbText = new StringBuffer(64);

		// Big-endian. For example, bytes 0x00 0x82 give 0x82, "No sensor connected".
		int l_iError = (m_inBuffer[4] & 0xFF) << 8 | (m_inBuffer[5] & 0xFF);

		l_sbText.append("(0x");
		l_sbText.append(Integer.toHexString(l_iError));
		l_sbText.append(") ");
		l_sbText.append(SiLinkError.textOf(l_iError));

		return l_sbText.toString();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#addCommunicationListener(de.galrivio.iolink.communication.silink.driver.IDriverCommunicationListener) */
	@Override
	public void addCommunicationListener(IDriverCommunicationListener listener) {
		// A set, so adding the same listener twice keeps one entry. There is no locking, and
		// notification order is unspecified.
		m_listeners.add(listener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.iolink.communication.silink.driver.IDriver#removeCommunicationListener(de.galrivio.iolink.communication.silink.driver.IDriverCommunicationListener) */
	@Override
	public boolean removeCommunicationListener(IDriverCommunicationListener listener) {
		return m_listeners.remove(listener);
	}

	/** Sends the given ByteBuffer to the D2xx output stream. */
	@Override
	public void sendRawData(ByteBuffer data) throws IOException  {
		// Writes as is, without framing, request ID or lock, and reads nothing back.
		byte[] l_tmp = new byte[data.getSize()];
		data.copyInto(l_tmp, 0, 0, data.getSize());
		m_d2xxOut.write(l_tmp);
	}

	/**
	 * Fire data received.
	 * 
	 * @param data
	 *        the data
	 */
	private void fireDataReceived(byte[] data) {
		// All listeners receive the same ByteBuffer instance.
		ByteBuffer l_data = new ByteBuffer().append(data);
		for (IDriverCommunicationListener l_listener : m_listeners) {
			l_listener.dataReceived(ContentType.DATA, l_data);
		}
	}

	/**
	 * Fire data sent.
	 * 
	 * @param data
	 *        the data
	 */
	private void fireDataSent(byte[] data) {
		ByteBuffer l_data = new ByteBuffer().append(data);
		for (IDriverCommunicationListener l_listener : m_listeners) {
			l_listener.dataSent(ContentType.DATA, l_data);
		}
	}

}
