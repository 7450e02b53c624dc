/*
 * Stand-in for the UDP scan side of a sensor device (a device is not rebuilt here): answers the
 * CoLa scan telegrams on a UDP port (30718 as on a device) from the table of a ColaDevice, so that
 * the scan, the IP change and find-me have something to find.
 *
 * Telegram: command (1 byte), broadcast flag (1), data length (2, big-endian), MAC (6), tele ID (4),
 * two bytes 1 2, data. Answers go to the sender's address and port with the device's MAC, the
 * request's tele ID and broadcast flag 0:
 *  0x10 scan      -> 0x95 with the device info in CoLa B (names, version, MAC, IP, netmask, gateway,
 *                    DHCP flag, config duration, the CoLa A TCP port as endpoint and, if the
 *                    device serves CoLa 2, its CoLa 2 port as CoLa2_1 endpoint)
 *  0x11 IP config -> 0x91 "success" (error 0, config duration, no text); IP, netmask, gateway and
 *                    DHCP flag are only stored in the table
 *  0x12 find-me   -> 0x92, nothing else happens
 * Table keys (all optional): scan.mac (6 hex bytes, "00:06:77:01:02:03"), scan.ip (127.0.0.1),
 * scan.netmask (255.0.0.0), scan.gateway (0.0.0.0), scan.dhcp (0/1), scan.configDuration (seconds),
 * scan.name (device name, else the name of DeviceIdent); the CID name and version come from
 * DeviceIdent, the serial number and firmware from SerialNumber and FirmwareVersion. No remote scan.
 * As an AutoIP (XML) device it also answers each 0x10 with 0x90 <NetScanResult MACAddr="..."> and
 * Item key/value elements from the same table (IPAddress, IPMask, IPGateway, HostPortNo, DeviceType,
 * FirmwareVersion, SerialNumber, HasDHCPClient, DHCPClientEnabled, IsBeepSupported); an XML 0x11
 * <IPconfig> stores its Items the same way and is answered 0x91 <IPConfigResult> Success TRUE.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** UDP scan answers of the device stand-in. */
public class ColaScanResponder implements Runnable {

    private final DatagramSocket m_socket;
    private final ColaDevice m_device;

    /**
     * @param port the UDP port on all addresses of this machine (the scan broadcasts to the
     *        interfaces' broadcast addresses), 0 for a free one
     * @param device the device whose table is answered from and written to
     */
    public ColaScanResponder(int port, ColaDevice device) throws IOException {
        m_device = device;
        m_socket = new DatagramSocket(new InetSocketAddress(port));
    }

    /** Only for the device info of a device (Cola2Device's DX answer), no UDP. */
    ColaScanResponder(ColaDevice device) {
        m_device = device;
        m_socket = null;
    }

    public int getPort() {
        return m_socket.getLocalPort();
    }

    /** @return the device info (DeviceInfo in CoLa B) */
    byte[] deviceInfo() {
        Writer l_out = new Writer();
        deviceInfo(l_out);
        return l_out.toByteArray();
    }

    /** Serves on a daemon thread. */
    public ColaScanResponder start() {
        Thread l_thread = new Thread(this, "ColaScanResponder");
        l_thread.setDaemon(true);
        l_thread.start();
        return this;
    }

    public void close() {
        m_socket.close();
    }

    @Override
    public void run() {
        byte[] l_buffer = new byte[2048];
        while (!m_socket.isClosed()) {
            try {
                DatagramPacket l_packet = new DatagramPacket(l_buffer, l_buffer.length);
                m_socket.receive(l_packet);
                byte[] l_answer = answer(l_packet.getData(), l_packet.getLength());
                byte[] l_autoIp = l_buffer[0] == 0x10 ? autoIpAnswer(l_packet.getData(), l_packet.getLength()) : null;
                if (l_autoIp != null) {
                    m_socket.send(new DatagramPacket(l_autoIp, l_autoIp.length, l_packet.getSocketAddress()));
                    System.out.println("UDP <- 0x10 from " + l_packet.getSocketAddress() + ", -> 0x90 (AutoIP)");
                }
                if (l_answer != null) {
                    m_socket.send(new DatagramPacket(l_answer, l_answer.length, l_packet.getSocketAddress()));
                    System.out.println("UDP <- 0x" + Integer.toHexString(l_buffer[0] & 0xFF) + " from "
                            + l_packet.getSocketAddress() + ", -> 0x" + Integer.toHexString(l_answer[0] & 0xFF));
                }
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** @return the answer telegram to one request, null if none */
    byte[] answer(byte[] request, int length) {
        if (length < 16) {
            return null;
        }
        int l_command = request[0] & 0xFF;
        int l_dataLength = ((request[2] & 0xFF) << 8) | (request[3] & 0xFF);
        byte[] l_mac = mac();
        if (!addressedTo(request, l_mac)) {
            return null;
        }
        Writer l_data = new Writer();
        switch (l_command) {
            case 0x10:
                deviceInfo(l_data);
                break;
            case 0x11:
                if (length > 16 && request[16] == '<') {
                    return autoIpConfig(request, length, l_mac);
                }
                if (l_dataLength < 13 || length < 16 + 13) {
                    return null;
                }
                m_device.setValue("scan.ip", address(request, 16));
                m_device.setValue("scan.netmask", address(request, 20));
                m_device.setValue("scan.gateway", address(request, 24));
                m_device.setValue("scan.dhcp", request[28] != 0 ? "1" : "0");
                l_data.u16(0).u16(Integer.parseInt(m_device.getValue("scan.configDuration", "0"))).str("");
                break;
            case 0x12:
                break;
            default:
                return null;
        }
        return telegram(l_command == 0x10 ? 0x95 : l_command | 0x80, l_mac, request, l_data.toByteArray());
    }

    /** @return the AutoIP (XML) answer 0x90 to a scan request, null if not for this device */
    byte[] autoIpAnswer(byte[] request, int length) {
        byte[] l_mac = mac();
        if (length < 16 || !addressedTo(request, l_mac)) {
            return null;
        }
        boolean l_dhcp = "1".equals(m_device.getValue("scan.dhcp", "0"));
        StringBuilder l_xml = new StringBuilder("<NetScanResult MACAddr=\"" + macText(l_mac) + "\">");
        item(l_xml, "IPAddress", m_device.getValue("scan.ip", "127.0.0.1"));
        item(l_xml, "IPMask", m_device.getValue("scan.netmask", "255.0.0.0"));
        item(l_xml, "IPGateway", m_device.getValue("scan.gateway", "0.0.0.0"));
        item(l_xml, "HostPortNo", Integer.toString(m_device.getPort()));
        item(l_xml, "DeviceType", m_device.getValue("scan.name", ident()[1]));
        item(l_xml, "FirmwareVersion", text("FirmwareVersion"));
        item(l_xml, "SerialNumber", text("SerialNumber"));
        item(l_xml, "HasDHCPClient", "TRUE");
        item(l_xml, "DHCPClientEnabled", l_dhcp ? "TRUE" : "FALSE");
        item(l_xml, "IsBeepSupported", "TRUE");
        return telegram(0x90, l_mac, request, l_xml.append("</NetScanResult>").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** stores the Items of an XML IPconfig request, answers 0x91 IPConfigResult */
    private byte[] autoIpConfig(byte[] request, int length, byte[] mac) {
        String l_xml = new String(request, 16, length - 16, StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher l_item = java.util.regex.Pattern
                .compile("<Item key=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(l_xml);
        String[][] l_keys = {{"IPAddress", "scan.ip"}, {"IPMask", "scan.netmask"}, {"IPGateway", "scan.gateway"},
                {"DHCPClientEnabled", "scan.dhcp"}};
        while (l_item.find()) {
            for (String[] l_key : l_keys) {
                if (l_key[0].equals(l_item.group(1))) {
                    m_device.setValue(l_key[1], l_key[0].startsWith("DHCP")
                            ? ("TRUE".equals(l_item.group(2)) ? "1" : "0") : l_item.group(2));
                }
            }
        }
        System.out.println("UDP IPconfig: " + l_xml);
        StringBuilder l_answer = new StringBuilder("<IPConfigResult MACAddr=\"" + macText(mac) + "\">");
        item(l_answer, "Success", "TRUE");
        item(l_answer, "IPConfigDuration", Integer.toString(1000 * Integer.parseInt(m_device.getValue("scan.configDuration", "0"))));
        return telegram(0x91, mac, request, l_answer.append("</IPConfigResult>").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void item(StringBuilder xml, String key, String value) {
        xml.append("<Item key=\"").append(key).append("\" value=\"").append(value).append("\"/>");
    }

    private static String macText(byte[] mac) {
        StringBuilder l_text = new StringBuilder();
        for (byte l_byte : mac) {
            l_text.append(l_text.length() > 0 ? ":" : "").append(String.format("%02X", l_byte & 0xFF));
        }
        return l_text.toString();
    }

    /** @return the answer telegram: command, broadcast flag 0, data length, MAC, the request's tele ID, 1 2, data */
    private static byte[] telegram(int command, byte[] mac, byte[] request, byte[] payload) {
        Writer l_telegram = new Writer();
        l_telegram.u8(command).u8(0).u16(payload.length).bytes(mac);
        l_telegram.write(request, 10, 4);
        return l_telegram.u8(1).u8(2).bytes(payload).toByteArray();
    }

    /** @return whether the request names this device's MAC or all devices (FF:FF:FF:FF:FF:FF) */
    private static boolean addressedTo(byte[] request, byte[] mac) {
        byte[] l_target = Arrays.copyOfRange(request, 4, 10);
        return Arrays.equals(l_target, mac) || Arrays.equals(l_target, new byte[] {-1, -1, -1, -1, -1, -1});
    }

    /** @return DeviceIdent split: CoLa A text "<hex length> <name> <hex length> <version>", with a name */
    private String[] ident() {
        String[] l_ident = m_device.getValue("DeviceIdent", "D StandinDevice 4 V1.0").split(" ");
        return l_ident.length > 1 ? l_ident : new String[] {"", "StandinDevice"};
    }

    private void deviceInfo(Writer out) {
        String[] l_ident = ident();
        String l_cidName = l_ident[1];
        String[] l_version = (l_ident.length > 3 ? l_ident[3] : "").replaceAll("[^0-9.]", "").split("\\.");
        out.u16(1).str(l_cidName);
        out.u16(number(l_version, 0)).u16(number(l_version, 1)).u16(number(l_version, 2)).u32(0).u8(3);
        out.u8(3).u16(0); // DeviceStatus normal operation, no required user action
        out.str(m_device.getValue("scan.name", l_cidName)).str("").str("").str(text("SerialNumber")).str("")
                .str(text("FirmwareVersion")).str("");
        out.u8(0); // flags: big-endian, by name
        out.u16(0).u16(0); // no aux entries, no scan interfaces
        out.u16(6);
        out.entry("EMAC", mac());
        out.entry("EIPa", address(m_device.getValue("scan.ip", "127.0.0.1")));
        out.entry("ENMa", address(m_device.getValue("scan.netmask", "255.0.0.0")));
        out.entry("EDGa", address(m_device.getValue("scan.gateway", "0.0.0.0")));
        out.entry("EDhc", new byte[] {(byte) Integer.parseInt(m_device.getValue("scan.dhcp", "0"))});
        out.entry("ECDu", new byte[] {(byte) Integer.parseInt(m_device.getValue("scan.configDuration", "0"))});
        // endpoints: CoLa A on the stand-in's TCP port, CoLa 2 (with challenge-response) on its CoLa 2 port,
        // big-endian framing
        int l_cola2Port = m_device.getCola2Port();
        out.u16(l_cola2Port < 0 ? 1 : 2);
        endpoint(out, 3, m_device.getPort());
        if (l_cola2Port >= 0) {
            endpoint(out, 2, l_cola2Port);
        }
    }

    private static void endpoint(Writer out, int protocol, int port) {
        out.u8(protocol).u16(2);
        out.entry("DPNo", new byte[] {(byte) (port >> 8), (byte) port});
        out.entry("DFra", new byte[] {0x62});
    }

    /** @return the text of a CoLa A string value ("<hex length> <text>"), "" if none */
    private String text(String name) {
        String l_value = m_device.getValue(name, "");
        int l_space = l_value.indexOf(' ');
        return l_space < 0 ? "" : l_value.substring(l_space + 1);
    }

    private byte[] mac() {
        String[] l_parts = m_device.getValue("scan.mac", "00:06:77:00:00:01").split("[:-]");
        byte[] l_mac = new byte[6];
        for (int i = 0; i < 6 && i < l_parts.length; i++) {
            l_mac[i] = (byte) Integer.parseInt(l_parts[i], 16);
        }
        return l_mac;
    }

    private static int number(String[] parts, int index) {
        return index < parts.length && !parts[index].isEmpty() ? Integer.parseInt(parts[index]) : 0;
    }

    private static byte[] address(String text) {
        try {
            return InetAddress.getByName(text).getAddress();
        } catch (IOException e) {
            return new byte[4];
        }
    }

    private static String address(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) + "." + (bytes[offset + 1] & 0xFF) + "." + (bytes[offset + 2] & 0xFF) + "."
                + (bytes[offset + 3] & 0xFF);
    }

    /** Big-endian CoLa B writer: strings and arrays with a 2-byte length. */
    private static final class Writer extends ByteArrayOutputStream {
        Writer u8(int value) {
            write(value);
            return this;
        }

        Writer u16(int value) {
            return u8(value >> 8).u8(value);
        }

        Writer u32(long value) {
            return u16((int) (value >> 16)).u16((int) value);
        }

        Writer bytes(byte[] value) {
            write(value, 0, value.length);
            return this;
        }

        Writer str(String value) {
            byte[] l_bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            return u16(l_bytes.length).bytes(l_bytes);
        }

        /** a key (4 characters) with an array of bytes */
        Writer entry(String key, byte[] value) {
            return bytes(key.getBytes(StandardCharsets.ISO_8859_1)).u16(value.length).bytes(value);
        }
    }
}
