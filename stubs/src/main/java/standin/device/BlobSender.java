/*
 * Part of the device stand-in (a device is not rebuilt here; see ColaDevice): the blob server of a
 * camera, on a TCP port of 127.0.0.1 (2114 on the device; ColaDevice's "-blob PORT"). Clients
 * connect and send heart beats, which are read and dropped. The device's methods drive it:
 * PlayStart sets the variable "playing" to 1 and sends a frame every "blob.interval" ms (table,
 * default 100) to every client until PlayStop (playing 0); SingleStep sends one frame.
 * A frame is packed as the project's BlobFilterInputStream and BlobMachine read it: four STX,
 * the length (4 bytes, big endian), protocol version 1 (2 bytes), 'b', the blob, 'E'. The blob is
 * the one the vision-sensor API's DataReceiver parses (CommonSegmentParser, BlobDataAG,
 * DepthMapData): blob id 1, two segments (offset and change counter each), the XML metadata
 * (SickRecord with a DataSetDepthMap of width "blob.width" x height "blob.height" from the table,
 * default 8 x 6, 16 bit distance, intensity and confidence) and the binary segment (little
 * endian: length, time stamp, version 2, frame number, quality, status, the three channels,
 * checksum 0, length). The image is generated: distances rise along rows and columns and move
 * with the frame number, intensity follows the column, confidence is full.
 */
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Blob server of the camera stand-in. */
final class BlobSender implements Runnable {

    private final ServerSocket m_server;
    private final ColaDevice m_device;
    private final List<OutputStream> m_clients = new CopyOnWriteArrayList<>();
    private volatile Thread m_player;
    private long m_frameNumber;

    BlobSender(int port, ColaDevice device) throws IOException {
        m_server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        m_device = device;
        if (device.getValue("playing") == null) {
            device.setValue("playing", "0");
        }
    }

    int getPort() {
        return m_server.getLocalPort();
    }

    BlobSender start() {
        Thread l_thread = new Thread(this, "BlobSender");
        l_thread.setDaemon(true);
        l_thread.start();
        return this;
    }

    void close() throws IOException {
        m_player = null;
        m_server.close();
    }

    /** Accepts clients until closed; each one's heart beats are read on a thread of its own. */
    @Override
    public void run() {
        while (!m_server.isClosed()) {
            try {
                final Socket l_client = m_server.accept();
                final OutputStream l_out = l_client.getOutputStream();
                m_clients.add(l_out);
                Thread l_thread = new Thread(() -> {
                    try (Socket l_socket = l_client; InputStream l_in = l_socket.getInputStream()) {
                        while (l_in.read() >= 0) {
                            // heart beat ("BlbReq")
                        }
                    } catch (IOException e) {
                        // client gone
                    }
                    m_clients.remove(l_out);
                }, "BlobSender-client");
                l_thread.setDaemon(true);
                l_thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Called for every method the device runs (sMN name). */
    void methodCalled(String name) {
        switch (name) {
            case "PlayStart":
                m_device.setValue("playing", "1");
                if (m_player == null) {
                    m_player = new Thread(this::play, "BlobSender-play");
                    m_player.setDaemon(true);
                    m_player.start();
                }
                break;
            case "PlayStop":
                m_device.setValue("playing", "0");
                m_player = null;
                break;
            case "SingleStep":
                send();
                break;
            default:
                break;
        }
    }

    private void play() {
        Thread l_me = Thread.currentThread();
        while (m_player == l_me) {
            send();
            try {
                Thread.sleep(Long.parseLong(m_device.getValue("blob.interval", "100")));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void send() {
        byte[] l_blob = blob(++m_frameNumber);
        ByteBuffer l_frame = ByteBuffer.allocate(8 + 3 + l_blob.length + 1);
        l_frame.put(new byte[] { 2, 2, 2, 2 }).putInt(3 + l_blob.length).putShort((short) 1).put((byte) 'b');
        l_frame.put(l_blob).put((byte) 'E');
        for (OutputStream l_client : m_clients) {
            try {
                l_client.write(l_frame.array());
                l_client.flush();
            } catch (IOException e) {
                m_clients.remove(l_client);
            }
        }
        System.out.println("blob frame " + m_frameNumber + " (" + l_blob.length + " bytes) to " + m_clients.size() + " client(s)");
    }

    /** @return one blob: segment table, XML metadata, binary segment */
    byte[] blob(long frameNumber) {
        int l_width = Integer.parseInt(m_device.getValue("blob.width", "8"));
        int l_height = Integer.parseInt(m_device.getValue("blob.height", "6"));
        byte[] l_xml = metadata(l_width, l_height).getBytes(StandardCharsets.UTF_8);
        int l_pixels = l_width * l_height;
        ByteBuffer l_binary = ByteBuffer.allocate(4 + 8 + 2 + 4 + 1 + 1 + 3 * 2 * l_pixels + 4 + 4).order(ByteOrder.LITTLE_ENDIAN);
        l_binary.putInt(l_binary.capacity()).putLong(System.currentTimeMillis()).putShort((short) 2);
        l_binary.putInt((int) frameNumber).put((byte) 3).put((byte) 1);
        for (int i = 0; i < l_pixels; i++) {
            l_binary.putShort((short) (1000 + 10 * (i / l_width) + (i % l_width) + frameNumber));
        }
        for (int i = 0; i < l_pixels; i++) {
            l_binary.putShort((short) (100 * (i % l_width)));
        }
        for (int i = 0; i < l_pixels; i++) {
            l_binary.putShort((short) 0xFFFF);
        }
        l_binary.putInt(0).putInt(l_binary.capacity());

        int l_header = 2 + 2 + 2 * 8;
        ByteBuffer l_blob = ByteBuffer.allocate(l_header + l_xml.length + l_binary.capacity());
        l_blob.putShort((short) 1).putShort((short) 2);
        l_blob.putInt(l_header).putInt(1).putInt(l_header + l_xml.length).putInt(1);
        l_blob.put(l_xml).put(l_binary.array());
        return l_blob.array();
    }

    private static String metadata(int width, int height) {
        StringBuilder l_transform = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            l_transform.append("<value>").append(i % 5 == 0 ? 1 : 0).append("</value>");
        }
        return "<SickRecord><Revision>1</Revision><SchemaChecksum>00</SchemaChecksum><ChecksumFile>x</ChecksumFile>"
            + "<DataSets><DataSetDepthMap id=\"1\" datacount=\"1\"><FormatDescriptionDepthMap><DataStream>"
            + "<Width>" + width + "</Width><Height>" + height + "</Height>"
            + "<CameraToWorldTransform>" + l_transform + "</CameraToWorldTransform>"
            + "<CameraMatrix><FX>146.5</FX><FY>146.5</FY><CX>" + (width - 1) / 2f + "</CX><CY>" + (height - 1) / 2f + "</CY></CameraMatrix>"
            + "<CameraDistortionParams><K1>0</K1><K2>0</K2><P1>0</P1><P2>0</P2><K3>0</K3></CameraDistortionParams>"
            + "<FocalToRayCross>0</FocalToRayCross><FrameNumber>uint32</FrameNumber><Quality>uint8</Quality>"
            + "<Status>uint8</Status><Distance>uint16</Distance><Intensity>uint16</Intensity><Confidence>uint16</Confidence>"
            + "</DataStream></FormatDescriptionDepthMap></DataSetDepthMap></DataSets></SickRecord>";
    }
}
