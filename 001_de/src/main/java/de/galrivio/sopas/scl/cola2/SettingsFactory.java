/*
 * Builds a connection Settings object from a string-keyed channel map: the COMMSERVER_VARIANT
 * entry picks TCP, RS232 or USB (case-insensitive), and that variant's entries are parsed and
 * passed to the matching builder. Serial parameters and byte order go through Util's resolve
 * methods. Parse failures propagate as unchecked exceptions, while an unresolvable host is only
 * logged and yields null.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SettingsFactory
{
    private static final Logger LOG = Logger.getLogger(SettingsFactory.class.getName());



    public static Settings createSettings(Map<String,?> channelInfo)
    {
        // Every value read below is cast to String, so a non-String entry throws
        // ClassCastException. A missing numeric entry reaches Integer.parseInt or Long.valueOf as
        // null and throws NumberFormatException.
        HashMap<String, Object> l_channelMap = new HashMap<>(channelInfo);
        String l_variant = (String) l_channelMap.get("COMMSERVER_VARIANT");
        if (null == l_variant || l_variant.isEmpty())
        {
            throw new IllegalArgumentException("Connection variant missing.");
        }
        Settings l_settings = null;
        try
        {
            if ("TCP".equalsIgnoreCase(l_variant))
            {
                // SSL_ENABLED is true only for the text "true" in any case; a missing entry gives
                // false. A missing or unknown BYTE_ORDER gives big-endian.
                l_settings = new Cola2TCPSettings.Builder(
                                InetAddress.getByName((String)l_channelMap.get("IP_ADDRESS")),
                                Integer.parseInt((String)l_channelMap.get("TCP_PORT")))
                            .connectTimeout(Integer.parseInt((String)l_channelMap.get("CONNECT_TIMEOUT")))
                            .sslEnabled(Boolean.parseBoolean((String)l_channelMap.get("SSL_ENABLED")))
                            .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER")))
                        .build();
            }
            else if ("RS232".equalsIgnoreCase(l_variant))
            {
                // Each Util resolver throws IllegalArgumentException for a value outside its fixed
                // set, for example BAUDRATE "14400" or PARITY "mark".
                l_settings = new Cola2SerialSettings.Builder(
                                (String)l_channelMap.get("PORTNAME"),
                                Util.resolveBaudrate((String) l_channelMap.get("BAUDRATE")),
                                Util.resolveDatabits((String) l_channelMap.get("DATABITS")),
                                Util.resolveParity((String) l_channelMap.get("PARITY")),
                                Util.resolveStopbits((String) l_channelMap.get("STOPBITS")))
                            .connectTimeout(Integer.parseInt((String) l_channelMap.get("CONNECT_TIMEOUT")))
                            .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER")))
                        .build();
            }
            else if ("USB".equalsIgnoreCase(l_variant))
            {
                // USB needs no address or port; a missing SHORT_PACKET_TERMINATE entry becomes
                // false through Boolean.valueOf.
                l_settings = new Cola2USBSettings.Builder()
                            .usbDevicePath((String) l_channelMap.get("USB_DEVICEPATH"))
                            .usbInputPipeTransferTimeout(Long.valueOf((String) l_channelMap.get("USB_INPUT_PIPE_TRANSFER_TIMEOUT")))
                            .usbOutputPipeTransferTimeout(Long.valueOf((String) l_channelMap.get("USB_OUTPUT_PIPE_TRANSFER_TIMEOUT")))
                            .usbInputPipeShortPacketTerminate(Boolean.valueOf((String) l_channelMap.get("USB_INPUT_PIPE_SHORT_PACKET_TERMINATE")))
                            .usbOutputPipeShortPacketTerminate(Boolean.valueOf((String) l_channelMap.get("USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE")))
                            .connectTimeout(Integer.parseInt((String) l_channelMap.get("CONNECT_TIMEOUT")))
                            .byteOrder(Util.resolveByteOrder((String)l_channelMap.get("BYTE_ORDER")))
                        .build();

            }
            else
            {
                throw new IllegalArgumentException("Connection variant '"+l_variant+"': Not implemented yet.");
            }
        }
        catch (UnknownHostException e)
        {
            // The exception is swallowed after logging, so a host that cannot be resolved makes
            // this method return null and callers must check for it.
            LOG.log(Level.SEVERE, e.toString());
        }
        return l_settings;
    }

} // class
