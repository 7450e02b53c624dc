/*
 * Sends a device identification or variable read request through the real connection classes to a
 * FakeDevice server thread on loopback. The server cuts the frames the client sends, records their
 * payloads and answers known requests in the same framing. CoLa A uses ASCII frames between STX
 * and ETX, CoLa B uses a binary frame with a checksum, and CoLa 2 uses a binary frame with a
 * session header. Each test builds its own FakeDevice first, because the connection settings need
 * its port, and then connects. The parsed result is checked on one side and the recorded request
 * bytes on the other.
 */
package de.galrivio.sopas.scl.internal.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.communication.cola.Cola2DataTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.ITelegramListener;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;

/**
 * A read request framed in CoLa A, CoLa B and CoLa 2 through the connection classes, answered by
 * a device stand-in on 127.0.0.1, and the parsed answer.
 */
public class ColaLinkTest {

    /**
     * Start and end bytes of a CoLa A frame; STX is also repeated four times to start a binary
     * frame.
     */
    private static final byte STX = 2;
    private static final byte ETX = 3;

    /**
     * Set by each test and closed in tearDown, so a failing test still frees its port and its
     * server thread.
     */
    private FakeDevice m_device;
    private IConnection m_connection;

    @After
    public void tearDown() throws IOException {
        // The connection is disconnected before the device is closed, so the client side ends the
        // link first.
        if (m_connection != null) {
            m_connection.disconnect();
        }
        if (m_device != null) {
            m_device.close();
        }
    }

    @Test
    public void colaAReadsDeviceIdentByName() throws Exception {
        // The answer lists each string with its length in front: 4 before Test and 4 before V1.0.
        // Any other request gets no answer.
        m_device = new FakeDevice(false, request -> "sRN DeviceIdent".equals(ascii(request))
                ? "sRA DeviceIdent 4 Test 4 V1.0".getBytes(StandardCharsets.US_ASCII) : null);
        DeviceIdent l_ident = checkConnection(new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), m_device.getPort(),
                ColaDialect.COLA_A).colaAddressingMode(ColaAddressingMode.BY_NAME).build());

        assertEquals("Test", l_ident.getName());
        assertEquals("V1.0", l_ident.getVersion());
        // The by-name request is sent as plain ASCII text with no index bytes.
        assertEquals("sRN DeviceIdent", ascii(m_device.m_requests.get(0)));
    }

    @Test
    public void commLogTellsAnswerFromRequest() throws Exception {
        m_device = new FakeDevice(false, request -> "sRN DeviceIdent".equals(ascii(request))
                ? "sRA DeviceIdent 4 Test 4 V1.0".getBytes(StandardCharsets.US_ASCII) : null);
        m_connection = new ConnectionFactory(STANDARD_BLOCK).createConnection(new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(),
                m_device.getPort(), ColaDialect.COLA_A).colaAddressingMode(ColaAddressingMode.BY_NAME).build());
        List<CommDirection> l_directions = new CopyOnWriteArrayList<>();
        // The listener is called once for every frame logged. It can run on a reader thread, so
        // the list is a CopyOnWriteArrayList.
        m_connection.toColaConnection().setListener((source, direction, data) -> l_directions.add(direction));
        m_connection.connect();
        m_connection.checkConnection(HubAddress.ROOT_ADDRESS);

        // Exactly one SEND and then one RECEIVE must be logged; a duplicate or missing entry
        // breaks the equality.
        assertEquals(Arrays.asList(CommDirection.SEND, CommDirection.RECEIVE), l_directions);
    }

    @Test
    public void colaBReadsDeviceIdentByIndex() throws Exception {
        // A by-index read request: sRI followed by index 0 as two bytes.
        final byte[] l_request = {'s', 'R', 'I', 0, 0};
        // The answer echoes sRA and index 0,0, then gives each string as a two-byte length 0,4
        // followed by its four ASCII bytes.
        final byte[] l_answer = concat(new byte[] {'s', 'R', 'A', 0, 0, 0, 4}, "Test".getBytes(StandardCharsets.US_ASCII),
                new byte[] {0, 4}, "V1.0".getBytes(StandardCharsets.US_ASCII));
        // true selects binary framing, so this device reads 4 x STX, a length and a payload, and
        // here a trailing XOR checksum.
        m_device = new FakeDevice(true, request -> Arrays.equals(l_request, request) ? l_answer : null);
        DeviceIdent l_ident = checkConnection(new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), m_device.getPort(),
                ColaDialect.COLA_B).colaAddressingMode(ColaAddressingMode.BY_INDEX).build());

        assertEquals("Test", l_ident.getName());
        assertEquals("V1.0", l_ident.getVersion());
        assertTrue(Arrays.equals(l_request, m_device.m_requests.get(0)));
    }

    @Test
    public void cola2ReadsVariableByName() throws Exception {
        // Bytes 2 to 5 carry the session ID 0x11223344 and the last two carry the request ID 7,
        // which match the values given to the telegram below and checked on the answer.
        final byte[] l_header = {0, 0, 0x11, 0x22, 0x33, 0x44, 0, 7};
        // The name in a CoLa 2 request is followed by a space before any data.
        final byte[] l_request = concat(l_header, "RN DeviceIdent ".getBytes(StandardCharsets.US_ASCII));
        // The answer repeats the header, so the client can match it to the session and request.
        // Its data is a string with length 0,4 followed by Test.
        final byte[] l_answer = concat(l_header, "RA DeviceIdent ".getBytes(StandardCharsets.US_ASCII), new byte[] {0, 4, 'T', 'e', 's', 't'});
        m_device = new FakeDevice(true, request -> Arrays.equals(l_request, request) ? l_answer : null);
        // The flag is set before connect(), and the server thread only reads it after accept(), so
        // the first frame is already cut without a checksum; volatile makes the write visible to
        // that thread.
        m_device.m_cola2 = true;
        m_connection = new ConnectionFactory(STANDARD_BLOCK).createConnection(
                new Cola2TCPSettings.Builder(InetAddress.getLoopbackAddress(), m_device.getPort())
                        .colaAddressingMode(ColaAddressingMode.BY_NAME).build());
        m_connection.connect();
        final LinkedBlockingQueue<Telegram> l_received = new LinkedBlockingQueue<>();
        // The test goes below the IConnection API to the master telegram connection so it can send
        // one raw RN telegram and see the parsed answer.
        ITelegramConnection l_master = ((Cola2Connection<?>) m_connection).getMasterConnection();
        l_master.addTelegramListener(new ITelegramListener() {
            @Override
            public void onReceive(Telegram telegram) {
                l_received.add(telegram);
            }
        });

        // The arguments carry session 0x11223344 and request 7, which must come out as the header
        // bytes the device expects in l_request.
        l_master.sendTelegram(new Cola2DataTelegram((short) 0, (short) 0, null, 0x11223344L, 7, Command.RN, "DeviceIdent", null));

        // Waits at most 5 s; poll returns null if no telegram was parsed, which the next assertion
        // reports.
        Cola2DataTelegram l_telegram = (Cola2DataTelegram) l_received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer parsed", l_telegram);
        assertEquals(Command.RA, l_telegram.m_command);
        assertEquals(0x11223344L, l_telegram.m_sessionID);
        assertEquals(7, l_telegram.m_requestID);
        assertEquals("DeviceIdent", l_telegram.m_sopasName);
        // The data keeps its length prefix; only the header and the name are split off into
        // fields.
        assertEquals(new ByteBuffer(new byte[] {0, 4, 'T', 'e', 's', 't'}), l_telegram.m_data);
        assertTrue(Arrays.equals(l_request, m_device.m_requests.get(0)));
    }

    /**
     * Creates and connects the connection and runs checkConnection on the root hub address, which
     * sends the DeviceIdent read and parses the answer.
     */
    private DeviceIdent checkConnection(Settings settings) throws IOException {
        m_connection = new ConnectionFactory(STANDARD_BLOCK).createConnection(settings);
        m_connection.connect();
        return m_connection.checkConnection(HubAddress.ROOT_ADDRESS);
    }

    /**
     * Always returns the standard block description whatever device info comes in, so DeviceIdent
     * can be parsed without reading any device description file.
     */
    private static final DescriptionProvider STANDARD_BLOCK = new DescriptionProvider() {
        @Override
        public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) {
            return StandardBlockDescription.getInstance();
        }
    };

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * Joins the arrays in order; with no parts it returns an empty array.
     */
    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        for (byte[] l_part : parts) {
            l_out.write(l_part, 0, l_part.length);
        }
        return l_out.toByteArray();
    }

    /**
     * Stands in for a device: takes one client, cuts its frames (CoLa A: STX ... ETX; CoLa B and
     * CoLa 2: 4 x STX, 4 length bytes, payload, CoLa B one checksum byte), keeps the payloads and
     * answers the known ones in the same framing.
     */
    private static final class FakeDevice implements Runnable {
        /**
         * Loopback server with a backlog of 1; run() accepts only one client.
         */
        private final ServerSocket m_server;
        /**
         * true for CoLa B and CoLa 2 framing, false for CoLa A.
         */
        private final boolean m_binary;
        /**
         * Maps a request payload to the answer payload, or to null to send nothing back.
         */
        private final Function<byte[], byte[]> m_answers;
        /**
         * Filled by the server thread and read by the test thread, hence the copy-on-write list.
         */
        private final List<byte[]> m_requests = new CopyOnWriteArrayList<>();
        private volatile boolean m_cola2;
        /**
         * Set by the server thread and read in close() on the test thread, hence volatile.
         */
        private volatile Socket m_client;

        FakeDevice(boolean binary, Function<byte[], byte[]> answers) throws IOException {
            m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            m_binary = binary;
            m_answers = answers;
            // A daemon thread, so a device whose client never connects can't keep the JVM running.
            Thread l_thread = new Thread(this, "FakeDevice");
            l_thread.setDaemon(true);
            l_thread.start();
        }

        int getPort() {
            return m_server.getLocalPort();
        }

        @Override
        public void run() {
            try (Socket l_client = m_server.accept()) {
                m_client = l_client;
                DataInputStream l_in = new DataInputStream(l_client.getInputStream());
                OutputStream l_out = l_client.getOutputStream();
                // Loops until a read throws: end of stream gives the closed IOException or an
                // EOFException, and close() gives a SocketException. All of these end the thread
                // through the catch below.
                while (true) {
                    byte[] l_request = m_binary ? readBinary(l_in) : readColaA(l_in);
                    // The request is recorded before it is answered, so tests can check requests
                    // that got no answer too.
                    m_requests.add(l_request);
                    byte[] l_answer = m_answers.apply(l_request);
                    if (l_answer != null) {
                        // The answer goes out in the same framing as the request: a binary frame,
                        // or the payload between STX and ETX.
                        l_out.write(m_binary ? frameBinary(l_answer) : concat(new byte[] {STX}, l_answer, new byte[] {ETX}));
                        l_out.flush();
                    }
                }
            } catch (IOException e) {
                // client gone
            }
        }

        /**
         * Skips every byte before STX, then collects bytes up to ETX; neither delimiter is kept.
         * End of stream before either delimiter throws.
         */
        private static byte[] readColaA(InputStream in) throws IOException {
            ByteArrayOutputStream l_frame = new ByteArrayOutputStream();
            int l_byte;
            while ((l_byte = in.read()) != STX) {
                if (l_byte < 0) {
                    throw new IOException("closed");
                }
            }
            while ((l_byte = in.read()) != ETX) {
                if (l_byte < 0) {
                    throw new IOException("closed");
                }
                l_frame.write(l_byte);
            }
            return l_frame.toByteArray();
        }

        /**
         * The first int must be four STX bytes (0x02020202). The next int is the payload length,
         * read big-endian by DataInputStream.
         */
        private byte[] readBinary(DataInputStream in) throws IOException {
            assertEquals(0x02020202, in.readInt());
            byte[] l_payload = new byte[in.readInt()];
            in.readFully(l_payload);
            // Only CoLa B frames end with a checksum byte; CoLa 2 frames end with the payload.
            if (!m_cola2) {
                assertEquals(checksum(l_payload), in.readByte());
            }
            return l_payload;
        }

        private byte[] frameBinary(byte[] payload) {
            // Writes the payload length big-endian in 4 bytes after the four STX bytes. For
            // example, a 6-byte payload gives 0,0,0,6.
            byte[] l_head = {STX, STX, STX, STX, (byte) (payload.length >> 24), (byte) (payload.length >> 16),
                    (byte) (payload.length >> 8), (byte) payload.length};
            return m_cola2 ? concat(l_head, payload) : concat(l_head, payload, new byte[] {checksum(payload)});
        }

        /**
         * XOR of all payload bytes; an empty payload gives 0.
         */
        private static byte checksum(byte[] payload) {
            byte l_xor = 0;
            for (byte l_byte : payload) {
                l_xor ^= l_byte;
            }
            return l_xor;
        }

        /**
         * Closing the server first stops a pending accept(). Closing the client then breaks a
         * blocked read, which ends run().
         */
        void close() throws IOException {
            m_server.close();
            if (m_client != null) {
                m_client.close();
            }
        }
    }
}
