/*
 * Finds devices on every local network interface by broadcasting a UDP request, then sends single
 * devices IP configuration or beep requests. Every exchange follows the same path:
 * registerConnection builds a packet connection from a ConnectInfo derived from CONNECT_INFO, the
 * caller connects it, attaches a telegram listener that filters replies by tele ID and command
 * byte, sends, waits up to m_answerTimeout, then detaches the listener, disconnects and
 * unregisters. Request payloads are XML built by encodeXMLData, and replies are read back with
 * parseXmlAnswer and parseProperties. All packet traffic is also forwarded through the shared
 * PacketListener to listeners added via addPacketConnectionListener.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.PacketConnectionListenerSupport;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IPConfigResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The implementation of the IAutoIP interface.
 */
public final class AutoIP implements IAutoIP {
	private static final Logger LOG = Logger.getLogger(AutoIP.class.getName());
	private static final Random RANDOM = new Random();
	private static final String XMLPROP_KEY = "key";
	private static final String XMLPROP_VALUE = "value";
	/**
	 * Not referenced by any code in this class.
	 */
	public static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
	public static final String ITEMKEY = "Item";

	/**
	 * Base connection settings for UDP broadcast; every ConnectInfo in this class is this one or
	 * one derived from it with IP_HOST_ADDRESS, IP_ADDRESS or UDP_LOCALPORT replaced.
	 */
	private static final ConnectInfo CONNECT_INFO;

	static {
		HashMap<String, String> l_tmp = new HashMap<String, String>();
		l_tmp.put("COMMSERVER_VARIANT", "UDP");
		l_tmp.put("UDP_MODE", "Broadcast");
		l_tmp.put("IP_ADDRESS", "255.255.255.255");
		l_tmp.put("UDP_PEERPORT", "30718");
		l_tmp.put("IP_HOST_ADDRESS", "0.0.0.0");
		CONNECT_INFO = new ConnectInfo(l_tmp);
	}

	/**
	 * Supplies the host interface addresses and netmasks, and registers the connections that send
	 * and receive telegrams.
	 */
	private final INetwork m_network;
	/**
	 * Milliseconds per wait; searchSensors waits once or twice this long, sendTelegram0 at most
	 * twice.
	 */
	private final long m_answerTimeout;
	private final PacketConnectionListenerSupport m_packetConnectionListenerSupport = new PacketConnectionListenerSupport();
	/**
	 * Added to each packet connection in registerConnection and removed in unregisterConnection,
	 * so every connection's traffic reaches m_packetConnectionListenerSupport.
	 */
	private final PacketListener m_packetListener = new PacketListener();
	/**
	 * Advanced by 16 on each request; the start value comes from the constructor, which is random
	 * for the public constructor.
	 */
	private int m_currentTeleID;

	/**
	 * Constructs a new AutoIP instance.
	 */
	public AutoIP() {
		// Uses the real network, a 5000 ms answer timeout and a random first tele ID so that
		// separate instances are unlikely to produce the same IDs.
		this(new Network(), 5000L, RANDOM.nextInt());
	}

	/**
	 * Main method for simple tests.
	 * 
	 * @param args
	 *            No usage of arguments
	 */
	public static void main(String[] args) {
		// Scans with a filter that accepts every device and prints each MAC string next to its
		// sensor.
		System.out.println(System.getProperty("java.version"));
		AutoIP l_aip = new AutoIP();
		Map<String, ISensor> l_searchSensors = l_aip.searchSensors(new AcceptAnythingFilter());
		for (String l_string : l_searchSensors.keySet()) {
			System.out.println(l_string + "/" + l_searchSensors.get(l_string)); //$NON-NLS-1$
		}
	}

	/**
	 * Package-private constructor that lets the network, timeout and tele ID start value be
	 * supplied directly.
	 */
	AutoIP(INetwork network, long answerTimeout, int initialTeleID) {
		m_network = network;
		m_answerTimeout = answerTimeout;
		m_currentTeleID = initialTeleID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, ISensor> searchSensors(final ISensorFilter filter) {
		// Synchronized because the reply listeners write into it while the calling thread is
		// asleep and later reads it; keyed by MAC so one device answering on several interfaces
		// gives a single entry.
		final Map<MacAddress, Host> l_results = Collections.synchronizedMap(new HashMap<MacAddress, Host>());
		LOG.log(Level.FINE, "Entering searchSensors()"); //$NON-NLS-1$
		Map<InterfaceAddress, IAutoIPConnection> l_connections = new HashMap<InterfaceAddress, IAutoIPConnection>();
		Map<InterfaceAddress, IAutoIPGramListener> l_listeners = new HashMap<InterfaceAddress, IAutoIPGramListener>();
		try {
			for (final InterfaceAddress l_interfaceAddress : m_network.getHostAddresses()) {
				final InetAddress l_hostAddress = l_interfaceAddress.getAddress();
				// One connection per interface address; both maps let the finally block undo
				// exactly what was set up here.
				IAutoIPConnection l_connection = registerConnection(l_interfaceAddress);
				l_connections.put(l_interfaceAddress, l_connection);
				l_connection.connect();
				// Each interface gets its own tele ID, so a reply carrying this ID is known to
				// answer the request sent on this interface.
				final int l_teleId = calculateNextTeleID();
				IAutoIPGramListener l_listener = new IAutoIPGramListener() {
					@Override
					public void onReceive(AutoIPGram telegram) {
						LOG.log(Level.FINE, "Reveiving ({0}) [L{1}]", new Object[] { telegram, l_hostAddress });
						// Only replies with command byte -112 are handled; the request itself is
						// sent with command 16.
						if (telegram.getCommand() != -112) {
							return;
						}
						final Host l_sensor = createSensor(telegram);
						if (l_sensor == null) {
							LOG.log(Level.WARNING, "Create of ISensor object failed. ({0}) [L{1}]", new Object[] { telegram, l_hostAddress }); //$NON-NLS-1$
							return;
						}
						// A reply to this interface's own request passes weight 10 for this host
						// address, while a reply carrying another interface's ID passes weight 1.
						if (l_teleId == telegram.getTeleID()) {
							LOG.log(Level.FINEST, "(A) Report {0} to {1} [L{2}]", new Object[] { telegram, l_sensor, l_hostAddress }); //$NON-NLS-1$
							l_sensor.reportHostAddressAssignment((Inet4Address) l_hostAddress, 10);
						} else {
							LOG.log(Level.FINEST, "(B) Report {0} to {1} [L{2}]", new Object[] { telegram, l_sensor, l_hostAddress }); //$NON-NLS-1$
							l_sensor.reportHostAddressAssignment((Inet4Address) l_hostAddress, 1);
						}
						// The assignment is reported before filtering, so rejected sensor objects
						// still receive it.
						if (!filter.accept(l_sensor)) {
							LOG.log(Level.FINEST, "Filter doesn't accept sensor {0} [L{1}]", new Object[] { l_sensor, l_hostAddress }); //$NON-NLS-1$
							return;
						}
						// A missing TransportProtocol property counts as TCP, so only devices that
						// report a different protocol are skipped.
						String l_transportProtocol = l_sensor.getSensorProperties().getProperty("TransportProtocol", "TCP"); //$NON-NLS-1$ //$NON-NLS-2$
						if (!"TCP".equals(l_transportProtocol)) { //$NON-NLS-1$
							LOG.log(Level.WARNING, "Skip sensor with MAC address {0} because the transport protocol is not supported by the scan settings.", //$NON-NLS-1$
							        l_sensor.getMacAddress().getString());
							return;
						}
						synchronized (l_results) {
							// The first reply for a MAC is stored, and a later one replaces it
							// only when the new sensor is reachable and the stored one is not.
							if (!l_results.containsKey(telegram.getMacAddress()) || (l_sensor.isReachable() && !l_results.get(telegram.getMacAddress()).isReachable())) {
								LOG.log(Level.FINEST, "Put to results: {0} / {1} [L{2}]", new Object[] { telegram.getMacAddress(), l_sensor, l_hostAddress }); //$NON-NLS-1$
								l_results.put(telegram.getMacAddress(), l_sensor);
							} else {
								LOG.log(Level.FINEST, "Won't report {0} to {1} [L{2}]", new Object[] { telegram, l_sensor, l_hostAddress }); //$NON-NLS-1$
							}
						}
					};
				};
				l_listeners.put(l_interfaceAddress, l_listener);
				l_connection.addAutoIPGramListener(l_listener);
				AutoIPGram l_txTelegram = new AutoIPGram((byte) 16, MacAddress.BROADCAST_ADDRESS, l_teleId, ""); //$NON-NLS-1$
				LOG.log(Level.FINE, "Sending telegram {0} to {1}", new Object[] { l_txTelegram, l_hostAddress }); //$NON-NLS-1$
				l_connection.sendAutoIPGram(l_txTelegram);
			}
			// Replies come in through the listeners during this sleep.
			Thread.sleep(m_answerTimeout);
			// A second wait happens when nothing answered or when every MAC found starts with the
			// prefix checked by isDiv03Address.
			if (additionalTimeoutRequired(l_results.keySet())) {
				LOG.log(Level.FINEST, "Additional timeout required."); //$NON-NLS-1$
				Thread.sleep(m_answerTimeout);
			}
			LOG.log(Level.FINEST, "Finished waiting for responses."); //$NON-NLS-1$
		} catch (IOException ex) {
			// The scan is cut short, but whatever was collected so far is still returned.
			LOG.log(Level.WARNING, "Failed: {0}", ex); //$NON-NLS-1$
		} catch (InterruptedException ex) {
			LOG.log(Level.FINEST, "Interrupted: {0}", ex); //$NON-NLS-1$
			// Restores the interrupt flag so callers can see it; partial results are still
			// returned.
			Thread.currentThread().interrupt();
		} finally {
			try {
				// Only interfaces that got both a connection and a listener are cleaned up; for
				// each one the order is detach listener, disconnect, then stop forwarding packets.
				for (InterfaceAddress l_interfaceAddress : m_network.getHostAddresses()) {
					IAutoIPConnection l_connection = l_connections.get(l_interfaceAddress);
					if (l_connection == null) {
						continue;
					}
					IAutoIPGramListener l_listener = l_listeners.get(l_interfaceAddress);
					if (l_listener == null) {
						continue;
					}
					l_connection.removeAutoIPGramListener(l_listener);
					l_connection.disconnect();
					unregisterConnection(l_connection);
				}
			} catch (IOException ex) {
				LOG.log(Level.WARNING, "Failed to close connection: {0}", ex); //$NON-NLS-1$
			}
		}

		// Converts MAC keys to their string form for the returned map.
		HashMap<String, ISensor> l_ret = new HashMap<String, ISensor>();
		for (Entry<MacAddress, Host> l_entry : l_results.entrySet()) {
			l_ret.put(l_entry.getKey().getString(), l_entry.getValue());
		}
		LOG.log(Level.FINE, "Leaving searchSensors()"); //$NON-NLS-1$
		return l_ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IIPConfigResult setManualConfiguration(ISensor sensor, InetAddress ipAddress, InetAddress netmask, InetAddress gateway) throws IOException {
		Properties l_properties = new Properties();
		l_properties.put("IPAddress", ipAddress.getHostAddress()); //$NON-NLS-1$
		l_properties.put("IPMask", netmask.getHostAddress()); //$NON-NLS-1$
		// The gateway is optional and left out of the telegram when null.
		if (gateway != null) {
			l_properties.put("IPGateway", gateway.getHostAddress()); //$NON-NLS-1$
		}
		// The DHCP flag is sent as disabled only to sensors that report a DHCP client, so other
		// devices never receive that key.
		if (hasDHCPClient(sensor)) {
			l_properties.put("DHCPClientEnabled", IAutoIPConstants.FALSE); //$NON-NLS-1$
		}
		return sendConfigTelegram(sensor, l_properties);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDHCPConfiguration(ISensor sensor) throws IOException {
		if (!hasDHCPClient(sensor)) {
			throw new IOException("Sensor doesn't have DHCP client."); //$NON-NLS-1$
		}
		Properties l_properties = new Properties();
		l_properties.put("DHCPClientEnabled", IAutoIPConstants.TRUE); //$NON-NLS-1$
		// sendConfigTelegram reports a missing reply or a refusal as an error-code result; here
		// those two codes are turned back into exceptions, and any other result counts as success.
		final IIPConfigResult l_result = sendConfigTelegram(sensor, l_properties);
		if (l_result.getErrorCode() == IIPConfigResult.NO_RESPONSE_ERRORCODE) {
			throw AutoIPException.NO_RESPONSE;
		} else if (l_result.getErrorCode() == IIPConfigResult.NOT_ACCEPTED_ERRORCODE) {
			throw AutoIPException.NOT_ACCEPTED;
		}
	}

	@Override
	public void beep(ISensor sensor) throws IOException {
		final String l_xmlData = encodeXMLData("Beep", sensor.getMacAddress(), new Properties()); //$NON-NLS-1$
		// First attempt binds to the sensor's host address; only if no matching reply arrives is
		// it repeated on an unbound socket.
		List<AutoIPGram> l_responseList = sendTelegram0(sensor, (byte) 18, (byte) -110, l_xmlData, true);
		if (l_responseList.isEmpty()) {
			l_responseList = sendTelegram0(sensor, (byte) 18, (byte) -110, l_xmlData, false);
		}
		if (l_responseList.isEmpty()) {
			throw AutoIPException.NO_RESPONSE;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void validateConfiguration(InetAddress ipAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress) throws IOException {
		validateConfiguration(ipAddress, netmask, gateway, hostAddress, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addPacketConnectionListener(PacketConnectionListener listener) {
		m_packetConnectionListenerSupport.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removePacketConnectionListener(PacketConnectionListener listener) {
		m_packetConnectionListenerSupport.removeListener(listener);
	}

	/**
	 * See {@link #validateConfiguration(InetAddress, InetAddress, InetAddress, InetAddress)}
	 * 
	 * @param checkReachable
	 *            Passed on to the configuration validator; if <code>false</code> only the local configuration is checked.
	 * @throws IOException
	 */
	@Override
	public void validateConfiguration(InetAddress newIpAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress, boolean checkReachable) throws IOException {
		// All addresses must be IPv4 and only the gateway may be null; anything else is rejected
		// before the validator runs.
		if (!(newIpAddress instanceof Inet4Address && netmask instanceof Inet4Address && (gateway == null || gateway instanceof Inet4Address) && hostAddress instanceof Inet4Address)) {
			throw new IllegalArgumentException();
		}
		// The validator also gets the netmask that the network reports for hostAddress, so the new
		// settings can be checked against the host's own subnet.
		new ConfigurationValidator(m_network).validateConfiguration((Inet4Address) newIpAddress, (Inet4Address) netmask, (Inet4Address) gateway, (Inet4Address) hostAddress,
		        (Inet4Address) m_network.getNetmask(hostAddress), checkReachable);
	}

	private static String encodeXMLData(String elementName, MacAddress macAddress, Properties properties) {
		final ByteArrayOutputStream l_outputStream = new ByteArrayOutputStream();
		try {
			// create document and root element
			Document l_document = null;
			l_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element l_netscanResultElement = l_document.createElement(elementName);
			l_netscanResultElement.setAttribute("MACAddr", macAddress.getString()); //$NON-NLS-1$
			l_document.appendChild(l_netscanResultElement);
			if (properties != null) {
				for (Entry<Object, Object> l_entry : properties.entrySet()) {
					// MACAddr is already the root's attribute, so a property of that name is not
					// repeated as an Item.
					if (l_entry.getKey().equals("MACAddr")) { //$NON-NLS-1$
						continue;
					}
					final Element l_itemElement = l_document.createElement(ITEMKEY);
					// Keys and values are cast to String; a non-String entry fails the cast and
					// surfaces as the RuntimeException below.
					l_itemElement.setAttribute(XMLPROP_KEY, (String) l_entry.getKey());
					l_itemElement.setAttribute(XMLPROP_VALUE, (String) l_entry.getValue());
					l_netscanResultElement.appendChild(l_itemElement);
				}
			}
			Transformer l_transformer = TransformerFactory.newInstance().newTransformer();
			l_transformer.transform(new DOMSource(l_document), new StreamResult(l_outputStream));
		} catch (Exception e) {
			// XML building failures become unchecked, so callers never see a checked exception
			// from encoding.
			throw new RuntimeException(e);
		}
		return l_outputStream.toString();
	}

	/**
	 * Collects every Item element in the document, wherever it sits, into key/value pairs; if a
	 * key repeats, the later Item overwrites the earlier one.
	 */
	private static Properties parseProperties(Document document) {
		Properties l_ret = new Properties();
		NodeList l_itemElements = document.getElementsByTagName(ITEMKEY);
		for (int i = 0; i < l_itemElements.getLength(); i++) {
			Element l_element = (Element) l_itemElements.item(i);
			String l_key = l_element.getAttribute(XMLPROP_KEY);
			String l_value = l_element.getAttribute(XMLPROP_VALUE);
			l_ret.put(l_key, l_value);
		}
		return l_ret;
	}

	/**
	 * Requires exactly one element with the given name and reads the MAC from its MACAddr
	 * attribute.
	 */
	private static MacAddress parseMacAddress(Document document, String elementName) {
		NodeList l_netscanResultElements = document.getElementsByTagName(elementName);
		Assert.evalAssertion(l_netscanResultElements.getLength() == 1, "Can't parse XML data"); //$NON-NLS-1$
		String l_macAddress = ((Element) l_netscanResultElements.item(0)).getAttribute("MACAddr"); //$NON-NLS-1$
		return new MacAddress(l_macAddress);
	}

	/**
	 * Returns null instead of throwing on any parse failure, so callers skip replies that cannot
	 * be parsed.
	 */
	private static Document parseXmlAnswer(String xmlData) {
		DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
		Document l_doc = null;
		try {
			// answers come from the network, so no DOCTYPE / external entities
			l_dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder l_db = l_dbf.newDocumentBuilder();
			l_doc = l_db.parse(new InputSource(new StringReader(xmlData)));
		} catch (Exception e) {
			String l_msg = "Unable to parse response: " + e.toString(); //$NON-NLS-1$
			LOG.log(Level.SEVERE, l_msg);
			return null;
		}
		return l_doc;
	}

	/**
	 * Turns a scan reply into a Host, or returns null when its XML cannot be parsed.
	 */
	private Host createSensor(AutoIPGram telegram) {
		Document l_document = parseXmlAnswer(telegram.getData());
		if (l_document != null) {
			final MacAddress l_macAddress = parseMacAddress(l_document, "NetScanResult"); //$NON-NLS-1$
			final Properties l_properties = parseProperties(l_document);
			// Overwrites any MACAddr Item with the MAC from the NetScanResult attribute, so the
			// property always matches the Host's MAC.
			l_properties.setProperty("MACAddr", l_macAddress.getString()); //$NON-NLS-1$
			return new Host(l_macAddress, m_network, l_properties);
		} else {
			return null;
		}
	}

	/**
	 * Used for single-device requests: binds to hostAddress, or keeps the base settings when it is
	 * null.
	 */
	private IAutoIPConnection registerConnection(InetAddress hostAddress) throws IOException {
		return registerConnection(connectInfoFor(hostAddress));
	}

	/**
	 * Leaves the broadcast target alone and replaces only the local address to bind to.
	 */
	private ConnectInfo connectInfoFor(InetAddress hostAddress) {
		if (hostAddress == null) {
			return CONNECT_INFO;
		}
		return CONNECT_INFO.derive("IP_HOST_ADDRESS", hostAddress.getHostAddress()); //$NON-NLS-1$
	}

	private IAutoIPConnection registerConnection(InterfaceAddress interfaceAddress) throws IOException {
		return registerConnection(overrideBroadcastAddressIfNotOnWindowsFor(interfaceAddress));
	}

	private ConnectInfo overrideBroadcastAddressIfNotOnWindowsFor(InterfaceAddress interfaceAddress) {
		if (interfaceAddress == null) {
			return CONNECT_INFO;
		}
		final InetAddress l_broadcastAddress = interfaceAddress.getBroadcast();
		if (l_broadcastAddress == null) {
			return CONNECT_INFO;
		}
		if (osIsWindowsBased()) {
			return connectInfoFor(interfaceAddress.getAddress());
		}
		return connectInfoFor(interfaceAddress.getAddress()).derive("IP_ADDRESS", l_broadcastAddress.getHostAddress()); //$NON-NLS-1$
	}

	private boolean osIsWindowsBased() {
		return System.getProperty("os.name").toLowerCase(Locale.UK).startsWith("windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * First tries the settings as given, probing with a connect followed by a disconnect; the
	 * caller connects again afterwards. If the probe throws, the listener and registration are
	 * undone and a second connection is made with UDP_LOCALPORT set to 0, whose failure propagates
	 * to the caller.
	 */
	private IAutoIPConnection registerConnection(ConnectInfo connectInfo) throws IOException {
		IAutoIPConnection l_connection = null;
		IPacketConnection l_packetConnectionTo30718 = new ConnectionFactory().createPacketConnection(connectInfo);
		try {
			l_packetConnectionTo30718.addPacketConnectionListener(m_packetListener);
			l_connection = m_network.registerConnection(connectInfo, l_packetConnectionTo30718);
			l_connection.connect();
			l_connection.disconnect();
			return l_connection;
		} catch (IOException e) {
			l_packetConnectionTo30718.removePacketConnectionListener(m_packetListener);
			m_network.unregisterConnection(l_connection);
		}
		// try again with UDP local port 0
		ConnectInfo l_connectInfoForAnyPort = connectInfo.derive("UDP_LOCALPORT", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		IPacketConnection l_packetConnectionToAnyPort = new ConnectionFactory().createPacketConnection(l_connectInfoForAnyPort);
		l_packetConnectionToAnyPort.addPacketConnectionListener(m_packetListener);
		return m_network.registerConnection(l_connectInfoForAnyPort, l_packetConnectionToAnyPort);

	}

	/**
	 * Stops forwarding this connection's packets; disconnecting stays with the caller.
	 */
	private void unregisterConnection(IAutoIPConnection connection) {
		connection.getPacketConnection().removePacketConnectionListener(m_packetListener);
	}

	/**
	 * Uses the first reply that parses as XML: if Success is true the result carries its Error
	 * code, IPConfigDuration and IPConfigResult text, otherwise the request counts as refused. No
	 * usable reply gives error code -1, and a refusal gives -2 with the text received. A
	 * non-numeric IPConfigDuration or Error value escapes as NumberFormatException.
	 */
	private IIPConfigResult sendConfigTelegram(ISensor sensor, Properties properties) throws IOException {
		final String l_xmlData = encodeXMLData("IPconfig", sensor.getMacAddress(), properties); //$NON-NLS-1$
		String l_customAnswerTest = ""; //$NON-NLS-1$
		List<AutoIPGram> l_responseList;
		try {
			l_responseList = sendTelegram0(sensor, (byte) 17, (byte) -111, l_xmlData, true);
			if (l_responseList.isEmpty()) {
				l_responseList = sendTelegram0(sensor, (byte) 17, (byte) -111, l_xmlData, false);
			}
			for (final AutoIPGram l_response : l_responseList) {
				final Document l_document = parseXmlAnswer(l_response.getData());
				if (l_document == null) {
					continue;
				}
				final Properties l_resultProperties = parseProperties(l_document);
				String l_successProperty = l_resultProperties.getProperty("Success"); //$NON-NLS-1$
				l_customAnswerTest = l_resultProperties.getProperty("IPConfigResult", ""); //$NON-NLS-1$ //$NON-NLS-2$
				int l_configDuration = Integer.parseInt(l_resultProperties.getProperty("IPConfigDuration", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				int l_errorCode = Integer.parseInt(l_resultProperties.getProperty("Error", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				if ((l_successProperty != null) && (Boolean.parseBoolean(l_successProperty) == true)) {
					return new IPConfigResult(l_errorCode, l_configDuration, l_customAnswerTest);
				} else {
					throw AutoIPException.NOT_ACCEPTED;
				}
			}
			throw AutoIPException.NO_RESPONSE;
		} catch (IOException e) {
			LOG.log(Level.SEVERE, e.toString());
			// Both exceptions are compared by identity against the shared AutoIPException
			// instances; any other IOException is rethrown after logging.
			if (e instanceof AutoIPException && e == AutoIPException.NO_RESPONSE) {
				return new IPConfigResult(-1, 0, ""); // $NON-NLS-1$
			} else if (e instanceof AutoIPException && e == AutoIPException.NOT_ACCEPTED) {
				return new IPConfigResult(-2, 0, l_customAnswerTest);
			}
			throw e;
		}
	}

	private List<AutoIPGram> sendTelegram0(final ISensor sensor, byte txCommand, final byte rxCommand, String xmlData, boolean bindToInterface) throws IOException {
		final SafeSync l_sync = new SafeSync();
		final List<AutoIPGram> l_responseList = new ArrayList<AutoIPGram>();
		final int l_teleId = calculateNextTeleID();
		final AutoIPGram l_request = new AutoIPGram(txCommand, sensor.getMacAddress(), l_teleId, xmlData);

		InetAddress l_hostAddress = bindToInterface ? sensor.getHostAddress() : InetAddress.getByAddress(new byte[] { 0x00, 0x00, 0x00, 0x00 });

		IAutoIPConnection l_connection = registerConnection(l_hostAddress);
		l_connection.connect();
		IAutoIPGramListener l_listener = new IAutoIPGramListener() {
			@Override
			public void onReceive(AutoIPGram response) {
				synchronized (l_sync) {
					// Replies from other devices or other requests on the same port are ignored
					// here.
					if (response.getTeleID() == l_request.getTeleID() && response.getMacAddress().equals(sensor.getMacAddress()) && response.getCommand() == rxCommand) {
						l_responseList.add(response);
						l_sync.safeNotify();
					}
				}
			}
		};
		l_connection.addAutoIPGramListener(l_listener);
		// The request is sent while holding l_sync, the same monitor the listener takes before it
		// adds a reply and notifies.
		synchronized (l_sync) {
			try {
				l_connection.sendAutoIPGram(l_request);
				l_sync.safeWait(m_answerTimeout);
				// Devices whose MAC starts with the isDiv03Address prefix get one more timeout
				// period if nothing has arrived yet.
				if (l_responseList.isEmpty() && isDiv03Address(sensor.getMacAddress())) {
					l_sync.safeWait(m_answerTimeout);
				}
			} catch (InterruptedException ex) {
				// An interrupt ends the wait early; cleanup still runs and the replies collected
				// so far are returned.
				Thread.currentThread().interrupt();
			}
		}
		l_connection.removeAutoIPGramListener(l_listener);
		l_connection.disconnect();
		unregisterConnection(l_connection);
		return l_responseList;
	}

	/**
	 * Adds 16 to the ID and returns it, so a start value of 5 gives 21, then 37. Past
	 * Integer.MAX_VALUE the sum wraps to negative values.
	 */
	private int calculateNextTeleID() {
		m_currentTeleID += 16;
		return m_currentTeleID;
	}

	/**
	 * Missing or non-matching HasDHCPClient values count as no DHCP client.
	 */
	private static boolean hasDHCPClient(ISensor sensor) {
		final Object l_hasDHCPClient = sensor.getSensorProperties().get("HasDHCPClient"); //$NON-NLS-1$
		return IAutoIPConstants.TRUE.equals(l_hasDHCPClient);
	}

	// an extra wait is needed if nothing was found or only Div03 devices answered
	private static boolean additionalTimeoutRequired(Collection<MacAddress> addressList) {
		// Locks the collection, which is the key set of a synchronized map, because replies may
		// still be added while it is iterated.
		synchronized (addressList) {
			if (addressList.isEmpty()) {
				return true;
			}
			for (MacAddress l_macAddress : addressList) {
				if (!isDiv03Address(l_macAddress)) {
					return false;
				}
			}
			return true;
		}
	}

	private static boolean isDiv03Address(MacAddress macAddress) {
		return macAddress.getString().startsWith("00:06:77:03"); //$NON-NLS-1$
	}

	/**
	 * Notifies the registered packet listeners for one packet.
	 */
	private final class PacketListener extends PacketConnectionListener {

		@Override
		public void sendingPacket(ByteBuffer packet) {
			m_packetConnectionListenerSupport.sendingPacket(packet);
		}

		@Override
		public void receivingPacket(ByteBuffer packet) {
			m_packetConnectionListenerSupport.receivingRawData(packet);
			m_packetConnectionListenerSupport.receivingPacket(packet);
		}

	}

}
