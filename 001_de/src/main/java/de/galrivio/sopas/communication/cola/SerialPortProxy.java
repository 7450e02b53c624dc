package de.galrivio.sopas.communication.cola;

import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a Serialio SerialPortLocal and forwards every SerialPort call to it. On an operating
 * system that is not in the supported list, no local port is created, so the native library is
 * never loaded.
 */
public class SerialPortProxy implements SerialPort {

	/**
	 * Orders port names with numbered COM ports first, ascending by number, then all other names
	 * in String order. Example: [ttyS0, COM10, COM2, COMX] sorts to [COM2, COM10, COMX, ttyS0].
	 */
	private static final class CommPortComparator implements Comparator<String> {

		public int compare(String p_rxtxPort1, String p_rxtxPort2) {
			int l_portNumber0 = extractPortNumber(p_rxtxPort1);
			int l_portNumber1 = extractPortNumber(p_rxtxPort2);

			// -1 is the "not a numbered COM port" marker from extractPortNumber. When neither name
			// is numbered, plain String order decides.
			if (l_portNumber0 == -1 && l_portNumber1 == -1) {
				return p_rxtxPort1.compareTo(p_rxtxPort2);
			} else if (l_portNumber0 != -1 && l_portNumber1 != -1) {
				// Numbers are compared rather than text, so COM2 comes before COM10.
				return (l_portNumber0 - l_portNumber1);
			} else {
				// When exactly one side is numbered, the numbered port sorts first.
				if (l_portNumber0 != -1 && l_portNumber1 == -1) {
					return -1;
				} else {
					return 1;
				}
			}
		}

		/**
		 * @param p_rxtxPort the port name
		 * @return the port number from the string. If the portname was not COM
		 *         the returned value is -1.
		 */
		private int extractPortNumber(String p_rxtxPort) {
			// The prefix match is case-sensitive, so "com3" counts as not numbered.
			if (p_rxtxPort.startsWith("COM")) {
				try {
					// COM1, COM2, etc....
					return Integer.parseInt(p_rxtxPort.substring("COM".length()));
				} catch (NumberFormatException l_nfe) {
					// not a numbered COM port
				}
			}
			return -1;
		}
	}


	private static final Logger LOG = Logger.getLogger(SerialPortProxy.class.getName());

	private final SerialPort m_delegate;
	/**
	 * Set once by the static block. It holds the message thrown by getPortList() and open() on an
	 * unsupported OS, and is null otherwise.
	 */
	private static String UNSUPPORTED_OS_MESSAGE;
	static {
		// Runs when the class loads, so an unsupported OS is logged once, before any instance
		// exists.
		if (!isSupportedOS()) {
			UNSUPPORTED_OS_MESSAGE = new StringBuilder("SerialPort library dosn't support this operating system. (").append(System.getProperty("os.name")).append(
					")").toString();
			LOG.log(Level.SEVERE, UNSUPPORTED_OS_MESSAGE);
			
		} else {
			UNSUPPORTED_OS_MESSAGE = null;
		}
	}



	/**
	 * On an unsupported OS m_delegate stays null. open() and getPortList() then throw an
	 * IOException, and isOpen() returns false.
	 */
	public SerialPortProxy() {
		// OS check to avoid loading the library on unsupported OS
		if (isSupportedOS()) {
			m_delegate = new SerialPortLocal();			
		} else {
			m_delegate = null;
		}
	}

	/**
	 * @return a list of comm ports available on your computer, COM ports
	 *         sorted by number first (i.e. COM1, COM2...), then the others by name
	 * @throws IOException if the operating system is not supported
	 */
	public static List<String> getPortList() throws IOException {
		// A failure while enumerating is only logged. The caller then gets an empty list instead
		// of an exception.
		if (isSupportedOS()) {
			List<String> l_ret = new ArrayList<String>();
	
			try {
				// Copying into a new list keeps the sort from reordering the array returned by the
				// enumerator.
				l_ret.addAll(Arrays.asList(SerialPortEnumerator.getPortList()));
			} catch (IOException e) {
				LOG.log(Level.SEVERE, e.toString());
			}
	
			Collections.sort(l_ret, new CommPortComparator());
			return l_ret;
			
		} else {
			throw new IOException(UNSUPPORTED_OS_MESSAGE);
		}
	}

	/**
	 * Tests the os.name property. Any name starting with "Windows" is supported; other values
	 * need an exact, case-sensitive match ("Linux"), so a new non-Windows OS name must be added
	 * here exactly as the JVM reports it.
	 */
	private static boolean isSupportedOS() {
		String l_osName = System.getProperty("os.name");
		if (!l_osName.startsWith("Windows") &&
			!l_osName.equals("Linux")) {
			return false;
		} else {
			return true;
		}	
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#close()
	 */
	public void close() throws IOException {
		m_delegate.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#configure(Serialio.SerialConfig)
	 */
	public void configure(SerialConfig a_arg0) throws IOException {
		m_delegate.configure(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getByte()
	 */
	public int getByte() throws IOException {
		return m_delegate.getByte();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getConfig()
	 */
	public SerialConfig getConfig() {
		return m_delegate.getConfig();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getData(byte[], int, int)
	 */
	public int getData(byte[] a_arg0, int a_arg1, int a_arg2) throws IOException {
		return m_delegate.getData(a_arg0, a_arg1, a_arg2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getData(byte[])
	 */
	public int getData(byte[] a_arg0) throws IOException {
		return m_delegate.getData(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getLibVer()
	 */
	public int getLibVer() throws IOException {
		return m_delegate.getLibVer();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getName()
	 */
	public String getName() {
		return m_delegate.getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getPortNum()
	 */
	public int getPortNum() {
		return m_delegate.getPortNum();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getTimeoutRx()
	 */
	public int getTimeoutRx() throws IOException {
		return m_delegate.getTimeoutRx();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#getTimeoutTx()
	 */
	public int getTimeoutTx() throws IOException {
		return m_delegate.getTimeoutTx();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#isSupported(java.lang.String)
	 */
	public boolean isSupported(String a_arg0) {
		return m_delegate.isSupported(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#putByte(byte)
	 */
	public void putByte(byte a_arg0) throws IOException {
		m_delegate.putByte(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#putData(byte[], int, int)
	 */
	public void putData(byte[] a_arg0, int a_arg1, int a_arg2) throws IOException {
		m_delegate.putData(a_arg0, a_arg1, a_arg2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#putData(byte[])
	 */
	public void putData(byte[] a_arg0) throws IOException {
		m_delegate.putData(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#putString(java.lang.String)
	 */
	public void putString(String a_arg0) throws IOException {
		m_delegate.putString(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#rxFlush()
	 */
	public int rxFlush() throws IOException {
		return m_delegate.rxFlush();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#rxOverflow()
	 */
	public boolean rxOverflow() throws IOException {
		return m_delegate.rxOverflow();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#rxReadyCount()
	 */
	public int rxReadyCount() throws IOException {
		return m_delegate.rxReadyCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sendBreak(int)
	 */
	public void sendBreak(int a_arg0) throws IOException {
		m_delegate.sendBreak(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setConfig(Serialio.SerialConfig)
	 */
	public void setConfig(SerialConfig a_arg0) {
		m_delegate.setConfig(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setDTR(boolean)
	 */
	public void setDTR(boolean a_arg0) throws IOException {
		m_delegate.setDTR(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setName(java.lang.String)
	 */
	public void setName(String a_arg0) {
		m_delegate.setName(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setRTS(boolean)
	 */
	public void setRTS(boolean a_arg0) throws IOException {
		m_delegate.setRTS(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setTimeoutRx(int)
	 */
	public void setTimeoutRx(int a_arg0) throws IOException {
		m_delegate.setTimeoutRx(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#setTimeoutTx(int)
	 */
	public void setTimeoutTx(int a_arg0) throws IOException {
		m_delegate.setTimeoutTx(a_arg0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigBreak()
	 */
	public boolean sigBreak() throws IOException {
		return m_delegate.sigBreak();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigCD()
	 */
	public boolean sigCD() throws IOException {
		return m_delegate.sigCD();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigCTS()
	 */
	public boolean sigCTS() throws IOException {
		return m_delegate.sigCTS();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigDSR()
	 */
	public boolean sigDSR() throws IOException {
		return m_delegate.sigDSR();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigFrameErr()
	 */
	public boolean sigFrameErr() throws IOException {
		return m_delegate.sigFrameErr();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigOverrun()
	 */
	public boolean sigOverrun() throws IOException {
		return m_delegate.sigOverrun();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigParityErr()
	 */
	public boolean sigParityErr() throws IOException {
		return m_delegate.sigParityErr();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#sigRing()
	 */
	public boolean sigRing() throws IOException {
		return m_delegate.sigRing();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#txBufCount()
	 */
	public int txBufCount() throws IOException {
		return m_delegate.txBufCount();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#txDrain()
	 */
	public int txDrain() throws IOException {
		return m_delegate.txDrain();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Serialio.SerialPort#txFlush()
	 */
	public int txFlush() throws IOException {
		return m_delegate.txFlush();
	}

	/**
	 * Checks the OS, not m_delegate, so on an unsupported OS the caller gets the OS message in an
	 * IOException.
	 */
	public void open() throws IOException {
		if (isSupportedOS()) {
			((SerialPortLocal)m_delegate).open();
		} else {
			throw new IOException(UNSUPPORTED_OS_MESSAGE);
		}
	}

	/**
	 * The null check comes first, so isOpen() answers false on an unsupported OS without touching
	 * the delegate.
	 */
	public boolean isOpen() {
		return (m_delegate != null && ((SerialPortLocal)m_delegate).isOpen());
	}
}
