/*
 * Reads and writes connection settings as XML. A SAX parse turns a ConnectionSettings document
 * into an XMLConfigurationSettings that holds a Settings object, an optional DescriptionProvider
 * and an optional TimeoutProvider; the connection methods then hand these to ConnectionFactory to
 * get an IConnection. Parsing runs through one XMLContentHandler, which is active only inside the
 * ConnectionSettings element and forwards events to a delegate chosen per element. Each delegate
 * collects attributes when its element starts and writes its result into the content handler's
 * shared fields when the element ends. Writing goes the other way: an instanceof dispatch appends
 * one element per settings type, using the attribute names the delegates read.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.iolink.communication.IoLinkConnectionFactory;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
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
 * This class creates IConnection objects based on XML-Files
 */
public class XMLConfigurationProvider {

  /**
   * This is a convenience method and semantically equivalent to
   * <code>settingsFromReader(new FileReader(file))</code>
   * 
   * @param file
   *          File which contains the XML representation of the configuration
   * @return Newly created XMLConfigurationSettings which holds the settings and a DeviceDescriptionProvider.
   * @throws IOException
   *           when the XML couldn't be read
   * @throws SAXException
   *           when the XML is invalid
   */
  public static XMLConfigurationSettings settingsFromFile(File file) throws IOException, SAXException {
    // The FileReader decodes with the platform default charset. parseXML closes the reader in its
    // finally block whether or not parsing succeeds, so a failed parse does not leave the file
    // open. The close below only repeats that on success, and closing a Reader that is already
    // closed has no effect.
    FileReader l_reader = new FileReader(file);
    XMLConfigurationSettings l_settings = settingsFromReader(l_reader);
    l_reader.close();
    return l_settings;
  }

  /**
   * This is a convenience method and semantically equivalent to
   * <code>settingsFromReader(new InputStreamReader(input))</code>
   * 
   * @param input
   *          InputStream which contains the XML representation of the config
   * @throws IOException
   *           when the XML couldn't be read
   * @throws SAXException
   *           when the XML is invalid
   * @return Newly created XMLConfigurationSettings which holds the settings and a DeviceDescriptionProvider.
   */
  public static XMLConfigurationSettings settingsFromInputStream(InputStream input) throws IOException, SAXException {
    // An InputStreamReader without a charset decodes with the platform default encoding, so
    // non-ASCII attribute text must be in that encoding. Because the parse closes this reader, the
    // caller's InputStream is closed along with it.
    InputStreamReader l_reader = new InputStreamReader(input);
    return settingsFromReader(l_reader);
  }

  /**
   * This is a convenience method and semantically equivalent to
   * <code>settingsFromReader(new StringReader(xml))</code>
   * 
   * @param xml
   *          The valid XML String
   * @throws IOException
   *           when the XML couldn't be read
   * @throws SAXException
   *           when the XML is invalid
   * @return Newly created XMLConfigurationSettings which holds the settings and a DeviceDescriptionProvider.
   */
  public static XMLConfigurationSettings settingsFromString(String xml) throws IOException, SAXException {
    // The parse closes this StringReader as well, but nothing outside it is released by that.
    StringReader l_reader = new StringReader(xml);
    return settingsFromReader(l_reader);
  }

  /**
   * This is a convenience method and semantically equivalent to
   * <code>connectionFromReader(new FileReader(file))</code>
   * 
   * @param file
   *          File which contains the XML representation of the config
   * @throws IOException
   *           when the XML couldn't be read or the device description
   *           couldn't be loaded
   * @throws SAXException
   *           when the XML is invalid
   * @return Newly created IConnection.
   */
  public static IConnection connectionFromFile(File file) throws IOException, SAXException {
    // As in settingsFromFile, the reader is already closed by parseXML when this returns. Closing
    // it again here has no effect.
    FileReader l_reader = new FileReader(file);
    IConnection l_connection = connectionFromReader(l_reader);
    l_reader.close();
    return l_connection;
  }

  /**
   * This is a convenience method and semantically equivalent to
   * <code>connectionFromReader(new InputStreamReader(input))</code>
   * 
   * @param input
   *          InputStream which contains the XML representation of the config
   * @throws IOException
   *           when the XML couldn't be read or the device description
   *           couldn't be loaded
   * @throws SAXException
   *           when the XML is invalid
   * @return Newly created IConnection.
   */
  public static IConnection connectionFromInputStram(InputStream input) throws IOException, SAXException {
    // The parse closes this reader and so also the InputStream the caller passed in.
    InputStreamReader l_reader = new InputStreamReader(input);
    return connectionFromReader(l_reader);
  }

  /**
   * Creates a new IConnection Object from a Reader
   * 
   * @param reader
   *          with the connection informations
   * @return Newly created IConnection.
   */
  private static IConnection connectionFromReader(Reader reader) throws SAXException, IOException {
    // Parsing runs first, so a malformed document fails with SAXException before ConnectionFactory
    // is involved.
    XMLConfigurationSettings l_settings = settingsFromReader(reader);
    // The description provider stays null in three cases: General has no DeviceDescription, the
    // path ends in none of .xml, .sdd or .jar, or building the provider threw. For example, a
    // document produced by settingsToString has an empty General element, so reading it back
    // through connectionFromFile always stops here with this IOException.
    if (l_settings.getDescriptionProvider() == null) {
      throw new IOException("No description provider specified");
    }
    // The factory is built around the description provider and receives the concrete Settings
    // subtype created by the last settings delegate. If no recognised settings element was closed
    // inside ConnectionSettings, that argument is null.
    IConnection l_connection = new ConnectionFactory(l_settings.getDescriptionProvider()).createConnection(l_settings
        .getConnectionSettings());
    // A timeout provider exists only when General held a Timeouts element. Otherwise
    // setTimeoutProvider is never called on the new connection.
    if (l_settings.getTimeoutProvider() != null) {
      l_connection.setTimeoutProvider(l_settings.getTimeoutProvider());
    }
    return l_connection;
  }

  /**
   * Creates a new Settings Object from a Reader
   */
  private static XMLConfigurationSettings settingsFromReader(Reader reader) throws IOException, SAXException {
    // Parsing and closing the reader both happen in parseXML, so every public reader-based path
    // ends with the reader closed.
    return parseXML(reader);
  }

  /**
   * parses an XML representation of connection settings
   */
  private static XMLConfigurationSettings parseXML(Reader reader) throws IOException, SAXException {
    try {
      // A new XMLReader and a new handler are made on each call, so one parse shares no state with
      // the next.
      XMLReader l_xmlReader = XMLReaderFactory.createXMLReader();
      // the configuration format needs no external entities or DTDs
      disableFeature(l_xmlReader, "http://xml.org/sax/features/external-general-entities");
      disableFeature(l_xmlReader, "http://xml.org/sax/features/external-parameter-entities");
      // This feature name belongs to Apache parsers. A parser that does not know it rejects the
      // call, and disableFeature then leaves that parser's own setting in place.
      disableFeature(l_xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
      // The handler gathers the settings and both providers in its fields while the parse runs, so
      // it must be fresh for each document.
      XMLContentHandler l_handler = new XMLContentHandler();
      l_xmlReader.setContentHandler(l_handler);
      InputSource l_inputSource = new InputSource(reader);
      // The parse drives every callback synchronously. When it returns, each delegate has already
      // written its result into l_handler.
      l_xmlReader.parse(l_inputSource);
      // Any of the three values copied below may be null. There is no settings object when no
      // recognised settings element closed, and no provider when DeviceDescription or Timeouts is
      // missing.
      XMLConfigurationSettings l_settings = new XMLConfigurationSettings();
      l_settings.setConnectionSettings(l_handler.getSettings());
      l_settings.setDescriptionProvider(l_handler.getDescriptionProvider());
      l_settings.setTimeoutProvider(l_handler.getTimeoutProvider());
      return l_settings;
    } catch (IOException ex) {
      throw ex;
    } finally {
      // we are the owner of the reader, we close it here
      try {
        // A failure while closing is dropped so that it cannot replace an exception already thrown
        // by the parse.
        reader.close();
      } catch (IOException ex) {
        // ignore
      }
    }
  }

  /**
   * Turns a SAX feature off where the parser allows it. SAXNotRecognizedException and
   * SAXNotSupportedException are both SAXExceptions, so an unknown or fixed feature is skipped
   * without error and parsing continues with the parser's own setting.
   */
  private static void disableFeature(XMLReader xmlReader, String feature) {
    try {
      xmlReader.setFeature(feature, false);
    } catch (SAXException ex) {
      // feature not supported by this parser
    }
  }

  /**
   * Creates a new XML representation of the current configuration and writes it
   * to an OutputStream
   * 
   * @param settings
   *          the current settings
   * @param outStream
   *          the target OutputStream
   */
  public static void settingsToOutputStream(XMLConfigurationSettings settings, OutputStream outStream) throws IOException {
    // getBytes encodes the text with the platform default charset. The stream is neither flushed
    // nor closed here, so the caller still owns it.
    String l_settings = settingsToString(settings);
    outStream.write(l_settings.getBytes());
  }

  /**
   * Creates a new XML representation of the current configuration
   * 
   * @param settings
   *          the current settings
   * @return the newly created XML representation as String
   */
  public static String settingsToString(XMLConfigurationSettings settings) {
    // Only the connection settings are written. The description provider and timeout provider held
    // by the argument are not serialised, so parsing the result back yields null for both.
    return settingsToString(settings.getConnectionSettings());
  }
  
  /**
   * @see #settingsToString(XMLConfigurationSettings)
   */
  public static String settingsToString(Settings settings) {
    // The document is built in memory as root, then General, then Settings, with no XML
    // declaration. The version attribute on the root is not checked by the parser.
    StringBuilder l_builder = new StringBuilder();
    l_builder.append("<ConnectionSettings version=\"1.0\">");
    // With a null path, writeGeneralSection emits an empty General element. No DeviceDescription
    // or Timeouts element is ever produced on this path.
    writeGeneralSection(null, null, l_builder);
    // The hub address is null here, so none of the type writers adds a hubAddress attribute to
    // output made by settingsToString.
    writeSettingsSection(settings, null, l_builder);
    l_builder.append("</ConnectionSettings>");
    return l_builder.toString();
  }

  /**
   * writes the "General" section to an XML document
   * 
   * @param sddPath
   *          the path to the sdd
   * @param isEncrypted
   *          true if sdd is encrypted
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeGeneralSection(String sddPath, Boolean isEncrypted, StringBuilder builder) {
    // General is emitted even when it is empty, so the output always keeps the root, General,
    // Settings shape.
    builder.append("<General>");
    if (sddPath != null) {
      // The path is written as given. When reading, GeneralSettingsHandler picks the provider type
      // from the path's suffix alone.
      builder.append("<DeviceDescription path=\"" + sddPath + "\"");
      // encrypted is written only for a non-null flag, and a Boolean prints as true or false. When
      // reading, a missing attribute counts as false.
      if (isEncrypted != null) {
        builder.append(" " + "encrypted=\"" + isEncrypted + "\"");
      }
      builder.append(" />");
    }
    builder.append("</General>");
  }

  /**
   * writes the "Settings" section to an XML document
   * 
   * @param settings
   *          the current Settings
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeSettingsSection(Settings settings, HubAddress hubAddress, StringBuilder builder) {
    // Dispatch goes on the runtime type, and ColaSettings is tested before Cola2Settings. A null
    // settings object, or one from none of the four families, leaves the Settings element empty,
    // and reading that back gives null settings.
    builder.append("<Settings>");
    if (settings instanceof ColaSettings) {
      writeColaSettings((ColaSettings) settings, hubAddress, builder);
    } else if (settings instanceof Cola2Settings) {
      writeCola2Settings((Cola2Settings) settings, hubAddress, builder);
    } else if (settings instanceof IOLinkSettings) {
      writeIOLinkSettings((IOLinkSettings) settings, hubAddress, builder);
    } else if (settings instanceof HiperfaceSettings) {
      writeHiperfaceSettings((HiperfaceSettings) settings, hubAddress, builder);
    }
    builder.append("</Settings>");
  }

  /**
   * writes the Settings for a Cola Connection to an XML document
   * 
   * @param settings
   *          the current Settings for a Cola Connection
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeColaSettings(ColaSettings settings, HubAddress hubAddress, StringBuilder builder) {
    // Each branch writes exactly the attribute names its matching handler reads. The shared Cola
    // attributes are read back with valueOf, so the toString of those enums must give the constant
    // name for a round trip to succeed.
    if (settings instanceof ColaSerialSettings) {
      builder.append("<ColaSerialSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
      builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
      if (hubAddress != null) {
        builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
      }
      // The connect timeout is written as a decimal number, and ColaSettingsHandler reads it back
      // with Integer.parseInt.
      builder.append(" connectionTimeout=\"" + ((ColaSerialSettings) settings).getConnectTimeout() + "\" ");
      builder.append(" siLinkWakeupEnabled=\"" + ((ColaSerialSettings) settings).isSILinkWakeupEnabled() + "\" ");
      builder.append(" portName=\"" + ((ColaSerialSettings) settings).getPortName() + "\" ");
      // substring(1) drops the first character of the constant's text, and the parser prepends "_"
      // before calling valueOf. For example, a constant printed as _N is written as N and looked
      // up again as _N. Parity gets no prefix on either side and is written whole.
      builder.append(" dataBits=\"" + ((ColaSerialSettings) settings).getDatabits().toString().substring(1) + "\" ");
      builder.append(" baudRate=\"" + ((ColaSerialSettings) settings).getBaudrate().toString().substring(1) + "\" ");
      builder.append(" parity=\"" + ((ColaSerialSettings) settings).getParity().toString() + "\" ");
      builder.append(" stopBits=\"" + ((ColaSerialSettings) settings).getStopbits().toString().substring(1) + "\" ");
      builder.append(" siLink2TransparentModeEnabled=\"" + ((ColaSerialSettings) settings).isSILink2TransparentModeEnabled() + "\" ");
      // The parser uses the transparent mode values only when the mode is enabled, so they are
      // written only then; the baud rate as its plain number, which the parser turns into _XBAUD.
      if (((ColaSerialSettings) settings).isSILink2TransparentModeEnabled()) {
        builder.append(" transparentModeBaudrate=\"" + ((ColaSerialSettings) settings).getTransparentModeBaudrate().getBaudrate() + "\" ");
        builder.append(" transparentModeDatabits=\"" + ((ColaSerialSettings) settings).getTranparentModeDatabits().toString().substring(1) + "\" ");
        builder.append(" transparentModeParity=\"" + ((ColaSerialSettings) settings).getTransparentModeParity().toString() + "\" ");
        builder.append(" transparentModeReturnPattern=\"" + ((ColaSerialSettings) settings).getTransparentModeReturnPattern() + "\" ");
      }
      builder.append(" />");
    } else if (settings instanceof ColaTCPSettings) {
      builder.append("<ColaTCPSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
      builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
      if (hubAddress != null) {
        builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
      }
      builder.append(" connectionTimeout=\"" + ((ColaTCPSettings) settings).getConnectTimeout() + "\" ");
      // getHostAddress writes the numeric address, so a host name in the original XML comes back
      // as the text of its resolved IP address after a write and a read.
      builder.append(" hostName=\"" + ((ColaTCPSettings) settings).getIpAddress().getHostAddress() + "\" ");
      builder.append(" port=\"" + ((ColaTCPSettings) settings).getPort() + "\" ");
      builder.append(" />");
    } else if (settings instanceof ColaUDPSettings) {
      builder.append("<ColaUDPSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
      builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
      if (hubAddress != null) {
        builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
      }
      // Unlike the other Cola types, UDP writes no connectionTimeout. Its handler passes no
      // connect timeout to its builder either.
      builder.append(" hostName=\"" + ((ColaUDPSettings) settings).getIpAddress().getHostAddress() + "\" ");
      builder.append(" port=\"" + ((ColaUDPSettings) settings).getPort() + "\" ");
      // On reading, fragmentSize is optional: when the attribute is absent, the UDP builder's
      // fragmentSize method is not called.
      builder.append(" fragmentSize=\"" + ((ColaUDPSettings) settings).getFragmentSize() + "\" ");
      builder.append(" />");
    } else if (settings instanceof ColaUSBSettings) {
      builder.append("<ColaUSBSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" serializationDialect=\"" + settings.getColaDialect().toString() + "\" ");
      builder.append(" duplexMode=\"" + settings.getDuplexMode().toString() + "\" ");
      if (hubAddress != null) {
        builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
      }
      builder.append(" connectionTimeout=\"" + ((ColaUSBSettings) settings).getConnectTimeout() + "\" ");
      // The USB device path is written as given. The handler defaults it to an empty string when
      // the attribute is missing.
      builder.append(" usbDevicePath=\"" + ((ColaUSBSettings) settings).getUSBDevicePath() + "\" ");
      // The pipe timeouts and short-packet flags are written out. The handlers apply each one only
      // when its attribute is present, so written values replace the builder's own values on read.
      builder
          .append(" usbInputPipeTransferTimeout=\"" + ((ColaUSBSettings) settings).getUSBInputPipeTransferTimeout() + "\" ");
      builder.append(" usbOutputPipeTransferTimeout=\"" + ((ColaUSBSettings) settings).getUSBOutputPipeTransferTimeout() + "\" ");
      builder.append(" usbInputPipeShortPacketTerminate=\""
          + ((ColaUSBSettings) settings).isUSBInputPipeShortPacketTerminate() + "\" ");
      builder.append(" usbOutputPipeShortPacketTerminate=\""
          + ((ColaUSBSettings) settings).isUSBOutputPipeShortPacketTerminate() + "\" ");
      builder.append(" />");
    }
  }

  /**
   * writes the Settings for a Cola2 Connection to an XML document
   * 
   * @param settings
   *          the current Settings for a Cola2 Connection
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeCola2Settings(Cola2Settings settings, HubAddress hubAddress, StringBuilder builder) {
    // The Cola2 elements carry clientID and timeout in place of serializationDialect and
    // duplexMode. These are the extra names Cola2SettingsHandler reads. Closing with "/>" and no
    // leading space is equivalent in XML.
    if (settings instanceof Cola2SerialSettings) {
      builder.append("<Cola2SerialSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" clientID=\"" + settings.getClientID() + "\" ");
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
    } else if (settings instanceof Cola2CSBSettings) {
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
      // The pollIntervall spelling must match the parser's attribute name character for character.
      // The four CSB integers are read with parseInt and become 0 when absent.
      builder.append(" pollIntervall=\"" + ((Cola2CSBSettings) settings).getPollIntervall() + "\" ");
      builder.append(" busAddress=\"" + ((Cola2CSBSettings) settings).getBusAddress() + "\" ");
      builder.append(" interByteTimeout=\"" + ((Cola2CSBSettings) settings).getInterByteTimeout() + "\" ");
      // The value from getMTU travels under the attribute name payloadSize and is handed back to
      // the builder's payloadSize method when read.
      builder.append(" payloadSize=\"" + ((Cola2CSBSettings) settings).getMTU() + "\" ");
      builder.append("/>");
    } else if (settings instanceof Cola2TCPSettings) {
      builder.append("<Cola2TCPSettings");
      builder.append(" addressingMode=\"" + settings.getColaAddressingMode().toString() + "\" ");
      builder.append(" byteOrder=\"" + settings.getByteOrder().toString() + "\" ");
      builder.append(" clientID=\"" + settings.getClientID() + "\" ");
      builder.append(" timeout=\"" + settings.getTimeout() + "\" ");
      if (hubAddress != null) {
        builder.append(" hubAddress=\"" + hubAddress.serialize() + "\" ");
      }
      builder.append(" connectionTimeout=\"" + ((Cola2TCPSettings) settings).getConnectTimeout() + "\" ");
      builder.append(" hostName=\"" + ((Cola2TCPSettings) settings).getIpAddress().getHostAddress() + "\" ");
      builder.append(" port=\"" + ((Cola2TCPSettings) settings).getPort() + "\" ");
      builder.append("/>");
    } else if (settings instanceof Cola2USBSettings) {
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
      builder
          .append(" usbInputPipeTransferTimeout=\"" + ((Cola2USBSettings) settings).getUSBInputPipeTransferTimeout() + "\" ");
      builder.append(" usbOutputPipeTransferTimeout=\""
          + ((Cola2USBSettings) settings).getUSBOutputPipeTransferTimeout() + "\" ");
      builder.append(" usbInputPipeShortPacketTerminate=\""
          + ((Cola2USBSettings) settings).isUSBInputPipeShortPacketTerminate() + "\" ");
      builder.append(" usbOutputPipeShortPacketTerminate=\""
          + ((Cola2USBSettings) settings).isUSBOutputPipeShortPacketTerminate() + "\" ");
      builder.append("/>");
    }
  }

  /**
   * writes the Settings for a IOLink Connection to an XML document
   * 
   * @param settings
   *          the current Settings for a IOLink Connection
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeIOLinkSettings(IOLinkSettings settings, HubAddress hubAddress, StringBuilder builder) {

    // connectionType is read back with ConnectionType.valueOf. If connectionString is empty, the
    // handler falls back to the first connection discovered while parsing.
    builder.append("<IOLinkSettings");
    builder.append(" connectionType=\"" + settings.getConnectionID().getConnectionType().toString() + "\" ");
    builder.append(" connectionString=\"" + settings.getConnectionID().getConnectionString() + "\" ");
    builder.append(" pollDelay=\"" + settings.getPollDelay() + "\" ");
    builder.append("/>");

  }

  /**
   * Write the Settings for a Hiperface Connection to an XML document
   * 
   * @param settings
   *          the current Settings for a Hiperface Connection
   * @param builder
   *          the target StringBuilder for the XML document
   */
  private static void writeHiperfaceSettings(HiperfaceSettings settings, HubAddress hubAddress, StringBuilder builder) {

    builder.append("<HiperfaceSettings");
    // NONE is written whole, and every other rate drops its first character. The parser maps any
    // text beginning with NONE back to NONE and prefixes "_" to everything else. For example, a
    // rate printed as _X is written as X and read as _X.
    if (settings.getBaudRate() == UsbBaudRate.NONE) {
      builder.append(" usbBaudRate=\"" + settings.getBaudRate().toString() + "\" ");
    } else {
      builder.append(" usbBaudRate=\"" + settings.getBaudRate().toString().substring(1) + "\" ");
    }
    builder.append(" />");
  }

  /**
   * converts an XML document to Settings objects
   */
  private static class XMLContentHandler extends DefaultHandler {

    /**
     * Holds the delegate for the most recent recognised element. Only General clears it when it
     * ends, so a settings delegate keeps receiving later unrecognised events until another
     * recognised element replaces it.
     */
    private DefaultHandler m_delegate = null;
    /**
     * These result fields are written directly by the delegates, which are nested in the same
     * outer class. parseXML reads them through the getters after the parse. A later settings
     * element overwrites an earlier one.
     */
    protected Settings m_settings;
    protected TimeoutProvider m_timeoutProvider;
    protected DescriptionProvider m_descriptionProvider;
    /**
     * This is true only between the start and the end of ConnectionSettings, and events outside
     * that range are ignored. A root element with any other name therefore yields null for all
     * three results.
     */
    private boolean m_enabled = false;

    public XMLContentHandler() {
      super();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      // ConnectionSettings matches none of the names below, so its own start event reaches no
      // delegate.
      if ("ConnectionSettings".equals(localName)) {
        m_enabled = true;
      }
      if (!m_enabled) {
        return;
      }
      // Local names are matched exactly and case-sensitively. Each occurrence creates a new
      // delegate, so a second settings element starts from fresh defaults instead of the earlier
      // values.
      if ("ColaSerialSettings".equals(localName)) {
        m_delegate = new ColaSerialSettingsHandler(this);
      } else if ("Cola2SerialSettings".equals(localName)) {
        m_delegate = new Cola2SerialSettingsHandler(this);
      } else if ("Cola2CSBSettings".equals(localName)) {
        m_delegate = new Cola2CSBSettingsHandler(this);
      } else if ("ColaTCPSettings".equals(localName)) {
        m_delegate = new ColaTCPSettingsHandler(this);
      } else if ("Cola2TCPSettings".equals(localName)) {
        m_delegate = new Cola2TCPSettingsHandler(this);
      } else if ("ColaUDPSettings".equals(localName)) {
        m_delegate = new ColaUDPSettingsHandler(this);
      } else if ("ColaUSBSettings".equals(localName)) {
        m_delegate = new ColaUSBSettingsHandler(this);
      } else if ("Cola2USBSettings".equals(localName)) {
        m_delegate = new Cola2USBSettingsHandler(this);
      } else if ("IOLinkSettings".equals(localName)) {
        m_delegate = new IOLinkSettingsHandler(this);
      } else if ("HiperfaceSettings".equals(localName)) {
        m_delegate = new HiperfaceSettingsHandler(this);
      } else if ("General".equals(localName)) {
        m_delegate = new GeneralSettingsHandler(this);
      }
      // The recognised element's own start event is forwarded so the delegate can read its
      // attributes. While a delegate stays set, the starts of nested elements are forwarded too;
      // this is how DeviceDescription and Timeouts inside General reach GeneralSettingsHandler.
      if (m_delegate != null) {
        m_delegate.startElement(uri, localName, qName, atts);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // The end of the root switches the handler off before the check below, so that end event is
      // never forwarded.
      if ("ConnectionSettings".equals(localName)) {
        m_enabled = false;
      }
      if (!m_enabled) {
        return;
      }
      // Each delegate builds its result only on its own end tag, so forwarding other end events,
      // such as the end of Settings, changes nothing.
      if (m_delegate != null) {
        m_delegate.endElement(uri, localName, qName);
      }
      // After General the delegate is cleared, and the next recognised element sets a new one.
      // Settings delegates stay set until they are replaced.
      if (localName.equals("General")) {
        m_delegate = null;
      }
    }

    
    /**
     * Returns null when no recognised settings element closed inside ConnectionSettings.
     */
    public Settings getSettings() {
      return m_settings;
    }
    
    public DescriptionProvider getDescriptionProvider() {
      return m_descriptionProvider;
    }
    
    public TimeoutProvider getTimeoutProvider() {
      return m_timeoutProvider;
    }
  };

  /**
   * Collects DeviceDescription and Timeouts from inside General and builds the two providers only
   * when General ends, writing them straight into the content handler. The timeout fields stay
   * readable later by the anonymous provider it creates.
   */
  static class GeneralSettingsHandler extends DefaultHandler {
    private XMLContentHandler m_contentHandler;
    private String m_sddPath;
    /**
     * A boxed flag that starts as false, so the CID provider receives a definite value even when
     * no encrypted attribute appears.
     */
    private Boolean m_encrypted = false;
    /**
     * Each timeout starts at 2000, and a Timeouts element resets every one of them. They only
     * reach a provider when a Timeouts element sets m_hasTimeout.
     */
    Integer m_readVariableTimeout = 2000;
    Integer m_writeVariableTimeout = 2000;
    Integer m_asynchronousPollingTimeout = 2000;
    Integer m_eventStateTimeout = 2000;
    Integer m_methodResponseTimeout = 2000;
    Integer m_methodExecutionTimeout = 2000;
    Integer m_terminateMethodTimeout = 2000;
    /**
     * Set by the mere presence of a Timeouts element. A Timeouts element with no attributes still
     * yields a provider that returns 2000 for every kind of timeout.
     */
    private boolean m_hasTimeout = false;

    public GeneralSettingsHandler(XMLContentHandler xmlContentHandler) {
      m_contentHandler = xmlContentHandler;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if ("DeviceDescription".equals(localName)) {
        m_sddPath = attributes.getValue("path");
        // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text, such as
        // "yes" or "1", gives false.
        m_encrypted = attributes.getValue("encrypted") != null ? Boolean.parseBoolean(attributes.getValue("encrypted")) : false;
      } else if ("Timeouts".equals(localName)) {
        m_hasTimeout = true;
        // A missing attribute passes null to Integer.parseInt, which throws NumberFormatException,
        // so the 2000 default applies. The same happens for text such as "2s". Negative numbers
        // are accepted as they are.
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
      // The providers are built once, after every child of General has been seen, so the order of
      // DeviceDescription and Timeouts inside General does not matter.
      if ("General".equals(localName)) {
        try {
          // Any exception while building the provider is discarded and the provider stays null.
          // That failure appears later only as "No description provider specified" in
          // connectionFromReader, while the settingsFrom methods just return a null provider.
          if (m_sddPath != null) {
            // The suffix test is case-sensitive. For example, "dev.XML" matches no branch, so no
            // provider is built. The path becomes a File URL resolved against the working
            // directory when it is relative.
            if (m_sddPath.endsWith(".xml")) {
              m_contentHandler.m_descriptionProvider = new CIDDescriptionProvider(new File(m_sddPath).toURI().toURL(), m_encrypted);
            } else if (m_sddPath.endsWith(".sdd") || m_sddPath.endsWith(".jar")) {
              m_contentHandler.m_descriptionProvider = new SDDDescriptionProvider(new File(m_sddPath).toURI().toURL());
            }
          }
        } catch (Exception ex) {
        }
        try {
          // Without a Timeouts element the field is set to null explicitly, and
          // connectionFromReader then skips setTimeoutProvider.
          if (!m_hasTimeout) {
            m_contentHandler.m_timeoutProvider = null;
          } else {
            // The anonymous provider reads the handler's fields each time it is called and ignores
            // the device, names, arguments and passed default. With readVariableTimeout="500",
            // every variable read gets 500, and a timeout missing from the element gives 2000
            // whatever defaultTimeout is.
            m_contentHandler.m_timeoutProvider = new TimeoutProvider() {
              @Override
              public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) {
                return m_asynchronousPollingTimeout;
              }

              @Override
              public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
                return m_methodExecutionTimeout;
              }

              @Override
              public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
                return m_methodResponseTimeout;
              }

              @Override
              public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
                return m_readVariableTimeout;
              }

              @Override
              public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) {
                return m_eventStateTimeout;
              }

              @Override
              public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) {
                return m_terminateMethodTimeout;
              }

              // This overload returns the same configured execution timeout, so a timeout declared
              // by the method does not change the result.
              @Override
              public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout, int declaredTimeout) {
                return m_methodExecutionTimeout;
              }

              @Override
              public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode value, int defaultTimeout) {
                return m_writeVariableTimeout;
              }
              
            };
          }
        } catch (Exception ex) {
          
        }
      }
    }

    /**
     * Returns the parsed number, or the default for null, non-numeric or out-of-range text. For
     * example, "3000000000" exceeds the int range, so it yields 2000 here. A leading plus sign is
     * accepted.
     */
    private Integer parseInt(String snumber, Integer defaultValue) {
      try {
        return Integer.parseInt(snumber);
      }
      catch (NumberFormatException e) {
        return defaultValue;
      }
    }
  }
  
  /**
   * The base handler for the four Cola types, reading the attributes they share. Subclasses call
   * super.startElement first and then read their own attributes. They read the shared values
   * through the getters when their end tag arrives. The end event falls through to DefaultHandler,
   * which does nothing.
   */
  private static class ColaSettingsHandler extends DefaultHandler {
    
    private final XMLContentHandler m_contentHandler;
    /**
     * These defaults apply when an attribute is missing: a connect timeout of 1000, big-endian
     * byte order, by-index addressing, the COLA_B dialect, wake-up off and full duplex.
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
     * Each attribute is applied only when present. Malformed text makes Integer.parseInt or
     * valueOf throw an unchecked exception, which is not turned into a SAXException here.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (attributes.getValue("connectionTimeout") != null)
        m_connectionTimeout = Integer.parseInt(attributes.getValue("connectionTimeout"));
      if (attributes.getValue("addressingMode") != null)
        m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));
      if (attributes.getValue("duplexMode") != null)
        m_duplexMode = DuplexMode.valueOf(attributes.getValue("duplexMode"));
      if (attributes.getValue("byteOrder") != null)
        m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));
      if (attributes.getValue("serializationDialect") != null)
        m_colaDialect = ColaDialect.valueOf(attributes.getValue("serializationDialect"));
      if (attributes.getValue("siLinkWakeupEnabled") != null)
        m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
    }
  }
  
  /**
   * Shares the Cola2 attributes for the serial, CSB, TCP and USB variants. It has no dialect or
   * duplex mode, but adds clientID, which defaults to "default", and timeout, which defaults to 1.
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

    /**
     * Works the same way as the Cola base: a present attribute replaces its default, and an
     * invalid number or enum name throws an unchecked exception.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (attributes.getValue("connectionTimeout") != null)
        m_connectionTimeout = Integer.parseInt(attributes.getValue("connectionTimeout"));
      if (attributes.getValue("addressingMode") != null)
        m_addressingMode = ColaAddressingMode.valueOf(attributes.getValue("addressingMode"));
      if (attributes.getValue("byteOrder") != null)
        m_byteOrder = ByteOrder.valueOf(attributes.getValue("byteOrder"));
      if (attributes.getValue("clientID") != null)
        m_clientId = attributes.getValue("clientID");
      if (attributes.getValue("timeout") != null)
        m_timeout = Integer.parseInt(attributes.getValue("timeout"));
      if (attributes.getValue("siLinkWakeupEnabled") != null)
        m_siLinkWakeupEnabled = Boolean.parseBoolean(attributes.getValue("siLinkWakeupEnabled"));
    }
  }
  
  /**
   * The serial fields stay null until their attributes appear, and a null value is passed to the
   * Builder constructor unchanged. The transparent-mode fields likewise stay null when absent.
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
      // Calling super first reads the shared Cola attributes from the same element before the
      // serial ones.
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("portName") != null)
        m_portName = attributes.getValue("portName");
      if (attributes.getValue("baudRate") != null)
        m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
      if (attributes.getValue("dataBits") != null)
        m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
      if (attributes.getValue("parity") != null)
        m_parity = Parity.valueOf(attributes.getValue("parity"));
      if (attributes.getValue("stopBits") != null)
        m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
      if (attributes.getValue("siLink2TransparentModeEnabled") != null)
        m_siLink2TransparentModeEnabled = Boolean.parseBoolean(attributes.getValue("siLink2TransparentModeEnabled"));
      // The transparent mode baud rate maps the attribute text X to the constant _XBAUD. These
      // transparent mode values are only applied when siLink2TransparentModeEnabled is true.
      if (attributes.getValue("transparentModeBaudrate") != null)
        m_transparentModeBaudrate = TransparentModeBaudrates.valueOf("_" + attributes.getValue("transparentModeBaudrate") + "BAUD");
      if (attributes.getValue("transparentModeDatabits") != null)
        m_transparentModeDataBits = TransparentModeDatabits.valueOf("_" + attributes.getValue("transparentModeDatabits"));
      if (attributes.getValue("transparentModeParity") != null)
        m_transparentModeParity = TransparentModeParity.valueOf(attributes.getValue("transparentModeParity"));
      if (attributes.getValue("transparentModeReturnPattern") != null)
        m_transparentModeReturnPattern = attributes.getValue("transparentModeReturnPattern");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      // super.endElement is the no-op from DefaultHandler. The settings are built only on this
      // handler's own end tag, after every attribute has been collected.
      super.endElement(uri, localName, qName);
      if ("ColaSerialSettings".equals(localName)) {
        ColaSerialSettings.Builder l_builder =
            new ColaSerialSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity, m_stopBits, getColaDialect())
                .duplexMode(getDuplexMode()).colaAddressingMode(getAddressingMode())
                .connectTimeout(getConnectionTimeout()).byteOrder(getByteOrder());
        if (getSiLinkWakeupEnabled() != null)
          l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
        // Only true is ever passed to siLink2TransparentModeEnabled, because false skips the whole
        // chain, including the transparent values that were parsed.
        if (m_siLink2TransparentModeEnabled)
          l_builder.siLink2TransparentModeEnabled(m_siLink2TransparentModeEnabled)
              .transparentModeBaudrate(m_transparentModeBaudrate)
              .transparentModeDatabits(m_transparentModeDataBits)
              .transparentModeParity(m_transparentModeParity)
              .transparentModeReturnPattern(m_transparentModeReturnPattern);
        // This replaces whatever settings an earlier element had stored in the shared result.
        getXMLContentHandler().m_settings = l_builder.build();
      }
    }
  }
  
  /**
   * Reads the same serial attributes as the Cola serial handler but has no dialect, duplex mode or
   * transparent mode. The Cola2 base supplies the client ID and timeout.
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
      if (attributes.getValue("portName") != null)
        m_portName = attributes.getValue("portName");
      if (attributes.getValue("baudRate") != null)
        m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
      if (attributes.getValue("dataBits") != null)
        m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
      if (attributes.getValue("parity") != null)
        m_parity = Parity.valueOf(attributes.getValue("parity"));
      if (attributes.getValue("stopBits") != null)
        m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("Cola2SerialSettings".equals(localName)) {
        Cola2SerialSettings.Builder l_builder =
            new Cola2SerialSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity, m_stopBits)
                .colaAddressingMode(getAddressingMode()).connectTimeout(getConnectionTimeout())
                .clientID(getClientId()).timeout(getTimeout()).byteOrder(getByteOrder());
        if (getSiLinkWakeupEnabled() != null)
          l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
        getXMLContentHandler().m_settings = l_builder.build();
      }
    }
  }
  
  /**
   * The int fields for payload size, bus address, inter-byte timeout and poll interval default to
   * 0 when their attributes are absent. The bus address goes into the Builder constructor, and the
   * rest go through chained calls.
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
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("portName") != null)
        m_portName = attributes.getValue("portName");
      if (attributes.getValue("baudRate") != null)
        m_baudrate = Baudrate.valueOf("_" + attributes.getValue("baudRate"));
      if (attributes.getValue("dataBits") != null)
        m_dataBits = Databits.valueOf("_" + attributes.getValue("dataBits"));
      if (attributes.getValue("parity") != null)
        m_parity = Parity.valueOf(attributes.getValue("parity"));
      if (attributes.getValue("stopBits") != null)
        m_stopBits = Stopbits.valueOf("_" + attributes.getValue("stopBits"));
      if (attributes.getValue("pollIntervall") != null)
        m_pollIntervall = Integer.parseInt(attributes.getValue("pollIntervall"));
      if (attributes.getValue("interByteTimeout") != null)
        m_interByteTimeout = Integer.parseInt(attributes.getValue("interByteTimeout"));
      if (attributes.getValue("busAddress") != null)
        m_busAddress = Integer.parseInt(attributes.getValue("busAddress"));
      if (attributes.getValue("payloadSize") != null)
        m_payloadSize = Integer.parseInt(attributes.getValue("payloadSize"));
    }

    /**
     * The Builder is created only at the CSB end tag, so attribute values collected from every
     * forwarded start event are in place by then.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("Cola2CSBSettings".equals(localName)) {
        Cola2CSBSettings.Builder l_builder =
            new Cola2CSBSettings.Builder(m_portName, m_baudrate, m_dataBits, m_parity,
                m_stopBits, m_busAddress).colaAddressingMode(getAddressingMode())
                .connectTimeout(getConnectionTimeout()).clientID(getClientId()).timeout(getTimeout()).byteOrder(getByteOrder())
                .pollIntervall(m_pollIntervall).interByteTimeout(m_interByteTimeout).payloadSize(m_payloadSize);
        if (getSiLinkWakeupEnabled() != null)
          l_builder.siLinkWakeupEnabled(getSiLinkWakeupEnabled());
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
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("hostName") != null)
        m_hostName = attributes.getValue("hostName");
      if (attributes.getValue("port") != null)
        m_port = Integer.parseInt(attributes.getValue("port"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("ColaTCPSettings".equals(localName)) {
        try {
          // InetAddress.getByName parses a literal IP directly but may perform a name lookup for a
          // host name while the parse is running. A failed lookup becomes a SAXException with the
          // cause attached.
          ColaTCPSettings.Builder l_builder =
              new ColaTCPSettings.Builder(InetAddress.getByName(m_hostName), m_port, getColaDialect())
                  .duplexMode(getDuplexMode()).byteOrder(getByteOrder()).connectTimeout(getConnectionTimeout())
                  .colaAddressingMode(getAddressingMode());
          getXMLContentHandler().m_settings = l_builder.build();
        } catch (UnknownHostException e) {
          throw new SAXException("Invalid Hostname", e);
        }
      }
    }
  }
  
  /**
   * The Cola2 TCP variant uses the same host and port defaults. It reads clientID and timeout from
   * the Cola2 base instead of dialect and duplex mode.
   */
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
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("hostName") != null)
        m_hostName = attributes.getValue("hostName");
      if (attributes.getValue("port") != null)
        m_port = Integer.parseInt(attributes.getValue("port"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("Cola2TCPSettings".equals(localName)) {
        try {
          // The host is resolved here at the end tag; an unknown name becomes a SAXException, as
          // in the Cola TCP handler.
          Cola2TCPSettings.Builder l_builder =
              new Cola2TCPSettings.Builder(InetAddress.getByName(getHostName()), getPort()).byteOrder(getByteOrder())
                  .clientID(getClientId()).timeout(getTimeout()).connectTimeout(getConnectionTimeout())
                  .colaAddressingMode(getAddressingMode());
          getXMLContentHandler().m_settings = l_builder.build();
        } catch (UnknownHostException e) {
          throw new SAXException("Invalid Hostname", e);
        }
      }
    }
  }
  
  /**
   * Extends the TCP handler to reuse its host and port parsing and their defaults. Its
   * super.endElement runs the TCP check, which does not match "ColaUDPSettings", so no TCP
   * settings are built for a UDP element.
   */
  private static class ColaUDPSettingsHandler extends ColaTCPSettingsHandler {
    
    
    /**
     * Null means the attribute was absent, and then the builder's fragmentSize method is not
     * called.
     */
    private Integer m_fragmentSize = null;

    public ColaUDPSettingsHandler(XMLContentHandler contentHandler) {
      super(contentHandler);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("fragmentSize") != null)
        m_fragmentSize = Integer.parseInt(attributes.getValue("fragmentSize"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("ColaUDPSettings".equals(localName)) {
        try {
          // The port goes through a chained call rather than the constructor. No connect timeout
          // is passed for UDP.
          ColaUDPSettings.Builder l_builder =
              new ColaUDPSettings.Builder(InetAddress.getByName(getHostName()), getColaDialect())
                  .port(getPort()).duplexMode(getDuplexMode()).byteOrder(getByteOrder())
                  .colaAddressingMode(getAddressingMode());
          if (m_fragmentSize != null)
            l_builder.fragmentSize(m_fragmentSize);
          getXMLContentHandler().m_settings = l_builder.build();
        } catch (UnknownHostException e) {
          throw new SAXException("Invalid Hostname", e);
        }
      }
    }
  }

  /**
   * The device path defaults to an empty string. The four pipe overrides stay null until their
   * attributes appear, so the builder keeps its own values for any that are missing.
   */
  private static class ColaUSBSettingsHandler extends ColaSettingsHandler {
    
    private String m_usbDevicePath = "";
    private Boolean m_usbInputPipeShortPacketTerminate = null;
    private Integer m_usbInputPipeTransferTimeout = null;
    private Boolean m_usbOutputPipeShortPacketTerminate = null;
    private Integer m_usbOutputPipeTransferTimeout = null;

    public ColaUSBSettingsHandler(XMLContentHandler contentHandler) {
      super(contentHandler);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("usbDevicePath") != null)
        m_usbDevicePath = attributes.getValue("usbDevicePath");
      if (attributes.getValue("usbInputPipeShortPacketTerminate") != null)
        m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));
      if (attributes.getValue("usbInputPipeTransferTimeout") != null)
        m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));
      if (attributes.getValue("usbOutputPipeShortPacketTerminate") != null)
        m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));
      if (attributes.getValue("usbOutputPipeTransferTimeout") != null)
        m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("ColaUSBSettings".equals(localName)) {
        // The dialect goes into the constructor. The optional USB values below are applied only
        // when non-null, which keeps the builder's values for absent attributes.
        ColaUSBSettings.Builder l_builder =
            new ColaUSBSettings.Builder(getColaDialect()).colaAddressingMode(getAddressingMode())
                .duplexMode(getDuplexMode()).byteOrder(getByteOrder()).connectTimeout(getConnectionTimeout())
                .usbDevicePath(m_usbDevicePath);
        if (m_usbInputPipeShortPacketTerminate != null)
          l_builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);
        if (m_usbInputPipeTransferTimeout != null)
          l_builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);
        if (m_usbOutputPipeShortPacketTerminate != null)
          l_builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);
        if (m_usbOutputPipeTransferTimeout != null)
          l_builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);
        getXMLContentHandler().m_settings = l_builder.build();
      }
    }
  }
  
  /**
   * Mirrors the Cola USB handler for Cola2. It has no dialect and adds the client ID and timeout
   * from the Cola2 base.
   */
  private static class Cola2USBSettingsHandler extends Cola2SettingsHandler {
    
    private String m_usbDevicePath = "";
    private Boolean m_usbInputPipeShortPacketTerminate = null;
    private Integer m_usbInputPipeTransferTimeout = null;
    private Boolean m_usbOutputPipeShortPacketTerminate = null;
    private Integer m_usbOutputPipeTransferTimeout = null;

    public Cola2USBSettingsHandler(XMLContentHandler contentHandler) {
      super(contentHandler);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      if (attributes.getValue("usbDevicePath") != null)
        m_usbDevicePath = attributes.getValue("usbDevicePath");
      if (attributes.getValue("usbInputPipeShortPacketTerminate") != null)
        m_usbInputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbInputPipeShortPacketTerminate"));
      if (attributes.getValue("usbInputPipeTransferTimeout") != null)
        m_usbInputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbInputPipeTransferTimeout"));
      if (attributes.getValue("usbOutputPipeShortPacketTerminate") != null)
        m_usbOutputPipeShortPacketTerminate = Boolean.parseBoolean(attributes.getValue("usbOutputPipeShortPacketTerminate"));
      if (attributes.getValue("usbOutputPipeTransferTimeout") != null)
        m_usbOutputPipeTransferTimeout = Integer.parseInt(attributes.getValue("usbOutputPipeTransferTimeout"));
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      super.endElement(uri, localName, qName);
      if ("Cola2USBSettings".equals(localName)) {
        // The Builder takes no constructor arguments, and every value is chained. The four pipe
        // settings below are applied only when they were present in the XML.
        Cola2USBSettings.Builder l_builder =
            new Cola2USBSettings.Builder().colaAddressingMode(getAddressingMode()).clientID(getClientId())
                .byteOrder(getByteOrder()).timeout(getTimeout()).connectTimeout(getConnectionTimeout())
                .usbDevicePath(m_usbDevicePath);
        if (m_usbInputPipeShortPacketTerminate != null)
          l_builder.usbInputPipeShortPacketTerminate(m_usbInputPipeShortPacketTerminate);
        if (m_usbInputPipeTransferTimeout != null)
          l_builder.usbInputPipeTransferTimeout(m_usbInputPipeTransferTimeout);
        if (m_usbOutputPipeShortPacketTerminate != null)
          l_builder.usbOutputPipeShortPacketTerminate(m_usbOutputPipeShortPacketTerminate);
        if (m_usbOutputPipeTransferTimeout != null)
          l_builder.usbOutputPipeTransferTimeout(m_usbOutputPipeTransferTimeout);
        getXMLContentHandler().m_settings = l_builder.build();
      }
    }
  }
  
  /**
   * The connection type, connection string and poll delay all stay null when their attributes are
   * absent, and they are passed on to the builder as they are.
   */
  private static class IOLinkSettingsHandler extends DefaultHandler {
    
    private final XMLContentHandler m_contentHandler;
    private ConnectionType m_connectionType;
    private String m_connectionString;
    private Integer m_pollDelay;

    public IOLinkSettingsHandler(XMLContentHandler contentHandler) {
      m_contentHandler = contentHandler;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (attributes.getValue("connectionType") != null) {
        m_connectionType = ConnectionType.valueOf(attributes.getValue("connectionType"));
      }
      if(attributes.getValue("connectionString") != null) {
        m_connectionString = attributes.getValue("connectionString");
      }
      if(attributes.getValue("pollDelay") != null) {
        m_pollDelay = Integer.parseInt(attributes.getValue("pollDelay"));
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if ("IOLinkSettings".equals(localName)) {
        // A missing or empty connection string triggers IoLinkConnectionFactory.findConnectionIds
        // during parsing, and the first ID found supplies the string. If none is found, the null
        // or empty value is kept.
        if(m_connectionString == null || m_connectionString.equals("")) {
          List<ConnectionId> l_connectionIds = IoLinkConnectionFactory.findConnectionIds();
          if(l_connectionIds.size() > 0) {
            m_connectionString = l_connectionIds.get(0).getConnectionString();
          }
        }
        // The connection type comes from ConnectionType.valueOf, or is null when the attribute was
        // absent. The poll delay may also be null when it reaches pollDelay.
        IOLinkSettings.Builder l_builder = new IOLinkSettings.Builder(m_connectionType, m_connectionString);
        l_builder.pollDelay(m_pollDelay);
        m_contentHandler.m_settings = l_builder.build();
      }
    }
  }
  
  /**
   * The baud rate defaults to UsbBaudRate.NONE when the usbBaudRate attribute is missing.
   */
  private static class HiperfaceSettingsHandler extends DefaultHandler {
    
    private final XMLContentHandler m_contentHandler;
    private UsbBaudRate m_usbBaudRate = UsbBaudRate.NONE;

    public HiperfaceSettingsHandler(XMLContentHandler contentHandler) {
      m_contentHandler = contentHandler;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (attributes.getValue("usbBaudRate") != null) {
        // startsWith maps NONE, and any text beginning with NONE, to NONE. Every other value is
        // looked up as "_" plus the text and throws IllegalArgumentException when no such constant
        // exists.
        if (attributes.getValue("usbBaudRate").startsWith("NONE")) {
          m_usbBaudRate = UsbBaudRate.NONE;
        } else {
          m_usbBaudRate = UsbBaudRate.valueOf("_" + attributes.getValue("usbBaudRate"));
        }
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if ("HiperfaceSettings".equals(localName)) {
        // Only the baud rate is configured. The result is stored in the shared field on the
        // Hiperface end tag.
        HiperfaceSettings.Builder l_builder = new HiperfaceSettings.Builder();
        l_builder.baudRate(m_usbBaudRate);
        m_contentHandler.m_settings = l_builder.build();
      }
    }
  }
}
