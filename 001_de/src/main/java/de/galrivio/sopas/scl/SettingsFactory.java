/*
 * Converts between string-keyed channel maps and typed connection Settings objects, in both
 * directions. createSettings reads a variant name, falling back to the internal server name when
 * none is given. It then passes the other map values to the matching builder, parsing numbers
 * itself and leaving dialect, addressing, byte order and serial line values to Util.
 * createChannelInfo goes the other way: it asks the Settings which family it belongs to and writes
 * each getter as text under the same keys. createLegacyChannelInfo does the same for CoLa,
 * Hiperface and IO-Link settings, but translates enum values into the communication layer's names
 * and adds identity and timing keys, using the private helpers at the end. Every method is static
 * and builds a fresh map or settings object, so no state is shared between calls.
 */
package de.galrivio.sopas.scl;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.utils.HubAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Create Settings of a certain topology from a legacy configuration map.
 */
public class SettingsFactory {

    /**
     * Internal server name that selects the Hiperface path in createSettings when no variant is
     * given; createLegacyChannelInfo writes it back for Hiperface settings.
     */
    private static final String CS_HIPERFACE = "CS-Hiperface";
    /**
     * Plays the same role for IO-Link: it selects the IOLINK variant on input and is written as
     * the internal name in IO-Link legacy output.
     */
    private static final String CS_IO_LINK = "CS-IO-Link";
    private final static Logger LOG = Logger.getLogger(SettingsFactory.class.getName());
    /**
     * Key of the internal server name; createSettings reads it only when COMMSERVER_VARIANT is
     * null or empty.
     */
    private static final String INTERNAL_NAME = "!InternalCSName"; //NON-NLS
    /**
     * Key of the channel identifier; createLegacyChannelInfo fills it from buildChannelID, with
     * "*" for Hiperface or with the legacy id string for IO-Link.
     */
    private static final String CHANNEL_ID = "!ChannelID"; //NON-NLS

    /**
     * Builds a Settings object from a channel map by choosing the builder that matches the
     * variant. Matching ignores case, so "tcp" and "TCP" both take the TCP branch. Every value
     * read is cast to String, so a non-String value under a key that is used throws
     * ClassCastException. Numeric keys without a default go through Integer.parseInt or
     * Long.valueOf, which throw NumberFormatException on missing or non-numeric text. An
     * unsupported variant throws IllegalArgumentException.
     */
    public static Settings createSettings(final Map<String, ?> channelInfo) {

        // Copies the caller's map into a HashMap of Objects; all later reads go to this copy.
        final HashMap<String, Object> l_channelMap = new HashMap<String, Object>(channelInfo);
        // An empty string counts as missing here, so both null and "" fall through to the
        // internal-name lookup below.
        String l_variant = (String) l_channelMap.get("COMMSERVER_VARIANT");
        if (l_variant == null || l_variant.isEmpty()) {
            // Example: with no COMMSERVER_VARIANT and !InternalCSName equal to CS_IO_LINK, the
            // variant becomes "IOLINK"; any name other than the two handled here throws.
            if (l_channelMap.get(INTERNAL_NAME).equals(CS_IO_LINK)) {
                l_variant = "IOLINK";
            } else if (l_channelMap.get(INTERNAL_NAME).equals(CS_HIPERFACE)) {
                l_variant = "PGT08S";
            } else {
                throw new IllegalArgumentException("Connection variant missing.");
            }
        }
        // Only the UnknownHostException from address resolution is caught here; parse errors and
        // unsupported variants still leave the method as exceptions.
        try {
            // Needs IP_ADDRESS, TCP_PORT, CONNECT_TIMEOUT, both dialect keys, ADDRESSING_MODE and
            // BYTE_ORDER. InetAddress.getByName accepts either a literal address or a host name,
            // and a host name is resolved through the naming service.
            if ("TCP".equalsIgnoreCase(l_variant)) {
                return new ColaTCPSettings.Builder(
                        InetAddress.getByName((String)l_channelMap.get("IP_ADDRESS")),
                        Integer.parseInt((String)l_channelMap.get("TCP_PORT")),
                        Util.extractColaDialect((String)l_channelMap.get("FRAMING_DIALECT"),
                                                (String)l_channelMap.get("SERIALIZATION_DIALECT")))
                        .connectTimeout(Integer.parseInt((String)l_channelMap.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)l_channelMap.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER"))).build();
            } else if ("RS232".equalsIgnoreCase(l_variant)) {
                // Serial line parameters are read as strings and converted by the Util resolvers,
                // while PORTNAME is passed through unchanged. Connect timeout, addressing mode and
                // byte order follow as in the TCP branch.
                return new ColaSerialSettings.Builder(
                        (String)l_channelMap.get("PORTNAME"),
                        Util.resolveBaudrate((String)l_channelMap.get("BAUDRATE")),
                        Util.resolveDatabits ((String)l_channelMap.get("DATABITS")),
                        Util.resolveParity   ((String)l_channelMap.get("PARITY")),
                        Util.resolveStopbits ((String)l_channelMap.get("STOPBITS")),
                        Util.extractColaDialect((String)l_channelMap.get("FRAMING_DIALECT"),
                                                (String)l_channelMap.get("SERIALIZATION_DIALECT")))
                        .connectTimeout(Integer.parseInt((String)l_channelMap.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)l_channelMap.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER"))).build();
            } else if ("UDP".equalsIgnoreCase(l_variant)) {
                // UDP reads UDP_PEERPORT and FRAGMENT_SIZE instead of a TCP port and sets no
                // connect timeout, so CONNECT_TIMEOUT is not read for this variant.
                return new ColaUDPSettings.Builder(
                        InetAddress.getByName((String)l_channelMap.get("IP_ADDRESS")),
                        Util.extractColaDialect((String)l_channelMap.get("FRAMING_DIALECT"), 
                                                (String)l_channelMap.get("SERIALIZATION_DIALECT")))
                        .port(
                              Integer.parseInt((String) l_channelMap.get("UDP_PEERPORT")))
                        .fragmentSize(
                                      Integer.parseInt((String) l_channelMap.get("FRAGMENT_SIZE")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)l_channelMap.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER"))).build();
            } else if ("USB".equalsIgnoreCase(l_variant)) {
                // Unlike the other branches, the USB keys have defaults, so a map without them
                // still builds; a missing device path becomes the empty string.
                String l_devicePath = (String)l_channelMap.get("USB_DEVICEPATH");
                l_devicePath = l_devicePath == null ? "" : l_devicePath;

                String l_inputPipeTransferTimeout = (String)l_channelMap.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT");
                // A missing input timeout becomes "-1". The text still goes through Long.valueOf
                // below, so a value that is present but not numeric throws NumberFormatException.
                l_inputPipeTransferTimeout = l_inputPipeTransferTimeout == null ? "-1" : l_inputPipeTransferTimeout;

                String l_outputPipeTransferTimeout = (String)l_channelMap.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT");
                // A missing output timeout becomes "10000"; like the input timeout, the text is
                // parsed as a long.
                l_outputPipeTransferTimeout = l_outputPipeTransferTimeout == null ? "10000" : l_outputPipeTransferTimeout;

                String l_inputPipeShortPacketTerminate = (String)l_channelMap.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE");
                // Boolean.valueOf gives true only for "true" in any letter case, so the default
                // "FALSE" and any other text both give false; the output flag below follows the
                // same rule.
                l_inputPipeShortPacketTerminate = l_inputPipeShortPacketTerminate == null ? "FALSE" : l_inputPipeShortPacketTerminate;

                String l_outputPipeShortPacketTerminate = (String)l_channelMap.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE");
                l_outputPipeShortPacketTerminate = l_outputPipeShortPacketTerminate == null ? "FALSE" : l_outputPipeShortPacketTerminate;
                
                // Only the dialect goes into the builder constructor; the USB fields and the
                // shared CoLa fields are set as builder calls before build.
                return new ColaUSBSettings.Builder(
                        Util.extractColaDialect((String)l_channelMap.get("FRAMING_DIALECT"), 
                                                (String)l_channelMap.get("SERIALIZATION_DIALECT")))
                        .usbDevicePath                            (l_devicePath)
                        .usbInputPipeTransferTimeout              (Long   .valueOf(l_inputPipeTransferTimeout ))
                        .usbOutputPipeTransferTimeout             (Long   .valueOf(l_outputPipeTransferTimeout))
                        .usbInputPipeShortPacketTerminate         (Boolean.valueOf(l_inputPipeShortPacketTerminate ))
                        .usbOutputPipeShortPacketTerminate        (Boolean.valueOf(l_outputPipeShortPacketTerminate))
                        .connectTimeout(Integer.parseInt((String)l_channelMap.get("CONNECT_TIMEOUT")))
                        .colaAddressingMode(Util.resolveAddressingMode((String)l_channelMap.get("ADDRESSING_MODE")))
                        .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER"))).build();
            } else if ("IOLINK".equalsIgnoreCase(l_variant)) {
                // The whole IO-Link connection is one channel-id string, which ConnectionId parses
                // into the type and connection string the builder needs.
                String l_ioLinkId = (String)l_channelMap.get("CHNLINFO_IOLINK_BOX_ID");
                ConnectionId l_connectionId = ConnectionId.fromChannelIdString(l_ioLinkId);
                return new IOLinkSettings.Builder(l_connectionId.getConnectionType(), 
                                                  l_connectionId.getConnectionString())
                        .build();
            } else if ("PGT08S".equalsIgnoreCase(l_variant)) {
                // The baud rate is stored as decimal text under !BaudRate. It is parsed to an int
                // and mapped to the matching UsbBaudRate constant.
                String l_baudRateString = (String)l_channelMap.get("!BaudRate");
                int l_baudRateVal = Integer.parseInt(l_baudRateString);
                UsbBaudRate l_baudRate = UsbBaudRate.fromBaudRate(l_baudRateVal);

                return new HiperfaceSettings.Builder()
                        .baudRate(l_baudRate)
                        .build();
            } else {
                // Any variant text other than the six handled above (TCP, RS232, UDP, USB, IOLINK,
                // PGT08S) ends here.
                throw new IllegalArgumentException("Connection variant '" + l_variant + "': Not implemented yet.");
            }
        } catch (final UnknownHostException e) {
            // The failure is logged at SEVERE and the caller gets null instead of an exception, so
            // callers must check the result for null.
            LOG.log(Level.SEVERE, e.toString());
            return null;
        }
    }

    /**
     * Writes a Settings object back into a channel map keyed like createSettings' input, checking
     * CoLa first, then CoLa 2, then Hiperface and IO-Link. Each value is stored as text made by
     * asString, String.valueOf or getHostAddress. The CoLa byte variant and the top-level
     * OD-series and serial-link variants throw IllegalArgumentException. Settings matching no
     * branch give null.
     */
    public static Map<String, ?> createChannelInfo(final Settings settings) {
        final HashMap<String, Object> l_channelMap = new HashMap<String, Object>();

        // COLA_PROTOCOL is written before the sub-variant is known, so every CoLa map this method
        // returns carries it.
        if (settings.isColaVariant()) {
            l_channelMap.put("COLA_PROTOCOL", CoLaProtocol.COLA_AB.getName());
            ColaSettings l_colaVariant = settings.toColaVariant();

            if (l_colaVariant.isColaSerialVariant()) {
                ColaSerialSettings l_colaSerialVariant = l_colaVariant.toColaSerialVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "RS232");
                l_channelMap.put("PORTNAME"           , l_colaSerialVariant.getPortName       ());
                l_channelMap.put("BAUDRATE"           , l_colaSerialVariant.getBaudrate   ().asString());
                l_channelMap.put("DATABITS"           , l_colaSerialVariant.getDatabits   ().asString());
                l_channelMap.put("PARITY"             , l_colaSerialVariant.getParity     ().asString());
                l_channelMap.put("STOPBITS"           , l_colaSerialVariant.getStopbits   ().asString());
                // The settings hold one dialect, but createSettings reads two keys into
                // Util.extractColaDialect, so the same text is written under both FRAMING_DIALECT
                // and SERIALIZATION_DIALECT.
                l_channelMap.put("FRAMING_DIALECT"    , l_colaSerialVariant.getColaDialect().asString());
                l_channelMap.put("SERIALIZATION_DIALECT", l_colaSerialVariant.getColaDialect().asString());
                l_channelMap.put("ADDRESSING_MODE"    , l_colaSerialVariant.getColaAddressingMode().asString());
                l_channelMap.put("BYTE_ORDER"         , l_colaSerialVariant.getByteOrder().asString());
                // The timeout is written as decimal text so that Integer.parseInt in
                // createSettings can read it back.
                l_channelMap.put("CONNECT_TIMEOUT"    , String.valueOf(l_colaSerialVariant.getConnectTimeout()));
                return l_channelMap;

            } else if (l_colaVariant.isColaTCPVariant()) {
                ColaTCPSettings l_colaTCPVariant = l_colaVariant.toColaTCPVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "TCP");
                // getHostAddress writes the numeric address text, not a host name, so settings
                // built from a host name come back as their resolved address.
                l_channelMap.put("IP_ADDRESS"        , l_colaTCPVariant.getIpAddress   ().getHostAddress());
                l_channelMap.put("TCP_PORT"          , String.valueOf(l_colaTCPVariant.getPort()));
                l_channelMap.put("FRAMING_DIALECT"   , l_colaTCPVariant.getColaDialect ().asString());
                l_channelMap.put("SERIALIZATION_DIALECT", l_colaTCPVariant.getColaDialect ().asString());
                l_channelMap.put("CONNECT_TIMEOUT"   , String.valueOf(l_colaTCPVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"   , l_colaTCPVariant.getColaAddressingMode().asString());
                l_channelMap.put("BYTE_ORDER"        , l_colaTCPVariant.getByteOrder().asString());
                return l_channelMap;

            } else if (l_colaVariant.isColaUSBVariant()) {
                ColaUSBSettings l_colaUSBVariant = l_colaVariant.toColaUSBVariant();
                
                // Uses the same keys the USB branch of createSettings reads, so each USB value
                // round-trips instead of falling back to its default.
                l_channelMap.put("COMMSERVER_VARIANT"                  , "USB");
                l_channelMap.put("USB_DEVICEPATH"                      , l_colaUSBVariant.getUSBDevicePath                   ());
                l_channelMap.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT"     , String.valueOf(l_colaUSBVariant.getUSBInputPipeTransferTimeout ()));
                l_channelMap.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT"    , String.valueOf(l_colaUSBVariant.getUSBOutputPipeTransferTimeout()));
                l_channelMap.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE" , String.valueOf(l_colaUSBVariant.isUSBInputPipeShortPacketTerminate()));
                l_channelMap.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(l_colaUSBVariant.isUSBOutputPipeShortPacketTerminate()));
                l_channelMap.put("CONNECT_TIMEOUT"                     , String.valueOf(l_colaUSBVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"                     , l_colaUSBVariant.getColaAddressingMode().asString());
                l_channelMap.put("FRAMING_DIALECT"                     , l_colaUSBVariant.getColaDialect       ().asString());
                l_channelMap.put("SERIALIZATION_DIALECT"                     , l_colaUSBVariant.getColaDialect       ().asString());
                l_channelMap.put("BYTE_ORDER"                          , l_colaUSBVariant.getByteOrder         ().asString());
                return l_channelMap;

            } else if (l_colaVariant.isSerialLinkVariant()) {
                // A serial-link setup also reports RS232, but it uses its own KEY_SCAN_ and
                // KEY_ACTIVATION_ keys for two sets of line parameters; PORTNAME and the dialect
                // keys are not written here.
                SerialLinkSettings l_serialLinkVariant = l_colaVariant.toSerialLinkVariant();
                l_channelMap.put("COMMSERVER_VARIANT"     , "RS232");
                l_channelMap.put("KEY_SELECTED_PORTS"     , l_serialLinkVariant.getPortName());
                l_channelMap.put("KEY_SCAN_BAUDRATE"      , l_serialLinkVariant.getBaudrate   ().asString());
                l_channelMap.put("KEY_SCAN_DATABITS"      , l_serialLinkVariant.getDatabits   ().asString());
                l_channelMap.put("KEY_SCAN_PARITY"        , l_serialLinkVariant.getParity     ().asString());
                l_channelMap.put("KEY_SCAN_STOPBITS"      , l_serialLinkVariant.getStopbits   ().asString());
                
                // Activation baud rate and data bits use asString like the scan values; only
                // activation parity and stop bits below are turned into numbers.
                l_channelMap.put("KEY_ACTIVATION_BAUDRATE"          , l_serialLinkVariant.getActivationBaudrate   ().asString());
                l_channelMap.put("KEY_ACTIVATION_DATABITS"          , l_serialLinkVariant.getActivationDatabits   ().asString());
                
                // Activation parity and stop bits are stored as numeric codes
                final Parity l_activationParity = l_serialLinkVariant.getActivationParity();
                // Mapping is NONE to 0, ODD to 1 and EVEN to 2, so ODD parity is stored as "1".
                // Any other parity constant throws instead of writing a default.
                int l_parityAsOrdinal = 0;
                if (l_activationParity == Parity.EVEN) {
                    l_parityAsOrdinal = 2;
                } else if (l_activationParity == Parity.ODD) {
                    l_parityAsOrdinal = 1;
                } else if (l_activationParity == Parity.NONE) {
                    l_parityAsOrdinal = 0;
                } else {
                    throw new IllegalArgumentException("Unknown parity: " + l_activationParity ); //NON-NLS
                }
                l_channelMap.put("KEY_ACTIVATION_PARITY"            , String.valueOf(l_parityAsOrdinal));
                
                // Stop bits map _1 to 1 and _2 to 2; any other Stopbits constant throws.
                int l_stopBitsAsOrdinal = 0;
                final Stopbits l_activationStopbits = l_serialLinkVariant.getActivationStopbits();
                if (l_activationStopbits == Stopbits._1) {
                    l_stopBitsAsOrdinal = 1;
                } else if (l_activationStopbits == Stopbits._2) {
                    l_stopBitsAsOrdinal = 2;
                } else {
                    throw new IllegalArgumentException("Unknown stopbits: " + l_activationStopbits );
                }
                l_channelMap.put("KEY_ACTIVATION_STOPBITS"            , String.valueOf(l_stopBitsAsOrdinal));
                return l_channelMap;
                
            } else if (l_colaVariant.isColaByteVariant()) {
                // Reached only for the byte variant. A CoLa settings object that matches none of
                // the four checks falls through to the final return of null.
                throw new IllegalArgumentException("Byte variant not supported. Please implement if needed"); //NON-NLS
            }
        } else if (settings.isCola2Variant()) {
            // Marks the map as CoLa 2; none of the CoLa 2 branches write dialect keys.
            l_channelMap.put("COLA_PROTOCOL", CoLaProtocol.COLA_2.getName());
            Cola2Settings l_colaVariant = settings.toCola2Variant();
            if (l_colaVariant.isCola2CSBVariant()) {
                Cola2CSBSettings l_cola2csbVariant = l_colaVariant.toCola2CSBVariant();
                // The CSB form uses the same RS232 keys as a CoLa serial connection; only
                // COLA_PROTOCOL tells the two apart.
                l_channelMap.put("COMMSERVER_VARIANT", "RS232");
                l_channelMap.put("PORTNAME"           , l_cola2csbVariant.getPortName       ());
                l_channelMap.put("BAUDRATE"           , l_cola2csbVariant.getBaudrate   ().asString());
                l_channelMap.put("DATABITS"           , l_cola2csbVariant.getDatabits   ().asString());
                l_channelMap.put("PARITY"             , l_cola2csbVariant.getParity     ().asString());
                l_channelMap.put("STOPBITS"           , l_cola2csbVariant.getStopbits   ().asString());
                l_channelMap.put("ADDRESSING_MODE"    , l_cola2csbVariant.getColaAddressingMode().asString());
                l_channelMap.put("BYTE_ORDER"         , l_cola2csbVariant.getByteOrder().asString());
                l_channelMap.put("CONNECT_TIMEOUT"    , String.valueOf(l_cola2csbVariant.getConnectTimeout()));
                return l_channelMap;

            } else if (l_colaVariant.isCola2TCPVariant()) {
                // Same keys as the CoLa TCP branch except the dialect keys, plus COLA2_TIMEOUT.
                Cola2TCPSettings l_colaTCPVariant = l_colaVariant.toCola2TCPVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "TCP");
                l_channelMap.put("IP_ADDRESS"        , l_colaTCPVariant.getIpAddress   ().getHostAddress());
                l_channelMap.put("TCP_PORT"          , String.valueOf(l_colaTCPVariant.getPort()));
                l_channelMap.put("CONNECT_TIMEOUT"   , String.valueOf(l_colaTCPVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"   , l_colaTCPVariant.getColaAddressingMode().asString());
                l_channelMap.put("BYTE_ORDER"        , l_colaTCPVariant.getByteOrder().asString());
                // COLA2_TIMEOUT exists only in the CoLa 2 TCP and USB maps and holds getTimeout as
                // decimal text.
                l_channelMap.put("COLA2_TIMEOUT"     , String.valueOf(l_colaTCPVariant.getTimeout()));
                return l_channelMap;
                
            } else if (l_colaVariant.isCola2USBVariant()) {
                Cola2USBSettings l_colaUSBVariant = l_colaVariant.toCola2USBVariant();
                l_channelMap.put("COMMSERVER_VARIANT"                  , "USB");
                l_channelMap.put("USB_DEVICEPATH"                      , l_colaUSBVariant.getUSBDevicePath                   ());
                l_channelMap.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT"     , String.valueOf(l_colaUSBVariant.getUSBInputPipeTransferTimeout ()));
                l_channelMap.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT"    , String.valueOf(l_colaUSBVariant.getUSBOutputPipeTransferTimeout()));
                l_channelMap.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE" , String.valueOf(l_colaUSBVariant.isUSBInputPipeShortPacketTerminate()));
                l_channelMap.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(l_colaUSBVariant.isUSBOutputPipeShortPacketTerminate()));
                l_channelMap.put("CONNECT_TIMEOUT"                     , String.valueOf(l_colaUSBVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"                     , l_colaUSBVariant.getColaAddressingMode().asString());
                l_channelMap.put("BYTE_ORDER"                          , l_colaUSBVariant.getByteOrder         ().asString());
                l_channelMap.put("COLA2_TIMEOUT"                       , String.valueOf(l_colaUSBVariant.getTimeout()));
                return l_channelMap;

            }

        } else {
            // Hiperface output holds only the name of the baud-rate constant, with neither
            // COMMSERVER_VARIANT nor COLA_PROTOCOL.
            if (settings.isHiperfaceVariant()) {
                final HiperfaceSettings l_hiperfaceVariant = settings.toHiperfaceVariant();
                l_channelMap.put("HIPERFACE_BAUD_RATE", l_hiperfaceVariant.getBaudRate().name());
                return l_channelMap;
            } else if (settings.isIOLinkVariant()) {
                IOLinkSettings l_ioLinkVariant = settings.toIOLinkVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "IOLINK");
                // Only the connection string is stored here, without the connection type.
                l_channelMap.put("CHNLINFO_IOLINK_BOX_ID", l_ioLinkVariant.getConnectionID().getConnectionString());
                return l_channelMap;
            } else if (settings.isODSeriesVariant()) {
                throw new IllegalArgumentException("ODSeries variant not supported. Please implement if needed"); //NON-NLS
            } else if (settings.isSerialLinkVariant()) {
                throw new IllegalArgumentException("SerialLink variant not supported. Please implement if needed"); //NON-NLS
            }  
        }
        // Reached when no branch matches, for example CoLa 2 settings that are none of CSB, TCP or
        // USB.
        return null;
    }

    /**
     * Builds the fuller legacy channel map from Settings. When hubAdress is non-null and
     * non-empty, it is serialized through HubAddress into a HubAddress key and appended to the
     * channel id. Unlike createChannelInfo, addressing mode, dialect and duplex mode are
     * translated to the communication layer's names by the private helpers, which throw
     * IllegalArgumentException for values they do not recognise. Settings matching no branch give
     * null.
     */
    public static Map<String, ?> createLegacyChannelInfo(final Settings settings, List<Integer> hubAdress) {
        final HashMap<String, Object> l_channelMap = new HashMap<String, Object>();

        if (settings.isColaVariant()) {
            ColaSettings l_colaVariant = settings.toColaVariant();

            if (l_colaVariant.isColaSerialVariant()) {
                ColaSerialSettings l_colaSerialVariant = l_colaVariant.toColaSerialVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "RS232");
                l_channelMap.put("PORTNAME"           , l_colaSerialVariant.getPortName       ());
                l_channelMap.put("BAUDRATE"           , l_colaSerialVariant.getBaudrate   ().asString());
                l_channelMap.put("DATABITS"           , l_colaSerialVariant.getDatabits   ().asString());
                l_channelMap.put("PARITY"             , l_colaSerialVariant.getParity     ().asString());
                l_channelMap.put("STOPBITS"           , l_colaSerialVariant.getStopbits   ().asString());
                // insertColaDialect decides both dialect keys, so the values here can differ from
                // createChannelInfo's when the dialect is neither COLA_A nor COLA_B.
                insertColaDialect(l_channelMap, l_colaSerialVariant);
                l_channelMap.put("ADDRESSING_MODE"    , extractColaAddressingModeLegacyString(l_colaSerialVariant.getColaAddressingMode().asString()));
                l_channelMap.put("BYTE_ORDER"         , l_colaSerialVariant.getByteOrder().asString());
                l_channelMap.put("CONNECT_TIMEOUT"    , String.valueOf(l_colaSerialVariant.getConnectTimeout()));
                // buildChannelID is called again for DisplayInfo below, so both keys carry the
                // same text.
                l_channelMap.put(CHANNEL_ID         ,buildChannelID(l_colaSerialVariant, hubAdress));
                l_channelMap.put(INTERNAL_NAME      ,"CoLa-CommunicationServer"); //NON-NLS
                if(hubAdress != null && !hubAdress.isEmpty()){
                    l_channelMap.put("HubAddress", HubAddress.create(hubAdress).serialize()); //NON-NLS
                }
                // These timing values are fixed constants and are not taken from the settings.
                l_channelMap.put("ADDITIONAL_TIMEOUT", "0"); //NON-NLS
                l_channelMap.put("RECONNECT_DELAY", "0"); //NON-NLS
                l_channelMap.put("BUSY_TIMEOUT", "6000"); //NON-NLS
                // Duplex mode is matched through its toString text and rewritten as the
                // communication layer's FULL or HALF name.
                l_channelMap.put("DUPLEX_MODE", extractColaDuplexModeLegacyString(l_colaSerialVariant.getDuplexMode().toString()));
                l_channelMap.put("DisplayInfo", buildChannelID(l_colaSerialVariant, hubAdress));
                return l_channelMap;

            } else if (l_colaVariant.isColaTCPVariant()) {
                ColaTCPSettings l_colaTCPVariant = l_colaVariant.toColaTCPVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "TCP");
                // The address is written in numeric form, as in createChannelInfo.
                l_channelMap.put("IP_ADDRESS"        , l_colaTCPVariant.getIpAddress   ().getHostAddress());
                l_channelMap.put("TCP_PORT"          , String.valueOf(l_colaTCPVariant.getPort()));
                insertColaDialect(l_channelMap, l_colaTCPVariant);
                l_channelMap.put("CONNECT_TIMEOUT"   , String.valueOf(l_colaTCPVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"   , extractColaAddressingModeLegacyString(l_colaTCPVariant.getColaAddressingMode().asString()));
                l_channelMap.put("BYTE_ORDER"        , l_colaTCPVariant.getByteOrder().asString());
                l_channelMap.put("DUPLEX_MODE"       , extractColaDuplexModeLegacyString(l_colaTCPVariant.getDuplexMode().toString()));
                l_channelMap.put("ADDITIONAL_TIMEOUT", "0"); //NON-NLS
                l_channelMap.put("RECONNECT_DELAY"   , "0"); //NON-NLS
                l_channelMap.put(CHANNEL_ID        , buildChannelID(l_colaTCPVariant, hubAdress));
                l_channelMap.put(INTERNAL_NAME     ,"CS Internet Protocol"); //NON-NLS
                l_channelMap.put("BUSY_TIMEOUT"      , "6000"); //NON-NLS
                l_channelMap.put("DisplayInfo"       , buildChannelID(l_colaTCPVariant, hubAdress));
                if(hubAdress != null && !hubAdress.isEmpty()){
                    l_channelMap.put("HubAddress", HubAddress.create(hubAdress).serialize()); //NON-NLS
                }
                // Protocol records the dialect through extractColaDialectLegacyString, which
                // accepts only COLA_A, COLA_B and COLA_AB and throws for any other dialect.
                l_channelMap.put("Protocol"              ,extractColaDialectLegacyString(l_colaTCPVariant.getColaDialect().asString())); //NON-NLS
                return l_channelMap;

            } else if (l_colaVariant.isColaUSBVariant()) {
                ColaUSBSettings l_colaUSBVariant = l_colaVariant.toColaUSBVariant();

                l_channelMap.put("COMMSERVER_VARIANT"     , "USB");
                l_channelMap.put("USB_DEVICEPATH"         , l_colaUSBVariant.getUSBDevicePath                   ());
                l_channelMap.put("USB_INPUT_PIPE_TRANSFER_TIMEOUT"    , String.valueOf(l_colaUSBVariant.getUSBInputPipeTransferTimeout ()));
                l_channelMap.put("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT"    , String.valueOf(l_colaUSBVariant.getUSBOutputPipeTransferTimeout()));
                l_channelMap.put("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(l_colaUSBVariant.isUSBInputPipeShortPacketTerminate()));
                l_channelMap.put("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE", String.valueOf(l_colaUSBVariant.isUSBOutputPipeShortPacketTerminate()));
                l_channelMap.put("CONNECT_TIMEOUT"        , String.valueOf(l_colaUSBVariant.getConnectTimeout()));
                l_channelMap.put("ADDRESSING_MODE"        , extractColaAddressingModeLegacyString(l_colaUSBVariant.getColaAddressingMode().asString()));
                insertColaDialect(l_channelMap, l_colaUSBVariant);
                l_channelMap.put("BYTE_ORDER"             , l_colaUSBVariant.getByteOrder         ().asString());
                // Each CoLa branch writes its own fixed internal server name.
                l_channelMap.put(INTERNAL_NAME          , "SOPAS USB-CommunicationServer"); //NON-NLS
                l_channelMap.put(CHANNEL_ID             , buildChannelID(l_colaUSBVariant, hubAdress));
                l_channelMap.put("ADDITIONAL_TIMEOUT"     , "0"); //NON-NLS
                l_channelMap.put("BUSY_TIMEOUT"           , "6000"); //NON-NLS
                l_channelMap.put("DUPLEX_MODE"            , extractColaDuplexModeLegacyString(l_colaUSBVariant.getDuplexMode().toString()));
                l_channelMap.put("RECONNECT_DELAY"        , "0"); //NON-NLS
                // With COLA_AB, the dialect keys hold COLA_B framing and COLA_A serialization,
                // while Protocol holds the COLA_AB name.
                l_channelMap.put("Protocol"              ,extractColaDialectLegacyString(l_colaUSBVariant.getColaDialect().asString())); //NON-NLS
                if(hubAdress != null && !hubAdress.isEmpty()){
                    l_channelMap.put("HubAddress", HubAddress.create(hubAdress).serialize()); //NON-NLS
                }
                return l_channelMap;

            } else if (l_colaVariant.isColaByteVariant()) {
                throw new IllegalArgumentException("Byte variant not supported. Please implement if needed"); //NON-NLS
            }
        } 
        else {   
            // Writing PGT08S as the variant lets createSettings pick the Hiperface branch without
            // falling back to the internal name. !BaudRate holds the value of the constant's
            // getBaudRate, next to the constant's name in HIPERFACE_BAUD_RATE.
            if(settings.isHiperfaceVariant()){
                final HiperfaceSettings l_hiperfaceVariant = settings.toHiperfaceVariant();
                l_channelMap.put("COMMSERVER_VARIANT", "PGT08S");
                l_channelMap.put("HIPERFACE_BAUD_RATE" , l_hiperfaceVariant.getBaudRate().name());
                l_channelMap.put(INTERNAL_NAME       , CS_HIPERFACE);
                l_channelMap.put("!BaudRate"         , l_hiperfaceVariant.getBaudRate().getBaudRate());
                // "*" is written for both the channel id and the box id instead of a concrete
                // identifier.
                l_channelMap.put(CHANNEL_ID          , "*");
                l_channelMap.put("!HiperfaceBoxId"   , "*");
                l_channelMap.put("CommunicationServerName"    , "PGT-08-S");
                l_channelMap.put("DisplayInfo"       , "Hiperface PGT-08-S");
                l_channelMap.put("Protocol"          , "Hiperface-USB");
                l_channelMap.put("Version"           , "0.1");
                return l_channelMap;
            }
            else if (settings.isIOLinkVariant()) {
                // Connection type, connection string, legacy id string and short description all
                // come from one ConnectionId.
                final IOLinkSettings l_ioLinkVariant = settings.toIOLinkVariant();
                ConnectionId l_connectionID = l_ioLinkVariant.getConnectionID();
                l_channelMap.put("COMMSERVER_VARIANT", "IOLINK");
                l_channelMap.put("CHNLINFO_IOLINK_BOX_ID", l_connectionID.getConnectionType()+ "::"+l_connectionID.getConnectionString());
                l_channelMap.put(CHANNEL_ID, l_connectionID.toLegacyChannelIdString());
                l_channelMap.put(INTERNAL_NAME, CS_IO_LINK);
                l_channelMap.put("DisplayInfo", l_connectionID.getShortDescription());
                // This second put replaces the type::string value written above, so the returned
                // map holds the legacy channel id string under CHNLINFO_IOLINK_BOX_ID, the same
                // text as under !ChannelID.
                l_channelMap.put("CHNLINFO_IOLINK_BOX_ID", l_connectionID.toLegacyChannelIdString());
                l_channelMap.put("ENABLED", "true");
                l_channelMap.put("Version", "0.1");
                return l_channelMap;

            } else if (settings.isODSeriesVariant()) {
                throw new IllegalArgumentException("ODSeries variant not supported. Please implement if needed"); //NON-NLS
            } else if (settings.isSerialLinkVariant()) {
                throw new IllegalArgumentException("SerialLink variant not supported. Please implement if needed"); //NON-NLS
            } 
        }
        // Reached when no branch matches.
        return null;
    }
    
    // COLA_A and COLA_B are stored as they are; any other dialect as binary framing with ASCII serialization
    private static void insertColaDialect(HashMap<String, Object> channelMap, ColaSettings colaTCPVariant) {
        // The enum constants are compared by identity. The parameter receives serial, TCP and USB
        // settings alike from createLegacyChannelInfo.
        if(colaTCPVariant.getColaDialect() == ColaDialect.COLA_A || colaTCPVariant.getColaDialect() == ColaDialect.COLA_B) {
            channelMap.put("FRAMING_DIALECT", extractColaDialectLegacyString(colaTCPVariant.getColaDialect().asString()));
            channelMap.put("SERIALIZATION_DIALECT", extractColaDialectLegacyString(colaTCPVariant.getColaDialect().asString()));
        } else {
            // Example: a COLA_AB setting lands here and is stored as COLA_B framing with COLA_A
            // serialization.
            channelMap.put("FRAMING_DIALECT", CoLaDialect.COLA_B.getName());
            channelMap.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
        }
        
    }

    /**
     * Maps the text of this package's ColaDialect, as produced by asString, to the matching
     * CoLaDialect name. Null or unknown text throws an IllegalArgumentException with no message.
     */
    private static String extractColaDialectLegacyString(String colaDialog) {
        if(ColaDialect.COLA_A.asString().equals(colaDialog)){
            return CoLaDialect.COLA_A.getName();
        } else if(ColaDialect.COLA_B.asString().equals(colaDialog)){
            return CoLaDialect.COLA_B.getName();
        }
        else if (ColaDialect.COLA_AB.asString().equals(colaDialog)) {
            return CoLaDialect.COLA_AB.getName();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Uses the same text-matching scheme for addressing mode: BY_INDEX and BY_NAME map to their
     * AddressingMode names, and anything else throws.
     */
    private static String extractColaAddressingModeLegacyString(String colaMode) {
        if(ColaAddressingMode.BY_INDEX.asString().equals(colaMode)){
            return AddressingMode.BY_INDEX.getName();
        } else if(ColaAddressingMode.BY_NAME.asString().equals(colaMode)){
            return AddressingMode.BY_NAME.getName();
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Compares the toString output of this package's DuplexMode with FULL_DUPLEX and HALF_DUPLEX.
     * It returns the name from the fully qualified communication-layer DuplexMode, since the full
     * qualification keeps the two same-named types apart.
     */
    private static String extractColaDuplexModeLegacyString(String duplexMode) {
        if(DuplexMode.FULL_DUPLEX.toString().equals(duplexMode)){
            return de.galrivio.sopas.communication.cola.DuplexMode.FULL.getName();
        } else if(DuplexMode.HALF_DUPLEX.toString().equals(duplexMode)){
            return de.galrivio.sopas.communication.cola.DuplexMode.HALF.getName();
        } else {
            throw new IllegalArgumentException();
        }    
    }

    private static String buildChannelID(ColaSettings settings, List<Integer> hubAddress) {
        if (settings.isColaTCPVariant()) {
            if (hubAddress != null && !hubAddress.isEmpty()) {
                return "TCP:" + ((ColaTCPSettings) settings).getIpAddress().getHostAddress() //NON-NLS
                        + ":" + String.valueOf(((ColaTCPSettings) settings).getPort()) + " " + HubAddress.create(hubAddress).serialize(); //NON-NLS
            } else {
                return "TCP:" + ((ColaTCPSettings) settings).getIpAddress().getHostAddress() //NON-NLS
                        + ":" + String.valueOf(((ColaTCPSettings) settings).getPort()); //NON-NLS
            }
        } else if (settings.isColaSerialVariant()) {

            if (hubAddress != null && !hubAddress.isEmpty()) {
                return ((ColaSerialSettings) settings).getPortName() + " " //NON-NLS
                        + HubAddress.create(hubAddress).serialize();
            } else {
                return ((ColaSerialSettings) settings).getPortName();
            }
        } else if (settings.isColaUSBVariant()) {
            if (hubAddress != null && !hubAddress.isEmpty()) {
                return ((ColaUSBSettings) settings).getUSBDevicePath() + " " //NON-NLS
                        + HubAddress.create(hubAddress).serialize();
            } else {
                return ((ColaUSBSettings) settings).getUSBDevicePath();
            }
        } else {
            // Not reached from the callers above, which pass only serial, TCP or USB settings.
            return null;
        }

    }
}
