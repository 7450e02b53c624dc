package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Ensures that the SocketHolder creates UDP sockets for unicast configuration.<br/>
 * 
 */
public class UnicastSocketLifecycleStrategy implements IUDPSocketLifecycleStategy {
	
	private static final Logger LOG = Logger.getLogger(UnicastSocketLifecycleStrategy.class.getName());
	
	public static final String SYSPROP_LINUX_COMPATIBILITY = "Sopas.Colaclient.AutoIP.LinuxCompatibility";
	
	@Override
	public IDatagramSocket createSocket(ConnectInfo connectInfo) throws IOException {
		
		// Example: if configured port 2112 is taken, ports 2113 up to 2132 are tried. After that
		// the BindException is rethrown.
		return createSocketInternal(connectInfo, 0, 20);
	}
	
	/**
	 * Creates the Socket according to the config, if we have an Port collision, then try the
	 * next port.
	 * @param retryCount start with 0 and increase for every call
	 * @param retryRange how often we try to create a different port, until we give up.
	 * @return a Socket for the configured port. 
	 * @throws UnknownHostException in case the configured host was not found
	 * @throws SocketException if we already tried <code>retryRange</code> times to get a free port.
	 * @throws IOException in case creation of the Socket fails for some other reason.
	 */
	private IDatagramSocket createSocketInternal(ConnectInfo connectInfo, int retryCount, int retryRange)
			throws UnknownHostException, SocketException, IOException {
		// set the local endpoint to the IP address of the corresponding IP connection
		InetAddress l_localAddress = findLocalAddressFor(connectInfo);
		
		DatagramSocket l_ret = null;
		
		if (connectInfo.containsKey("UDP_LOCALPORT")){
			// A non-numeric UDP_LOCALPORT throws NumberFormatException and is not retried.
			int l_localPort = Integer.parseInt((String)connectInfo.get("UDP_LOCALPORT"));

			try {
				l_ret = new DatagramSocket(l_localPort, l_localAddress);

			} catch (BindException ex) {
				if (retryCount < retryRange) {
					l_localPort++; // increase the port number and try again
					// Only BindException triggers a retry, and each retry resolves the local
					// address again.
					ConnectInfo l_derivedConnectInfo = connectInfo.derive("UDP_LOCALPORT", String.valueOf(l_localPort));
					retryCount++;
					return createSocketInternal(l_derivedConnectInfo, retryCount, retryRange);
				} else {
					// we tried often enough, now give up...
					throw ex;
				}
			}
		}
		else {
			// no UDP_LOCALPORT -> automatic port assignment
			l_ret = new DatagramSocket(0, l_localAddress);
		}
		
		LOG.log(Level.FINE, "Created new Socket: " + (l_ret == null ? "null" : l_ret.getLocalAddress()));
		return new DatagramSocketWrapper(l_ret);
	}

	private InetAddress findLocalAddressFor(ConnectInfo connectInfo) throws UnknownHostException {
		
		// Binding to the configured host address happens only on Windows. A null address makes
		// DatagramSocket bind to the wildcard address.
		if (connectInfo.containsKey("IP_HOST_ADDRESS") 
				&& osIsWindowsBased()) {
			
			// use the configured host address (Windows only)
			return InetAddress.getByName((String)connectInfo.get("IP_HOST_ADDRESS"));
		}

		// don't use an specific IP/interface
		return null;
	}

	private boolean osIsWindowsBased() {
		// A fixed locale keeps the lower-casing independent of the default locale.
		return System.getProperty("os.name").toLowerCase(Locale.UK).startsWith("windows");
	}

	@Override
	public void closeSocket(IDatagramSocket socket, ConnectInfo connectInfo) {
		LOG.log(Level.FINE, "Closing socket: " + socket.getLocalAddress());
		socket.close();
	}

}
