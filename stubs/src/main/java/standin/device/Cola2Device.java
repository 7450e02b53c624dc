/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): CoLa 2 on a TCP port
 * of its own (2122 on a device; "-cola2 PORT"), from the same table as CoLa A and B. Written from
 * the project's own client: framing as CoLaUtil and CoLa2FilterInputStream have it (four STX, the
 * payload length in 4 bytes, the payload, no checksum); the payload as CoLaUtil.serializeCoLa2Telegram
 * writes it: hub counter (1), number of cascades (1, then 4 bytes per remote address), session ID
 * (4), request ID (2), the command without 's', then as in CoLa B the 2-byte index or " name "
 * and the data. Answers carry the request's header and request ID.
 *  Ox (timeout, client ID)  -> OA with a new session ID; Cx -> CA, the session ends;
 *  Dx / DP                  -> DA with the device info (DeviceInfo as ColaScanResponder writes it,
 *                              announcing this CoLa 2 port as a CoLa2_1 endpoint);
 *  RI/RN, WI/WN, MI/MN, EI/EN in an open session -> RA, WA, AI/AN, EA or FA: turned into the CoLa B
 *                              request that ColaBDevice answers from the table, or, for the secure
 *                              user level methods, answered by Cola2Users for the session.
 * A request in a session that is not open gets FA 2. A method index is looked up as
 * "index.method.N" (N in hex) in the table, then in the plain device description.
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** CoLa 2 server of a ColaDevice. */
final class Cola2Device implements Runnable {

    private final ServerSocket m_server;
    private final ColaDevice m_device;
    private final Cola2Users m_users;
    private final Map<Long, Cola2Users.Session> m_sessions = new ConcurrentHashMap<>();
    private final SecureRandom m_random = new SecureRandom();

    Cola2Device(int port, ColaDevice device) throws IOException {
        m_device = device;
        m_users = new Cola2Users(device);
        m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    int getPort() {
        return m_server.getLocalPort();
    }

    Cola2Device start() {
        Thread l_thread = new Thread(this, "Cola2Device");
        l_thread.setDaemon(true);
        l_thread.start();
        return this;
    }

    void close() throws IOException {
        m_server.close();
    }

    @Override
    public void run() {
        while (!m_server.isClosed()) {
            try {
                final Socket l_client = m_server.accept();
                Thread l_thread = new Thread(() -> serve(l_client), "Cola2Device-client");
                l_thread.setDaemon(true);
                l_thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket l_client = client) {
            DataInputStream l_in = new DataInputStream(l_client.getInputStream());
            OutputStream l_out = l_client.getOutputStream();
            for (byte[] l_request = ColaBDevice.readFrame(l_in, 10); l_request != null; l_request = ColaBDevice.readFrame(l_in, 10)) {
                byte[] l_answer = answer(l_request);
                if (l_answer.length > 0) {
                    System.out.println("-> " + show(l_request) + "\n<- " + show(l_answer));
                    ColaBDevice.writeFrame(l_out, l_answer);
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    /** @return the payload as text: header fields, then the command and data as ColaBDevice shows them */
    private static String show(byte[] payload) {
        ByteBuffer l_in = ByteBuffer.wrap(payload);
        int l_start = 2 + 4 * (payload[1] & 0x7F);
        return "[CoLa 2 session " + Integer.toHexString(l_in.getInt(l_start)) + " request " + (l_in.getShort(l_start + 4) & 0xFFFF)
                + "] " + ColaBDevice.printable(payload, l_start + 6);
    }

    /** @return the answer payload to one request payload */
    byte[] answer(byte[] request) {
        int l_headerLength = 2 + 4 * (request[1] & 0x7F) + 6;
        if (request.length < l_headerLength + 2) {
            return new byte[0];
        }
        byte[] l_header = Arrays.copyOf(request, l_headerLength);
        ByteBuffer l_in = ByteBuffer.wrap(request, l_headerLength - 6, request.length - l_headerLength + 6);
        long l_session = l_in.getInt() & 0xFFFFFFFFL;
        l_in.getShort();
        String l_command = new String(request, l_headerLength, 2, StandardCharsets.ISO_8859_1);
        l_in.position(l_headerLength + 2);
        switch (l_command) {
            case "Ox":
                // The session timeout is read and ignored here, so a session never expires and
                // stays in m_sessions until a Cx removes it; a CoLa 2 device ends a session once
                // that many seconds pass without a request.
                l_in.get(); // session timeout in seconds
                byte[] l_client = new byte[l_in.getShort() & 0xFFFF];
                l_in.get(l_client);
                long l_id;
                do {
                    l_id = m_random.nextInt() & 0x7FFFFFFFL;
                } while (l_id == 0 || m_sessions.containsKey(l_id));
                m_sessions.put(l_id, m_users.new Session(new String(l_client, StandardCharsets.ISO_8859_1)));
                ByteBuffer.wrap(l_header).putInt(l_headerLength - 6, (int) l_id);
                return telegram(l_header, "OA", new byte[0]);
            case "Cx":
                m_sessions.remove(l_session);
                return telegram(l_header, "CA", new byte[0]);
            case "Dx":
            case "DP":
                return telegram(l_header, "DA", new ColaScanResponder(m_device).deviceInfo());
            default:
                Cola2Users.Session l_user = m_sessions.get(l_session);
                if (l_user == null || l_command.charAt(1) != 'I' && l_command.charAt(1) != 'N') {
                    return telegram(l_header, "FA", new byte[] { 0, 2 });
                }
                return request(l_header, l_command, Arrays.copyOfRange(request, l_headerLength + 2, request.length), l_user);
        }
    }

    /** Answers a read, write, method or event request (the bytes after the command) in a session. */
    private byte[] request(byte[] header, String command, byte[] rest, Cola2Users.Session session) {
        if (command.charAt(0) == 'M' && rest.length >= 2) {
            boolean l_byIndex = command.charAt(1) == 'I';
            String l_name;
            int l_dataStart;
            if (l_byIndex) {
                int l_index = ((rest[0] & 0xFF) << 8) | (rest[1] & 0xFF);
                l_name = m_device.colaB().methodName(l_index);
                l_dataStart = 2;
            } else {
                int l_end = 1;
                while (l_end < rest.length && rest[l_end] != ' ') {
                    l_end++;
                }
                l_name = new String(rest, 1, l_end - 1, StandardCharsets.ISO_8859_1);
                l_dataStart = Math.min(l_end + 1, rest.length);
            }
            if (l_name != null) {
                byte[] l_result = m_users.invoke(session, l_name, ByteBuffer.wrap(rest, l_dataStart, rest.length - l_dataStart));
                if (l_result == null) {
                    // the table's answer, asked by name
                    byte[] l_prefix = ("sMN " + l_name + " ").getBytes(StandardCharsets.ISO_8859_1);
                    byte[] l_colaB = m_device.colaB().answer(concat(l_prefix, Arrays.copyOfRange(rest, l_dataStart, rest.length)));
                    if (l_colaB[1] == 'F') {
                        return telegram(header, "FA", Arrays.copyOfRange(l_colaB, 3, l_colaB.length));
                    }
                    l_result = Arrays.copyOfRange(l_colaB, Math.min(l_prefix.length, l_colaB.length), l_colaB.length);
                }
                return telegram(header, l_byIndex ? "AI" : "AN", concat(Arrays.copyOf(rest, l_dataStart), l_result));
            }
        }
        byte[] l_colaB = m_device.colaB().answer(concat(("s" + command).getBytes(StandardCharsets.ISO_8859_1), rest));
        return telegram(header, new String(l_colaB, 1, 2, StandardCharsets.ISO_8859_1), Arrays.copyOfRange(l_colaB, 3, l_colaB.length));
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] l_ret = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, l_ret, first.length, second.length);
        return l_ret;
    }

    private static byte[] telegram(byte[] header, String command, byte[] data) {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        l_out.writeBytes(header);
        l_out.writeBytes(command.getBytes(StandardCharsets.ISO_8859_1));
        l_out.writeBytes(data);
        return l_out.toByteArray();
    }
}
