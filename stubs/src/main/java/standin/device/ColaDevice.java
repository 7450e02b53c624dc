/*
 * Stand-in for a sensor device (a device is not rebuilt here): answers CoLa A (and B) telegrams on a TCP
 * port of 127.0.0.1 from a table of variable values, so that the device tools and the terminal
 * have something to talk to. It knows no types: a value is the CoLa A text after the name, kept
 * and given back as it is.
 *
 * The table is a properties file: "Name=value text" per variable, "index.N=Name" for reads by
 * index (sRI/sWI, N in hex as on the wire), "index.method.N=Name" for methods by index (sMI),
 * "method.Name=answer text" for the answer of sMN Name.
 * Answers: sRN/sRI -> sRA, sWN/sWI -> sWA (value stored), sMN/sMI -> sAN/sAI (Run answers 1 = success
 * unless the table says otherwise, other methods the table's text or nothing; what each call is
 * sent is kept, see MethodCalls),
 * sEN/sEI -> sEA; an unknown variable or index gives sFA 3 (the code's VARIABLE_UNKNOWNINDEX), any
 * other command sFA 2. SetAccessMode(level, password hash) answers 1 only when the hash is the one
 * the client computes (the program's Util.calcMD5, 0 for an empty password) from the level's
 * password in the table, "user.N.password" as for CoLa 2 (Operator: empty unless given; a level
 * without one is refused), else 0. No other access checks in CoLa A and B. GetDescription uploads
 * the description or the driver that the table's "upload.driver" names (see DescriptionUpload).
 * With "-udp PORT" (30718 as on a device) it also answers the UDP scan (see ColaScanResponder).
 * A connection that starts with the CoLa B start field is answered in CoLa B from the same table
 * (see ColaBDevice; "-description FILE" names the plain device description whose types it uses
 * and that it uploads). With "-blob PORT" (2114 as on a camera) it also sends blob frames on
 * PlayStart/SingleStep (see BlobSender). With "-cola2 PORT" (2122 as on a device) it also answers
 * CoLa 2 from the same table, with secure user levels (see Cola2Device, Cola2Users).
 * Started as a driver's emulator, it takes the port from "-tcpport" and ignores the other options
 * that the program passes ("-blobport", "-deviceVariant").
 */
package standin.device;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** CoLa A/B device stand-in on 127.0.0.1. */
public class ColaDevice implements Runnable {

    private static final int STX = 2;
    private static final int ETX = 3;

    private final ServerSocket m_server;
    private final Map<String, String> m_table = new ConcurrentHashMap<>();
    private volatile ColaBDevice m_colaB;
    private BlobSender m_blobs;
    private final MethodCalls m_calls = new MethodCalls();
    private Cola2Device m_cola2;
    private volatile DescriptionUpload m_upload;

    /**
     * @param port the port on 127.0.0.1, 0 for a free one
     * @param table the variable values, indexes and method answers (see the top of this file)
     */
    public ColaDevice(int port, Properties table) throws IOException {
        m_table.put("method.Run", "1");
        for (String l_key : table.stringPropertyNames()) {
            m_table.put(l_key, table.getProperty(l_key));
        }
        m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        m_colaB = new ColaBDevice(this, null);
        m_upload = new DescriptionUpload(null, m_table.get("upload.driver"));
    }

    public static void main(String[] args) throws IOException {
        int l_port = 2111;
        int l_udpPort = -1;
        int l_blobPort = -1;
        int l_cola2Port = -1;
        File l_description = null;
        Properties l_table = new Properties();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("-port".equals(args[i]) || "-tcpport".equalsIgnoreCase(args[i])) {
                l_port = Integer.parseInt(args[i + 1]);
            } else if ("-udp".equals(args[i])) {
                l_udpPort = Integer.parseInt(args[i + 1]);
            } else if ("-blob".equals(args[i])) {
                l_blobPort = Integer.parseInt(args[i + 1]);
            } else if ("-cola2".equals(args[i])) {
                l_cola2Port = Integer.parseInt(args[i + 1]);
            } else if ("-description".equals(args[i])) {
                l_description = new File(args[i + 1]);
            } else if ("-values".equals(args[i])) {
                try (InputStream l_in = new FileInputStream(args[i + 1])) {
                    l_table.load(l_in);
                }
            }
        }
        ColaDevice l_device = new ColaDevice(l_port, l_table).describe(l_description);
        System.out.println("CoLa A/B device stand-in on 127.0.0.1:" + l_device.getPort());
        if (l_blobPort >= 0) {
            System.out.println("blob frames on port " + l_device.sendBlobs(l_blobPort));
        }
        if (l_cola2Port >= 0) {
            System.out.println("CoLa 2 on port " + l_device.cola2(l_cola2Port));
        }
        if (l_udpPort >= 0) {
            ColaScanResponder l_scan = new ColaScanResponder(l_udpPort, l_device).start();
            System.out.println("UDP scan answers on port " + l_scan.getPort());
        }
        l_device.run();
    }

    public int getPort() {
        return m_server.getLocalPort();
    }

    /** @return the value text the stand-in holds for a variable, null if none */
    public String getValue(String name) {
        return m_table.get(name);
    }

    /** @return the value text the stand-in holds for a table entry, trimmed, or otherwise if none */
    public String getValue(String name, String otherwise) {
        String l_value = m_table.get(name);
        return l_value == null ? otherwise : l_value.trim();
    }

    /** @return what the method calls sent, per method */
    public MethodCalls getCalls() {
        return m_calls;
    }

    /** Stores a value (for the UDP scan's IP change). */
    void setValue(String name, String value) {
        m_table.put(name, value);
    }

    /** Answers CoLa B with the types of a plain device description and uploads it (null: none). */
    public ColaDevice describe(File description) throws IOException {
        m_colaB = new ColaBDevice(this, description);
        m_upload = new DescriptionUpload(description, m_table.get("upload.driver"));
        return this;
    }

    /** Starts the blob server of a camera on a port of 127.0.0.1 (0 for a free one). @return the port */
    public int sendBlobs(int port) throws IOException {
        m_blobs = new BlobSender(port, this).start();
        return m_blobs.getPort();
    }

    ColaBDevice colaB() {
        return m_colaB;
    }

    /** Starts the CoLa 2 server on a port of 127.0.0.1 (0 for a free one). @return the port */
    public int cola2(int port) throws IOException {
        m_cola2 = new Cola2Device(port, this).start();
        return m_cola2.getPort();
    }

    /** @return the CoLa 2 port, -1 if there is none */
    int getCola2Port() {
        return m_cola2 == null ? -1 : m_cola2.getPort();
    }

    /** Serves on a daemon thread. */
    public ColaDevice start() {
        Thread l_thread = new Thread(this, "ColaDevice");
        l_thread.setDaemon(true);
        l_thread.start();
        return this;
    }

    public void close() throws IOException {
        m_server.close();
        if (m_blobs != null) {
            m_blobs.close();
        }
        if (m_cola2 != null) {
            m_cola2.close();
        }
    }

    /** Accepts clients until closed, one thread each. */
    @Override
    public void run() {
        while (!m_server.isClosed()) {
            try {
                final Socket l_client = m_server.accept();
                Thread l_thread = new Thread(() -> serve(l_client), "ColaDevice-client");
                l_thread.setDaemon(true);
                l_thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        try (Socket l_client = client) {
            InputStream l_in = new BufferedInputStream(l_client.getInputStream());
            OutputStream l_out = l_client.getOutputStream();
            l_in.mark(2);
            if (l_in.read() == STX && l_in.read() == STX) {
                l_in.reset();
                m_colaB.serve(l_in, l_out);
                return;
            }
            l_in.reset();
            ByteArrayOutputStream l_frame = null;
            int l_byte;
            while ((l_byte = l_in.read()) >= 0) {
                if (l_byte == STX) {
                    l_frame = new ByteArrayOutputStream();
                } else if (l_byte == ETX && l_frame != null) {
                    String l_request = new String(l_frame.toByteArray(), StandardCharsets.ISO_8859_1);
                    String l_answer = answer(l_request);
                    System.out.println("-> " + l_request + "\n<- " + l_answer);
                    // one write, so that the frame arrives in one piece
                    l_out.write(((char) STX + l_answer + (char) ETX).getBytes(StandardCharsets.ISO_8859_1));
                    l_out.flush();
                    l_frame = null;
                } else if (l_frame != null) {
                    l_frame.write(l_byte);
                }
            }
        } catch (IOException e) {
            // client gone
        }
    }

    /** @return the answer text (without STX/ETX) to one request text */
    String answer(String request) {
        // "sXX name[ data]"
        String[] l_parts = request.split(" ", 3);
        String l_command = l_parts[0];
        String l_name = l_parts.length > 1 ? l_parts[1] : "";
        String l_data = l_parts.length > 2 ? l_parts[2] : null;
        switch (l_command) {
            case "sRN":
                return read(l_name, l_name);
            case "sRI":
                String l_indexed = m_table.get("index." + l_name.toUpperCase());
                return l_indexed == null ? "sFA 3" : read(l_indexed, l_name);
            case "sWN":
                if (!m_table.containsKey(l_name) || l_data == null) {
                    return "sFA 3";
                }
                m_table.put(l_name, l_data);
                return "sWA " + l_name;
            case "sWI":
            case "sMI":
                // by index: answered as by name, with the index in place of the name (sWA i, sAI i ...)
                String l_target = m_table.get((l_command.equals("sMI") ? "index.method." : "index.") + l_name.toUpperCase());
                if (l_target == null) {
                    return "sFA 3";
                }
                String l_named = answer(l_command.replace('I', 'N') + " " + l_target + (l_data == null ? "" : " " + l_data));
                return l_named.startsWith("sFA") ? l_named
                        : l_named.substring(0, 2) + (l_command.equals("sMI") ? "I" : "A") + " " + l_name + l_named.substring(4 + l_target.length());
            case "sMN":
                if ("GetDescription".equals(l_name)) {
                    return "sAN GetDescription " + m_upload.answer(l_data);
                }
                if (m_blobs != null) {
                    m_blobs.methodCalled(l_name);
                }
                m_calls.add(l_name, l_data);
                String l_result = l_name.equals("SetAccessMode") ? accessMode(l_data) : m_table.get("method." + l_name);
                return "sAN " + l_name + (l_result == null || l_result.isEmpty() ? "" : " " + l_result);
            case "sEN":
            case "sEI":
                return "sEA " + l_name + (l_data == null ? "" : " " + l_data);
            default:
                return "sFA 2";
        }
    }

    /** @return "1" if the arguments "level password-hash" (CoLa A text) name a level of the table and its password, else "0" */
    private String accessMode(String data) {
        String[] l_args = data == null ? new String[0] : data.trim().split(" +");
        if (l_args.length < 2) {
            return "0";
        }
        int l_level = l_args[0].matches("[+-].*") ? Integer.parseInt(l_args[0]) : Integer.parseInt(l_args[0], 16);
        String l_password = getValue("user." + l_level + ".password", l_level == DAUserLevel.OPERATOR.intValue() ? "" : null);
        return l_password != null && Long.parseLong(l_args[1], 16) == (l_password.isEmpty() ? 0 : Util.calcMD5(l_password)) ? "1" : "0";
    }

    private String read(String name, String answerName) {
        String l_value = m_table.get(name);
        if (l_value == null || name.startsWith("method.") || name.startsWith("index.")) {
            return "sFA 3";
        }
        return "sRA " + answerName + " " + l_value;
    }
}
