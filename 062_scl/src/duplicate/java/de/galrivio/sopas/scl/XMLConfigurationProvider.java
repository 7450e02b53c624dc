/*
 * Converts between an XML connection-settings document and the library's settings objects, and can
 * go on to open a connection from them. Reading runs a SAX parse in which a top-level content
 * handler, active only inside the ConnectionSettings element, hands each recognized element to a
 * per-transport handler. That handler collects attributes as the element opens and, when it
 * closes, builds its result and stores it straight into the top-level handler's fields: the
 * settings object, or the description and timeout providers. Those three results are then copied
 * into one XMLConfigurationSettings. Writing goes the other way by string concatenation, using the
 * attribute names and value spellings that the matching handler reads back.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;
import de.galrivio.sopas.utils.HubAddress;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The XML Configuration provider creates a libSopas connection from XML.
 */
public class XMLConfigurationProvider {

	/**
	 * Get the XML Configuration setting from a file.
	 * 
	 * @param file
	 *          the XML config file
	 * @return XML Configuration settings
	 */
	public static XMLConfigurationSettings settingsFromFile(File file) throws IOException, SAXException {
		// FileReader decodes the file with the platform default charset. parseXML closes this
		// reader whether parsing succeeds or fails, so the close below repeats it, which has no
		// effect under the Closeable contract.
		FileReader l_reader = new FileReader(file);
		XMLConfigurationSettings l_settings = settingsFromReader(l_reader);
		l_reader.close();
		return l_settings;
	}

	/**
	 * Get the XML Configuration setting from a input stream.
	 * 
	 * @param input
	 *          stream with the XML config data
	 * @return XML Configuration settings
	 */
	public static XMLConfigurationSettings settingsFromInputStream(InputStream input) throws IOException, SAXException {
		// The stream is decoded with the default charset. Because parseXML closes this reader, the
		// caller's input stream is closed too once this returns or throws.
		InputStreamReader l_reader = new InputStreamReader(input);
		return settingsFromReader(l_reader);
	}

	/**
	 * Get the XML Configuration setting from a string.
	 * 
	 * @param xml
	 *          as string
	 * @return XML Configuration settings
	 */
	public static XMLConfigurationSettings settingsFromString(String xml) throws IOException, SAXException {
		// A string needs no charset decoding; the StringReader is closed after the parse like
		// every other reader passed in.
		StringReader l_reader = new StringReader(xml);
		return settingsFromReader(l_reader);
	}

	/**
	 * Get the SOPAS connection from a file.
	 * 
	 * @param file
	 *          to the xml configuration file
	 * @return the {@link IConnection}
	 */
	public static IConnection connectionFromFile(File file) throws IOException, SAXException {
		// Same flow as settingsFromFile, but the parsed settings go on to build a connection. A
		// missing or unusable device description makes connectionFromReader throw an IOException.
		FileReader l_reader = new FileReader(file);
		IConnection l_connection = connectionFromReader(l_reader);
		l_reader.close();
		return l_connection;
	}

	/**
	 * Get the SOPAS connection from a input stream.
	 * 
	 * @param input
	 *          stream with the XML configuration data
	 * @return the {@link IConnection}
	 */
	public static IConnection connectionFromInputStram(InputStream input) throws IOException, SAXException {
		// Wrapped like settingsFromInputStream, so the given stream ends up closed after the
		// parse.
		InputStreamReader l_reader = new InputStreamReader(input);
		return connectionFromReader(l_reader);
	}

	/**
	 * Parses the document and turns it into a connection through a ConnectionFactory built around
	 * the description provider. That provider is null when the General section is missing or names
	 * no path, when the path ends in something other than .xml, .sdd or .jar, or when creating the
	 * provider threw, because GeneralSettingsHandler swallows that exception.
	 */
	private static IConnection connectionFromReader(Reader reader) throws SAXException, IOException {
		XMLConfigurationSettings l_settings = settingsFromReader(reader);
		// The check runs after parsing, so a missing provider is reported only once the whole
		// document has been read and the reader closed.
		if (l_settings.getDescriptionProvider() == null) {
			throw new IOException("No description provider specified");
		}
		// The settings passed here are whatever the last completed transport element produced, or
		// null if the document held none.
		IConnection l_connection = new ConnectionFactory(l_settings.getDescriptionProvider()).createConnection(l_settings.getConnectionSettings());
		// A timeout provider exists only when the General section held a Timeouts element;
		// otherwise the connection keeps the timeout provider it was created with.
		if (l_settings.getTimeoutProvider() != null) {
			l_connection.setTimeoutProvider(l_settings.getTimeoutProvider());
		}
		return l_connection;
	}

	/**
	 * Single funnel for every reader, shared by the settings path and the connection path.
	 */
	private static XMLConfigurationSettings settingsFromReader(Reader reader) throws IOException, SAXException {
		return parseXML(reader);
	}

	/**
	 * Each call builds a fresh XMLReader and handler, so no parse state carries over between
	 * calls. Unchecked exceptions from the handlers pass straight out of this method, for example
	 * IllegalArgumentException from an enum valueOf on an unknown spelling or
	 * NumberFormatException from a bad number. So do the SAXExceptions raised for host names that
	 * cannot be resolved.
	 */
	private static XMLConfigurationSettings parseXML(Reader reader) throws IOException, SAXException {
		try {
			// SAX2 readers are namespace aware by default, and that is what fills in the localName
			// values every handler here matches on.
			XMLReader l_xmlReader = XMLReaderFactory.createXMLReader();
			// do not resolve external entities
			try {
				// If the parser does not recognize or support either feature, the SAXException is
				// swallowed and parsing continues with the parser's own setting.
				l_xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				l_xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// feature not supported by this parser
			}
			// The handler gathers its results in fields that are read only after parse returns, so
			// a document that fails partway yields no settings at all.
			XMLContentHandler l_handler = new XMLContentHandler();
			l_xmlReader.setContentHandler(l_handler);
			InputSource l_inputSource = new InputSource(reader);
			l_xmlReader.parse(l_inputSource);
			// Any of the three values can be null here: the connection settings when no transport
			// element completed, and either provider when General supplied none.
			XMLConfigurationSettings l_settings = new XMLConfigurationSettings();
			l_settings.setConnectionSettings(l_handler.getSettings());
			l_settings.setDescriptionProvider(l_handler.getDescriptionProvider());
			l_settings.setTimeoutProvider(l_handler.getTimeoutProvider());

			return l_settings;
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// Closing here means every reader-based entry point closes its input, also on
				// failure. A failure while closing is ignored, so it cannot replace the parse
				// result or the parse exception.
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Write the given settings to the specified output stream.
	 */
	public static void settingsToOutputStream(XMLConfigurationSettings settings, OutputStream outStream) throws IOException {
		// getBytes uses the platform default charset. The stream is neither flushed nor closed
		// here, which is left to the caller.
		String l_settings = settingsToString(settings);
		outStream.write(l_settings.getBytes());
	}

	/**
	 * Write the given settings to a string conform to the xml config format.
	 * 
	 * @return the settings as configuration xml
	 */
	public static String settingsToString(XMLConfigurationSettings settings) {
		// Only the connection settings are written; the description and timeout providers held in
		// the settings object are not serialized.
		return settingsToString(settings.getConnectionSettings());
	}

	/**
	 * Write a setting object to a string
	 * 
	 * @return the settings as configuration xml
	 */
	public static String settingsToString(Settings settings) {
		// Produces one line with no XML declaration or indentation, in the order the reader
		// expects: a General section, then a Settings section holding one transport element. For a
		// ColaTCPSettings object the shape is ConnectionSettings, then an empty General, then
		// Settings containing a self-closed ColaTCPSettings element with its attributes.
		StringBuilder l_builder = new StringBuilder();
		l_builder.append("<ConnectionSettings version=\"1.0\">");
		// Passing null writes an empty General element, so reading this output back yields no
		// description provider and no timeout provider.
		writeGeneralSection(null, null, l_builder);
		// No hub address is given on this path, so the transport writers emit no hubAddress
		// attribute here.
		writeSettingsSection(settings, null, l_builder);
		l_builder.append("</ConnectionSettings>");
		return l_builder.toString();
	}

	/**
	 * Writes the DeviceDescription element only when a path is given, and its encrypted attribute
	 * only when a flag is given as well. On reading, the path's file extension selects which
	 * description provider is built.
	 */
	private static void writeGeneralSection(String sddPath, Boolean isEncrypted, StringBuilder builder) {
		builder.append("<General>");
		if (sddPath != null) {
			builder.append("<DeviceDescription path=\"" + sddPath + "\"");
			if (isEncrypted != null) {
				builder.append(" encrypted=\"" + isEncrypted + "\"");
			}
			builder.append(" />");
		}
		builder.append("</General>");
	}

	/**
	 * Dispatches on the runtime type of the settings. A type that matches none of the four
	 * branches leaves the Settings element empty, which reads back as null connection settings.
	 */
	private static void writeSettingsSection(Settings settings, HubAddress hubAddress, StringBuilder builder) {
		builder.append("<Settings>");
		if (settings instanceof ColaSettings) {
			writeColaSettings((ColaSettings) settings, hubAddress, builder);
		} else if (settings instanceof Cola2Settings) {
			writeCola2Settings((Cola2Settings) settings, hubAddress, builder);
		} else if ((Object) settings instanceof IOLinkSettings) {
			writeIOLinkSettings((IOLinkSettings) (Object) settings, hubAddress, builder);
		} else if ((Object) settings instanceof HiperfaceSettings) {
			writeHiperfaceSettings((HiperfaceSettings) (Object) settings, hubAddress, builder);
		}
		builder.append("</Settings>");
	}

	/**
	 * Writes one self-closing element named after the concrete class, with the shared Cola
	 * attributes first and the transport attributes after; an unmatched subtype writes nothing.
	 * The attribute names must stay in step with ColaSettingsHandler and the matching subclass
	 * handler.
	 */
	private static void writeColaSettings(ColaSettings settings, HubAddress hubAddress, StringBuilder builder) {
		if (settings instanceof ColaSerialSettings) {
			builder.append("<ColaSerialSettings");
			// These shared values are written with their enum toString, and the reader passes the
			// text to valueOf, so they read back as the same constant as long as toString returns
			// the constant name.
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
			builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((ColaSerialSettings) settings).getConnectTimeout() + "\" ");
			builder.append(" siLinkWakeupEnabled=\"" + ((ColaSerialSettings) settings).isSILinkWakeupEnabled() + "\" ");
			builder.append(" portName=\"" + ((ColaSerialSettings) settings).getPortName() + "\" ");
			// The first character of each toString is dropped because the reader prepends an
			// underscore before valueOf. For example, if toString gives _8, the attribute holds 8
			// and the reader looks up _8 again.
			builder.append(" dataBits=\"" + ((ColaSerialSettings) settings).getDatabits().toString().substring(1) + "\" ");
			builder.append(" baudRate=\"" + ((ColaSerialSettings) settings).getBaudrate().toString().substring(1) + "\" ");
			// Parity is written whole because the reader passes it to valueOf without a prefix.
			builder.append(" parity=\"" + ((ColaSerialSettings) settings).getParity().toString() + "\" ");
			builder.append(" stopBits=\"" + ((ColaSerialSettings) settings).getStopbits().toString().substring(1) + "\" ");
			builder.append(" siLink2TransparentModeEnabled=\"" + ((ColaSerialSettings) settings).isSILink2TransparentModeEnabled() + "\" ");
			// The reader uses the transparent mode values only when the mode is enabled, so they are
			// written only then; the baud rate as its plain number, which the reader turns into _XBAUD.
			if (((ColaSerialSettings) settings).isSILink2TransparentModeEnabled()) {
				builder.append(" transparentModeBaudrate=\"" + ((ColaSerialSettings) settings).getTransparentModeBaudrate().getBaudrate() + "\" ");
				builder.append(" transparentModeDatabits=\"" + ((ColaSerialSettings) settings).getTranparentModeDatabits().toString().substring(1) + "\" ");
				builder.append(" transparentModeParity=\"" + ((ColaSerialSettings) settings).getTransparentModeParity().toString() + "\" ");
				builder.append(" transparentModeReturnPattern=\"" + ((ColaSerialSettings) settings).getTransparentModeReturnPattern() + "\" ");
			}
			builder.append(" />");
		}
		else if (settings instanceof ColaTCPSettings) {
			builder.append("<ColaTCPSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
			builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((ColaTCPSettings) settings).getConnectTimeout() + "\" ");
			// The address is written as its literal IP text, so the reader's InetAddress.getByName
			// gets the same address back without a name lookup.
			builder.append(" hostName=\"" + ((ColaTCPSettings) settings).getIpAddress().getHostAddress() + "\" ");
			builder.append(" port=\"" + ((ColaTCPSettings) settings).getPort() + "\" ");
			builder.append(" />");
		}
		else if (settings instanceof ColaUDPSettings) {
			// Same shared attributes as TCP, then host, port and fragment size; no
			// connectionTimeout attribute is written for this transport.
			builder.append("<ColaUDPSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
			builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" hostName=\"" + ((ColaUDPSettings) settings).getIpAddress().getHostAddress() + "\" ");
			builder.append(" port=\"" + ((ColaUDPSettings) settings).getPort() + "\" ");
			builder.append(" fragmentSize=\"" + ((ColaUDPSettings) settings).getFragmentSize() + "\" ");
			builder.append(" />");
		}
		else if (settings instanceof ColaUSBSettings) {
			// The two transfer timeouts and short-packet flags come from the getters. On reading,
			// each is passed to the builder only when its attribute is present.
			builder.append("<ColaUSBSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
			builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((ColaUSBSettings) settings).getConnectTimeout() + "\" ");
			builder.append(" usbDevicePath=\"" + ((ColaUSBSettings) settings).getUSBDevicePath() + "\" ");
			builder.append(" usbInputPipeTransferTimeout=\"" + ((ColaUSBSettings) settings).getUSBInputPipeTransferTimeout() + "\" ");
			builder.append(" usbOutputPipeTransferTimeout=\"" + ((ColaUSBSettings) settings).getUSBOutputPipeTransferTimeout() + "\" ");
			builder.append(" usbInputPipeShortPacketTerminate=\"" + ((ColaUSBSettings) settings).isUSBInputPipeShortPacketTerminate() + "\" ");
			builder.append(" usbOutputPipeShortPacketTerminate=\"" + ((ColaUSBSettings) settings).isUSBOutputPipeShortPacketTerminate() + "\" ");
			builder.append(" />");
		}
	}

	/**
	 * Cola2 elements carry clientID and timeout in place of serializationDialect and duplexMode,
	 * which the Cola2 handlers do not read. The attribute names must stay in step with
	 * Cola2SettingsHandler and its subclasses.
	 */
	private static void writeCola2Settings(Cola2Settings settings, HubAddress hubAddress, StringBuilder builder) {
		if (settings instanceof Cola2SerialSettings) {
			builder.append("<Cola2SerialSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" clientID=\"" + settings.getClientID() + "\" ");
			// clientID is written as raw text and read back unchanged; timeout must stay numeric
			// for the reader's Integer.parseInt.
			builder.append(" timeout=\"" + settings.getTimeout() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((Cola2SerialSettings) settings).getConnectTimeout() + "\" ");
			builder.append(" siLinkWakeupEnabled=\"" + ((Cola2SerialSettings) settings).isSILinkWakeupEnabled() + "\" ");
			builder.append(" portName=\"" + ((Cola2SerialSettings) settings).getPortName() + "\" ");
			builder.append(" dataBits=\"" + ((Cola2SerialSettings) settings).getDatabits().toString().substring(1) + "\" ");
			builder.append(" baudRate=\"" + ((Cola2SerialSettings) settings).getBaudrate().toString().substring(1) + "\" ");
			builder.append(" parity=\"" + ((Cola2SerialSettings) settings).getParity().toString() + "\" ");
			builder.append(" stopBits=\"" + ((Cola2SerialSettings) settings).getStopbits().toString().substring(1) + "\" ");
			builder.append("/>");
		}
		else if (settings instanceof Cola2CSBSettings) {
			// The CSB element adds the bus attributes to the serial ones. The MTU is written under
			// the name payloadSize, the name Cola2CSBSettingsHandler reads and hands to the
			// builder's payloadSize.
			builder.append("<Cola2CSBSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" clientID=\"" + settings.getClientID() + "\" ");
			builder.append(" timeout=\"" + settings.getTimeout() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((Cola2CSBSettings) settings).getConnectTimeout() + "\" ");
			builder.append(" siLinkWakeupEnabled=\"" + ((Cola2CSBSettings) settings).isSILinkWakeupEnabled() + "\" ");
			builder.append(" portName=\"" + ((Cola2CSBSettings) settings).getPortName() + "\" ");
			builder.append(" dataBits=\"" + ((Cola2CSBSettings) settings).getDatabits().toString().substring(1) + "\" ");
			builder.append(" baudRate=\"" + ((Cola2CSBSettings) settings).getBaudrate().toString().substring(1) + "\" ");
			builder.append(" parity=\"" + ((Cola2CSBSettings) settings).getParity().toString() + "\" ");
			builder.append(" stopBits=\"" + ((Cola2CSBSettings) settings).getStopbits().toString().substring(1) + "\" ");
			builder.append(" pollIntervall=\"" + ((Cola2CSBSettings) settings).getPollIntervall() + "\" ");
			builder.append(" busAddress=\"" + ((Cola2CSBSettings) settings).getBusAddress() + "\" ");
			builder.append(" interByteTimeout=\"" + ((Cola2CSBSettings) settings).getInterByteTimeout() + "\" ");
			builder.append(" payloadSize=\"" + ((Cola2CSBSettings) settings).getMTU() + "\" ");
			builder.append("/>");
		}
		else if (settings instanceof Cola2TCPSettings) {
			builder.append("<Cola2TCPSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" clientID=\"" + settings.getClientID() + "\" ");
			builder.append(" timeout=\"" + settings.getTimeout() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((Cola2TCPSettings) settings).getConnectTimeout() + "\" ");
			// As in the Cola TCP writer, the literal IP text is written rather than a host name.
			builder.append(" hostName=\"" + ((Cola2TCPSettings) settings).getIpAddress().getHostAddress() + "\" ");
			builder.append(" port=\"" + ((Cola2TCPSettings) settings).getPort() + "\" ");
			builder.append("/>");
		}
		else if (settings instanceof Cola2USBSettings) {
			builder.append("<Cola2USBSettings");
			builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
			builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
			builder.append(" clientID=\"" + settings.getClientID() + "\" ");
			builder.append(" timeout=\"" + settings.getTimeout() + "\" ");
			if (hubAddress != null) {
				builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
			}
			builder.append(" connectionTimeout=\"" + ((Cola2USBSettings) settings).getConnectTimeout() + "\" ");
			builder.append(" usbDevicePath=\"" + ((Cola2USBSettings) settings).getUSBDevicePath() + "\" ");
			builder.append(" usbInputPipeTransferTimeout=\"" + ((Cola2USBSettings) settings).getUSBInputPipeTransferTimeout() + "\" ");
			builder.append(" usbOutputPipeTransferTimeout=\"" + ((Cola2USBSettings) settings).getUSBOutputPipeTransferTimeout() + "\" ");
			builder.append(" usbInputPipeShortPacketTerminate=\"" + ((Cola2USBSettings) settings).isUSBInputPipeShortPacketTerminate() + "\" ");
			builder.append(" usbOutputPipeShortPacketTerminate=\"" + ((Cola2USBSettings) settings).isUSBOutputPipeShortPacketTerminate() + "\" ");
			builder.append("/>");
		}

	}

	/**
	 * Written as the connection type and connection string of the connection ID. On reading, an
	 * empty connection string is replaced with the first connection found at parse time.
	 */
	private static void writeIOLinkSettings(IOLinkSettings settings, HubAddress hubAddress, StringBuilder builder) {
		builder.append("<IOLinkSettings");
		// The type's toString is read back through ConnectionType.valueOf, so it must be the
		// constant's exact name.
		builder.append(" connectionType=\"" + settings.getConnectionID().getConnectionType().toString() + "\" ");
		builder.append(" connectionString=\"" + settings.getConnectionID().getConnectionString() + "\" ");
		// pollDelay is only written when set, so a null value leaves the attribute out.
		if (settings.getPollDelay() != null) {
			builder.append(" pollDelay=\"" + settings.getPollDelay() + "\" ");
		}
		builder.append("/>");
	}

	private static void writeHiperfaceSettings(HiperfaceSettings settings, HubAddress hubAddress, StringBuilder builder) {
		builder.append("<HiperfaceSettings");
		// NONE is written whole because the reader checks for a NONE prefix before adding an
		// underscore. Every other rate loses its first character, which mirrors the underscore the
		// reader adds back.
		if (settings.getBaudRate() == UsbBaudRate.NONE) {
			builder.append(" usbBaudRate=\"" + settings.getBaudRate().toString() + "\" ");
		}
		else {
			builder.append(" usbBaudRate=\"" + settings.getBaudRate().toString().substring(1) + "\" ");
		}
		builder.append(" />");
	}

	/**
	 * Top-level SAX handler: it ignores everything outside ConnectionSettings, picks a delegate
	 * for each recognized element, forwards events to it, and holds the three results the
	 * delegates write into its fields. In a typical document, opening General sets the General
	 * delegate, which then also receives DeviceDescription and Timeouts, and closing General
	 * builds the providers and clears the delegate. Settings matches nothing. Opening
	 * ColaTCPSettings sets a TCP delegate that builds the settings on close, and the closing
	 * Settings tag is forwarded to that delegate and ignored.
	 */
	private static class XMLContentHandler extends DefaultHandler {

		/**
		 * The current delegate stays set after a transport element closes, so later start and end
		 * tags still reach it until another recognized element replaces it.
		 */
		private DefaultHandler m_delegate = null;
		/**
		 * Written directly by the transport handlers when their element closes; with several
		 * transport elements, the last one closed wins.
		 */
		protected Settings m_settings;
		/**
		 * Set, or explicitly cleared, by GeneralSettingsHandler when General closes.
		 */
		protected TimeoutProvider m_timeoutProvider;
		/**
		 * Set by GeneralSettingsHandler from the DeviceDescription path; it stays null if the path
		 * is absent or unusable.
		 */
		protected DescriptionProvider m_descriptionProvider;
		/**
		 * True between the opening and closing ConnectionSettings tags; events outside that span
		 * are dropped.
		 */
		private boolean m_enabled = false;

		public XMLContentHandler() {
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Enabling comes before the filter so the ConnectionSettings start tag itself gets
			// through. It matches no branch below and, with no delegate yet, is not forwarded.
			if ("ConnectionSettings".equals(localName)) {
				m_enabled = true;
			}
			if (!m_enabled) {
				return;
			}

			// A recognized element replaces the delegate with a fresh handler and drops whatever
			// the previous one collected. Its start tag is then forwarded so the new handler reads
			// its own attributes.
			if ("ColaSerialSettings".equals(localName)) {
				m_delegate = new ColaSerialSettingsHandler(this);
			}
			else if ("Cola2SerialSettings".equals(localName)) {
				m_delegate = new Cola2SerialSettingsHandler(this);
			}
			else if ("Cola2CSBSettings".equals(localName)) {
				m_delegate = new Cola2CSBSettingsHandler(this);
			}
			else if ("ColaTCPSettings".equals(localName)) {
				m_delegate = new ColaTCPSettingsHandler(this);
			}
			else if ("Cola2TCPSettings".equals(localName)) {
				m_delegate = new Cola2TCPSettingsHandler(this);
			}
			else if ("ColaUDPSettings".equals(localName)) {
				m_delegate = new ColaUDPSettingsHandler(this);
			}
			else if ("ColaUSBSettings".equals(localName)) {
				m_delegate = new ColaUSBSettingsHandler(this);
			}
			else if ("Cola2USBSettings".equals(localName)) {
				m_delegate = new Cola2USBSettingsHandler(this);
			}
			else if ("IOLinkSettings".equals(localName)) {
				m_delegate = new IOLinkSettingsHandler(this);
			}
			else if ("HiperfaceSettings".equals(localName)) {
				m_delegate = new HiperfaceSettingsHandler(this);
			}
			else if ("General".equals(localName)) {
				m_delegate = new GeneralSettingsHandler(this);
			}

			// Unrecognized elements go to the current delegate, which is how DeviceDescription and
			// Timeouts reach GeneralSettingsHandler.
			if (m_delegate != null) {
				m_delegate.startElement(uri, localName, qName, atts);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Disabling comes before the filter, so the closing ConnectionSettings tag is not
			// forwarded.
			if ("ConnectionSettings".equals(localName)) {
				m_enabled = false;
			}
			if (!m_enabled) {
				return;

			}
			// Each delegate builds its result only when the closing name is its own element, so
			// forwarding other closing tags has no effect.
			if (m_delegate != null) {
				m_delegate.endElement(uri, localName, qName);
			}

			// Only the General delegate is dropped here, so elements between General and the next
			// recognized element go to no one; transport delegates are not cleared.
			if (localName.equals("General")) {
				m_delegate = null;
			}
		}

		public Settings getSettings() {
			return m_settings;
		}

		public DescriptionProvider getDescriptionProvider() {
			return m_descriptionProvider;
		}

		public TimeoutProvider getTimeoutProvider() {
			return m_timeoutProvider;
		}
	}

	/**
	 * Collects the General section, that is the DeviceDescription path and encrypted flag and the
	 * seven Timeouts values. On the closing General tag it turns them into a description provider
	 * and, if Timeouts appeared, a timeout provider, writing both into the content handler.
	 */
	static class GeneralSettingsHandler extends DefaultHandler {

		private XMLContentHandler m_contentHandler;
		private String m_sddPath;
		/**
		 * Starts false and is reset to false whenever a DeviceDescription lacks the encrypted
		 * attribute.
		 */
		private Boolean m_encrypted = false;
		/**
		 * Each of the seven timeouts starts at 2000, the same value parseInt falls back to for a
		 * missing or non-numeric attribute.
		 */
		Integer m_readVariableTimeout = 2000;
		Integer m_writeVariableTimeout = 2000;
		Integer m_asynchronousPollingTimeout = 2000;
		Integer m_eventStateTimeout = 2000;
		Integer m_methodResponseTimeout = 2000;
		Integer m_methodExecutionTimeout = 2000;
		Integer m_terminateMethodTimeout = 2000;
		/**
		 * Records whether a Timeouts element was seen; without one no timeout provider is created,
		 * even though the fields hold defaults.
		 */
		private boolean m_hasTimeout = false;

		public GeneralSettingsHandler(XMLContentHandler xmlContentHandler) {
			m_contentHandler = xmlContentHandler;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if ("DeviceDescription".equals(localName)) {
				m_sddPath = attributes.getValue("path");
				// Boolean.parseBoolean gives true only for the text true in any letter case, so
				// values such as yes or 1 count as not encrypted.
				m_encrypted = attributes.getValue("encrypted") != null ? Boolean.parseBoolean(attributes.getValue("encrypted")) : false;
			}
			else if ("Timeouts".equals(localName)) {
				// All seven values are reread from this element, so an attribute left out falls
				// back to 2000 rather than keeping a value from an earlier Timeouts element.
				m_hasTimeout = true;
				m_writeVariableTimeout = parseInt(attributes.getValue("writeVariableTimeout"), 2000);
				m_readVariableTimeout = parseInt(attributes.getValue("readVariableTimeout"), 2000);
				m_asynchronousPollingTimeout = parseInt(attributes.getValue("asynchronousPollingTimeout"), 2000);
				m_eventStateTimeout = parseInt(attributes.getValue("eventStateTimeout"), 2000);
				m_methodResponseTimeout = parseInt(attributes.getValue("methodResponseTimeout"), 2000);
				m_methodExecutionTimeout = parseInt(attributes.getValue("methodExecutionTimeout"), 2000);
				m_terminateMethodTimeout = parseInt(attributes.getValue("terminateMethodTimeout"), 2000);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("General".equals(localName)) {
				// handle description provider
				try {
					// The extension picks the provider, case-sensitively: .xml gets a CID provider
					// with the encrypted flag, .sdd or .jar gets an SDD provider, and anything
					// else leaves the provider unset. A relative path is resolved against the
					// working directory by File.toURI before conversion to a URL. Any exception is
					// swallowed and leaves the provider as it was.
					if (m_sddPath != null) {
						if (m_sddPath.endsWith(".xml")) {
							// Cid description found
							m_contentHandler.m_descriptionProvider = new CIDDescriptionProvider(new File(m_sddPath).toURI().toURL(), m_encrypted);
						}
						else if (m_sddPath.endsWith(".sdd") || m_sddPath.endsWith(".jar")) {
							// SDD description
							m_contentHandler.m_descriptionProvider = new SDDDescriptionProvider(new File(m_sddPath).toURI().toURL());
						}
					}
				} catch (Exception e) {
					// ignore
				}
				// handle timeout provider
				try {
					// Without a Timeouts element the content handler's provider is set to null, so
					// connectionFromReader leaves the connection's timeouts alone.
					if (!m_hasTimeout) {
						m_contentHandler.m_timeoutProvider = null;
					}
					else {
						// The anonymous provider reads this handler's fields when called and
						// returns the same value for every variable, method or event name passed
						// in. For example, readVariableTimeout 500 in the XML makes
						// getReadVariableTimeout return 500 for any variable.
						m_contentHandler.m_timeoutProvider = new TimeoutProvider() {

							@Override
							public int getWriteVariableTimeout(String variable) {
								return m_writeVariableTimeout;
							}

							@Override
							public int getTerminateMethodTimeout(String method) {
								return m_terminateMethodTimeout;
							}

							@Override
							public int getReadVariableTimeout(String variable) {
								return m_readVariableTimeout;
							}

							@Override
							public int getMethodResponseTimeout(String method) {
								return m_methodResponseTimeout;
							}

							@Override
							public int getMethodExecutionTimeout(String method) {
								return m_methodExecutionTimeout;
							}

							@Override
							public int getEventStateTimeout(String event) {
								return m_eventStateTimeout;
							}

							@Override
							public int getAsynchronousPollingTimeout(String event) {
								return m_asynchronousPollingTimeout;
							}
						};
					}
				} catch (Exception e) {
					// ignore
				}
			}
		}

		/**
		 * Integer.parseInt throws NumberFormatException for null as well as for bad or
		 * out-of-range text. So one catch covers a missing attribute, a value like 2s, and a
		 * number too large for an int, and all of them yield the default.
		 */
		private Integer parseInt(String integer, Integer defaultValue) {
			try {
				return Integer.parseInt(integer);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

	}

	/**
	 * Base for the Cola transport handlers: it reads the attributes shared by every Cola element
	 * and exposes them through getters that subclasses pass to their builders when their own
	 * element closes. Each attribute is optional and replaces a field default. An unknown enum
	 * spelling throws IllegalArgumentException and a non-numeric connectionTimeout throws
	 * NumberFormatException, and either one aborts the parse.
	 */
	private static class ColaSettingsHandler extends DefaultHandler {

		private final XMLContentHandler m_contentHandler;
		/**
		 * Defaults used when an attribute is omitted: connection timeout 1000, big-endian byte
		 * order, addressing by index, the COLA_B dialect, wakeup off and full duplex.
		 */
		private Integer m_connectionTimeout = 1000;
		private ByteOrder m_byteOrder = ByteOrder.BIG_ENDIAN;
		private ColaAddressingMode m_addressingMode = ColaAddressingMode.BY_INDEX;
		private ColaDialect m_colaDialect = ColaDialect.COLA_B;
		private Boolean m_siLinkWakeupEnabled = Boolean.FALSE;
		private DuplexMode m_duplexMode = DuplexMode.FULL_DUPLEX;

		public ColaSettingsHandler(XMLContentHandler contentHandler) {
			m_contentHandler = contentHandler;
		}

		public Integer getConnectionTimeout() {
			return m_connectionTimeout;
		}

		public ByteOrder getByteOrder() {
			return m_byteOrder;
		}

		public ColaAddressingMode getAddressingMode() {
			return m_addressingMode;
		}

		public ColaDialect getColaDialect() {
			return m_colaDialect;
		}

		public Boolean getSiLinkWakeupEnabled() {
			return m_siLinkWakeupEnabled;
		}

		public DuplexMode getDuplexMode() {
			return m_duplexMode;
		}

		public XMLContentHandler getXMLContentHandler() {
			return m_contentHandler;
		}

		/**
		 * Attributes are read from every start tag forwarded to this delegate. The enum texts must
		 * match constant names exactly, since valueOf is case-sensitive, while parseBoolean maps
		 * anything but true to false.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (attributes.getValue("connectionTimeout") != null) {
				m_connectionTimeout = Integer.parseInt((attributes.getValue("connectionTimeout")));
			}
			if (attributes.getValue("addressingMode") != null) {
				m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));
			}
			if (attributes.getValue("duplexMode") != null) {
				m_duplexMode = DuplexMode.valueOf(attributes.getValue("duplexMode"));
			}
			if (attributes.getValue("byteOrder") != null) {
				m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));
			}
			if (attributes.getValue("serializationDialect") != null) {
				m_colaDialect = ColaDialect.valueOf(attributes.getValue("serializationDialect"));
			}

			if (attributes.getValue("siLinkWakeupEnabled") != null) {
				m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
			}
		}

	}

	/**
	 * Same pattern as ColaSettingsHandler, but with client ID and timeout in place of dialect and
	 * duplex mode. Defaults are connection timeout 1000, client ID default, timeout 1, big-endian,
	 * addressing by index and wakeup off.
	 */
	private static class Cola2SettingsHandler extends DefaultHandler {

		private final XMLContentHandler m_contentHandler;
		private Integer m_connectionTimeout = 1000;
		private String m_clientId = "default";
		private Integer m_timeout = 1;
		private ByteOrder m_byteOrder = ByteOrder.BIG_ENDIAN;
		private ColaAddressingMode m_addressingMode = ColaAddressingMode.BY_INDEX;
		private Boolean m_siLinkWakeupEnabled = Boolean.FALSE;

		public Cola2SettingsHandler(XMLContentHandler contentHandler) {
			m_contentHandler = contentHandler;
		}

		public Integer getConnectionTimeout() {
			return m_connectionTimeout;
		}

		public ByteOrder getByteOrder() {
			return m_byteOrder;
		}

		public ColaAddressingMode getAddressingMode() {
			return m_addressingMode;
		}

		public String getClientId() {
			return m_clientId;
		}

		public Integer getTimeout() {
			return m_timeout;
		}

		public Boolean getSiLinkWakeupEnabled() {
			return m_siLinkWakeupEnabled;
		}

		public XMLContentHandler getXMLContentHandler() {
			return m_contentHandler;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (attributes.getValue("connectionTimeout") != null) {
				m_connectionTimeout = Integer.parseInt(attributes.getValue("connectionTimeout"));
			}
			if (attributes.getValue("addressingMode") != null) {
				m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));
			}
			if (attributes.getValue("byteOrder") != null) {
				m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));
			}
			if (attributes.getValue("clientID") != null) {
				m_clientId = attributes.getValue("clientID");
			}
			if (attributes.getValue("timeout") != null) {
				m_timeout = Integer.parseInt(attributes.getValue("timeout"));
			}
			if (attributes.getValue("siLinkWakeupEnabled") != null) {
				m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
			}
		}

	}

	/**
	 * Port, line settings and transparent mode values stay null or false when their attributes are
	 * absent, and are passed to the builder as such.
	 */
	private static class ColaSerialSettingsHandler extends ColaSettingsHandler {

		private Baudrate m_baudrate;
		private Databits m_dataBits;
		private Parity m_parity;
		private Stopbits m_stopBits;
		private String m_portName;
		private boolean m_siLink2TransparentModeEnabled;
		private TransparentModeBaudrates m_transparentModeBaudrate;
		private TransparentModeDatabits m_transparentModeDataBits;
		private TransparentModeParity m_transparentModeParity;
		private String m_transparentModeReturnPattern;

		public ColaSerialSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// The base class reads the shared attributes first, then this class reads the serial
			// ones from the same tag.
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("portName") != null) {
				m_portName = attributes.getValue("portName");
			}
			if (attributes.getValue("baudRate") != null) {
				// Line settings are looked up by prefixing an underscore to the attribute text,
				// matching the writer that strips the first character; parity is looked up exactly
				// as written.
				m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
			}
			if (attributes.getValue("dataBits") != null) {
				m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
			}
			if (attributes.getValue("parity") != null) {
				m_parity = Parity.valueOf(attributes.getValue("parity"));
			}
			if (attributes.getValue("stopBits") != null) {
				m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
			}

			if (attributes.getValue("siLink2TransparentModeEnabled") != null) {
				m_siLink2TransparentModeEnabled = Boolean.parseBoolean(attributes.getValue("siLink2TransparentModeEnabled"));
			}
			if (attributes.getValue("transparentModeBaudrate") != null) {
				// The transparent mode baud rate maps the attribute text X to the constant _XBAUD.
				// These transparent mode values are only applied when
				// siLink2TransparentModeEnabled is true, and the writer outputs them only then.
				m_transparentModeBaudrate = TransparentModeBaudrates.valueOf("_" + attributes.getValue("transparentModeBaudrate") + "BAUD");
			}
			if (attributes.getValue("transparentModeDatabits") != null) {
				m_transparentModeDataBits = TransparentModeDatabits.valueOf("_" + attributes.getValue("transparentModeDatabits"));
			}
			if (attributes.getValue("transparentModeParity") != null) {
				m_transparentModeParity = TransparentModeParity.valueOf(attributes.getValue("transparentModeParity"));
			}
			if (attributes.getValue("transparentModeReturnPattern") != null) {
				m_transparentModeReturnPattern = attributes.getValue("transparentModeReturnPattern");
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The base class does not override endElement, so this call does nothing; settings are
			// built only when the closing name is this element's own.
			super.endElement(uri, localName, qName);
			if ("ColaSerialSettings".equals(localName)) {
				// The constructor takes port, line settings and dialect; the chained calls then
				// apply the collected values or the base-class defaults.
				ColaSerialSettings.Builder l_builder = new ColaSerialSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity, m_stopBits, getColaDialect())
				        .duplexMode(getDuplexMode())
				        .colaAddressingMode(getAddressingMode())
				        .connectTimeout(getConnectionTimeout())
				        .byteOrder(getByteOrder());

				if (getSiLinkWakeupEnabled() != null) {
					l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
				}

				if (m_siLink2TransparentModeEnabled) {
					l_builder.siLink2TransparentModeEnabled(m_siLink2TransparentModeEnabled)
					        .transparentModeBaudrate(m_transparentModeBaudrate)
					        .transparentModeDatabits(m_transparentModeDataBits)
					        .transparentModeParity(m_transparentModeParity)
					        .transparentModeReturnPattern(m_transparentModeReturnPattern);
				}

				// Storing into the content handler's field is the only way the result leaves this
				// handler, and a later transport element would overwrite it.
				getXMLContentHandler().m_settings = l_builder.build();
			}
		}
	}

	/**
	 * Same attribute handling as the Cola serial handler, minus dialect, duplex mode and
	 * transparent mode.
	 */
	private static class Cola2SerialSettingsHandler extends Cola2SettingsHandler {

		private Baudrate m_baudrate;
		private Databits m_dataBits;
		private Parity m_parity;
		private Stopbits m_stopBits;
		private String m_portName;

		public Cola2SerialSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("portName") != null) {
				m_portName = attributes.getValue("portName");
			}
			if (attributes.getValue("baudRate") != null) {
				m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
			}
			if (attributes.getValue("dataBits") != null) {
				m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
			}
			if (attributes.getValue("parity") != null) {
				m_parity = Parity.valueOf(attributes.getValue("parity"));
			}
			if (attributes.getValue("stopBits") != null) {
				m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("Cola2SerialSettings".equals(localName)) {
				// Client ID and timeout come from the Cola2 base, with its defaults when the XML
				// omitted them.
				Cola2SerialSettings.Builder l_builder = (Cola2SerialSettings.Builder) new Cola2SerialSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity, m_stopBits)
				        .colaAddressingMode(getAddressingMode())
				        .connectTimeout(getConnectionTimeout())
				        .clientID(getClientId())
				        .timeout(getTimeout())
				        .byteOrder(getByteOrder());

				if (getSiLinkWakeupEnabled() != null) {
					l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
				}

				getXMLContentHandler().m_settings = l_builder.build();
			}
		}
	}

	/**
	 * Serial line settings plus bus values; the four bus integers are primitive ints and so
	 * default to 0 when absent.
	 */
	private static class Cola2CSBSettingsHandler extends Cola2SettingsHandler {

		private Baudrate m_baudrate;
		private Databits m_dataBits;
		private Parity m_parity;
		private Stopbits m_stopBits;
		private String m_portName;
		private int m_payloadSize;
		private int m_busAddress;
		private int m_interByteTimeout;
		private int m_pollIntervall;

		public Cola2CSBSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("portName") != null) {
				m_portName = attributes.getValue("portName");
			}
			if (attributes.getValue("baudRate") != null) {
				m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
			}
			if (attributes.getValue("dataBits") != null) {
				m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
			}
			if (attributes.getValue("parity") != null) {
				m_parity = Parity.valueOf(attributes.getValue("parity"));
			}
			if (attributes.getValue("stopBits") != null) {
				m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
			}
			if (attributes.getValue("pollIntervall") != null) {
				m_pollIntervall = Integer.parseInt(attributes.getValue("pollIntervall"));
			}
			if (attributes.getValue("interByteTimeout") != null) {
				m_interByteTimeout = Integer.parseInt(attributes.getValue("interByteTimeout"));
			}
			if (attributes.getValue("busAddress") != null) {
				m_busAddress = Integer.parseInt(attributes.getValue("busAddress"));
			}
			if (attributes.getValue("payloadSize") != null) {
				m_payloadSize = Integer.parseInt(attributes.getValue("payloadSize"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("Cola2CSBSettings".equals(localName)) {
				// The bus address goes to the constructor. Poll interval, inter-byte timeout and
				// payload size are set after the shared Cola2 values, each 0 if the XML left it
				// out.
				Cola2CSBSettings.Builder l_builder = ((Cola2CSBSettings.Builder) new Cola2CSBSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity, m_stopBits, m_busAddress)
				        .colaAddressingMode(getAddressingMode())
				        .connectTimeout(getConnectionTimeout())
				        .clientID(getClientId())
				        .timeout(getTimeout())
				        .byteOrder(getByteOrder()))
				        .pollIntervall(m_pollIntervall)
				        .interByteTimeout(m_interByteTimeout)
				        .payloadSize(m_payloadSize);

				if (getSiLinkWakeupEnabled() != null) {
					l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
				}

				getXMLContentHandler().m_settings = l_builder.build();
			}
		}
	}

	private static class ColaTCPSettingsHandler extends ColaSettingsHandler {

		private String m_hostName = "127.0.0.1";
		private Integer m_port = 2112;

		public ColaTCPSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		public String getHostName() {
			return m_hostName;
		}

		public Integer getPort() {
			return m_port;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("hostName") != null) {
				m_hostName = attributes.getValue("hostName");
			}
			if (attributes.getValue("port") != null) {
				m_port = Integer.parseInt(attributes.getValue("port"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// The name check matters for ColaUDPSettingsHandler too, which reaches this method
			// through super; for a ColaUDPSettings element nothing is built here.
			if ("ColaTCPSettings".equals(localName)) {
				try {
					// InetAddress.getByName runs when the element closes and may involve a DNS
					// lookup for a host name, while a literal IP is taken as is. A name that
					// cannot be resolved becomes a SAXException that ends the parse.
					ColaTCPSettings.Builder l_builder = (ColaTCPSettings.Builder) new ColaTCPSettings.Builder(InetAddress.getByName(m_hostName), m_port, getColaDialect())
					        .duplexMode(getDuplexMode())
					        .byteOrder(getByteOrder())
					        .connectTimeout(getConnectionTimeout())
					        .colaAddressingMode(getAddressingMode());

					getXMLContentHandler().m_settings = l_builder.build();
				} catch (UnknownHostException e) {
					throw new SAXException("Invalid Hostname", e);
				}
			}
		}
	}

	private static class Cola2TCPSettingsHandler extends Cola2SettingsHandler {

		private String m_hostName = "127.0.0.1";
		private Integer m_port = 2112;

		public Cola2TCPSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		public String getHostName() {
			return m_hostName;
		}

		public Integer getPort() {
			return m_port;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("hostName") != null) {
				m_hostName = attributes.getValue("hostName");
			}
			if (attributes.getValue("port") != null) {
				m_port = Integer.parseInt(attributes.getValue("port"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("Cola2TCPSettings".equals(localName)) {
				try {
					// Resolution and failure work as in the Cola TCP handler; the Cola2 settings
					// add client ID and timeout.
					Cola2TCPSettings.Builder l_builder = (Cola2TCPSettings.Builder) new Cola2TCPSettings.Builder(InetAddress.getByName(getHostName()), getPort())
					        .byteOrder(getByteOrder())
					        .clientID(getClientId())
					        .timeout(getTimeout())
					        .connectTimeout(getConnectionTimeout())
					        .colaAddressingMode(getAddressingMode());

					getXMLContentHandler().m_settings = l_builder.build();
				} catch (UnknownHostException e) {
					throw new SAXException("Invalid Hostname", e);
				}
			}
		}
	}

	/**
	 * Inherits host and port parsing, with their defaults, from the TCP handler; each start tag
	 * passes through all three levels.
	 */
	private static class ColaUDPSettingsHandler extends ColaTCPSettingsHandler {

		/**
		 * Null means the builder keeps its own fragment size.
		 */
		private Integer m_fragmentSize = null;

		public ColaUDPSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("fragmentSize") != null) {
				m_fragmentSize = Integer.parseInt(attributes.getValue("fragmentSize"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("ColaUDPSettings".equals(localName)) {
				try {
					// Here the port is set through a builder method rather than the constructor.
					ColaUDPSettings.Builder l_builder = new ColaUDPSettings.Builder(InetAddress.getByName(getHostName()), getColaDialect())
					        .port(getPort())
					        .duplexMode(getDuplexMode())
					        .byteOrder(getByteOrder())
					        .colaAddressingMode(getAddressingMode());

					if (m_fragmentSize != null) {
						l_builder.fragmentSize(m_fragmentSize);
					}

					getXMLContentHandler().m_settings = l_builder.build();
				} catch (UnknownHostException e) {
					throw new SAXException("Invalid Hostname", e);
				}
			}
		}
	}

	private static class ColaUSBSettingsHandler extends ColaSettingsHandler {

		/**
		 * The device path defaults to the empty string. The four pipe options stay null unless
		 * present, and null ones are not passed to the builder, which then keeps its defaults.
		 */
		private String m_usbDevicePath = "";
		private Boolean m_usbInputPipeShortPacketTerminate = null;
		private Integer m_usbInputPipeTransferTimeout = null;
		private Boolean m_usbOutputPipeShortPacketTerminate = null;
		private Integer m_usbOutputPipeTransferTimeout = null;

		public ColaUSBSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);

		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("usbDevicePath") != null) {
				m_usbDevicePath = attributes.getValue("usbDevicePath");
			}

			if (attributes.getValue("usbInputPipeShortPacketTerminate") != null) {
				m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));
			}
			if (attributes.getValue("usbInputPipeTransferTimeout") != null) {
				m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));
			}
			if (attributes.getValue("usbOutputPipeShortPacketTerminate") != null) {
				m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));
			}
			if (attributes.getValue("usbOutputPipeTransferTimeout") != null) {
				m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("ColaUSBSettings".equals(localName)) {
				// Only the dialect goes to the constructor; everything else is set by chained
				// calls.
				ColaUSBSettings.Builder l_builder = new ColaUSBSettings.Builder(getColaDialect())
				        .colaAddressingMode(getAddressingMode())
				        .duplexMode(getDuplexMode())
				        .byteOrder(getByteOrder())
				        .connectTimeout(getConnectionTimeout())
				        .usbDevicePath(m_usbDevicePath);

				if (m_usbInputPipeShortPacketTerminate != null) {
					l_builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);
				}
				if (m_usbInputPipeTransferTimeout != null) {
					l_builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);
				}
				if (m_usbOutputPipeShortPacketTerminate != null) {
					l_builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);
				}
				if (m_usbOutputPipeTransferTimeout != null) {
					l_builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);
				}

				getXMLContentHandler().m_settings = l_builder.build();
			}
		}
	}

	private static class Cola2USBSettingsHandler extends Cola2SettingsHandler {

		/**
		 * Same defaults and null handling as the Cola USB handler.
		 */
		private String m_usbDevicePath = "";
		private Boolean m_usbInputPipeShortPacketTerminate = null;
		private Integer m_usbInputPipeTransferTimeout = null;
		private Boolean m_usbOutputPipeShortPacketTerminate = null;
		private Integer m_usbOutputPipeTransferTimeout = null;

		public Cola2USBSettingsHandler(XMLContentHandler contentHandler) {
			super(contentHandler);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (attributes.getValue("usbDevicePath") != null) {
				m_usbDevicePath = attributes.getValue("usbDevicePath");
			}
			if (attributes.getValue("usbInputPipeShortPacketTerminate") != null) {
				m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));
			}
			if (attributes.getValue("usbInputPipeTransferTimeout") != null) {
				m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));
			}
			if (attributes.getValue("usbOutputPipeShortPacketTerminate") != null) {
				m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));
			}
			if (attributes.getValue("usbOutputPipeTransferTimeout") != null) {
				m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			if ("Cola2USBSettings".equals(localName)) {
				// This builder takes no constructor argument; the shared Cola2 values come from
				// the base handler.
				Cola2USBSettings.Builder l_builder = new Cola2USBSettings.Builder()
				        .colaAddressingMode(getAddressingMode())
				        .clientID(getClientId())
				        .byteOrder(getByteOrder())
				        .timeout(getTimeout())
				        .connectTimeout(getConnectionTimeout())
				        .usbDevicePath(m_usbDevicePath);

				if (m_usbInputPipeShortPacketTerminate != null) {
					l_builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);
				}
				if (m_usbInputPipeTransferTimeout != null) {
					l_builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);
				}
				if (m_usbOutputPipeShortPacketTerminate != null) {
					l_builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);
				}
				if (m_usbOutputPipeTransferTimeout != null) {
					l_builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);
				}

				getXMLContentHandler().m_settings = l_builder.build();
			}
		}
	}

	/**
	 * Reads connection type, connection string and poll delay; an unknown connectionType spelling
	 * throws IllegalArgumentException from valueOf.
	 */
	private static class IOLinkSettingsHandler extends DefaultHandler {
		private final XMLContentHandler m_contentHandler;
		private ConnectionType m_connectionType;
		private String m_connectionString;
		/**
		 * Stays null when pollDelay is absent and is passed to the builder as null.
		 */
		private Integer m_pollDelay;

		public IOLinkSettingsHandler(XMLContentHandler contentHandler) {
			m_contentHandler = contentHandler;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (attributes.getValue("connectionType") != null) {
				m_connectionType = ConnectionType.valueOf(attributes.getValue("connectionType"));
			}
			if (attributes.getValue("connectionString") != null) {
				m_connectionString = attributes.getValue("connectionString");
			}
			if (attributes.getValue("pollDelay") != null) {
				m_pollDelay = Integer.parseInt(attributes.getValue("pollDelay"));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("IOLinkSettings".equals(localName)) {

				// An empty or missing connection string triggers a search for connections at parse
				// time, and the first one found is used. If none is found, the string stays as it
				// was, null or empty.
				if (m_connectionString == null || m_connectionString.equals("")) {
					List<ConnectionId> l_connectionIds = IoLinkConnectionFactory.findConnectionIds();
					if (l_connectionIds.size() > 0) {
						m_connectionString = l_connectionIds.get(0).getConnectionString();
					}
				}

				// connectionType is null here if the attribute was absent.
				IOLinkSettings.Builder l_builder = new IOLinkSettings.Builder(m_connectionType, m_connectionString);
				// Called even when the delay is null.
				l_builder.pollDelay(m_pollDelay);
				m_contentHandler.m_settings = l_builder.build();
			}
		}
	}

	private static class HiperfaceSettingsHandler extends DefaultHandler {
		private final XMLContentHandler m_contentHandler;
		/**
		 * NONE is the value when the element has no usbBaudRate attribute.
		 */
		private UsbBaudRate m_usbBaudRate = UsbBaudRate.NONE;

		public HiperfaceSettingsHandler(XMLContentHandler contentHandler) {
			m_contentHandler = contentHandler;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (attributes.getValue("usbBaudRate") != null) {
				// Any value starting with NONE maps to NONE, since the writer emits NONE whole.
				// Other values get back the underscore the writer stripped, so for example 9600
				// becomes a lookup of _9600.
				if (attributes.getValue("usbBaudRate").startsWith("NONE")) {
					m_usbBaudRate = UsbBaudRate.NONE;
				}
				else {
					m_usbBaudRate = UsbBaudRate.valueOf("_" + attributes.getValue("usbBaudRate"));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("HiperfaceSettings".equals(localName)) {
				// The baud rate is the only value this handler passes to the builder.
				HiperfaceSettings.Builder l_builder = new HiperfaceSettings.Builder();
				l_builder.baudRate(m_usbBaudRate);
				m_contentHandler.m_settings = l_builder.build();
			}
		}
	}
}
