/*
 * Checks that Packet2StreamConverter.disconnect() and a packet listener that sends a reply do not
 * block each other. OnePacketFilter delivers one packet. The listener, running on the reader
 * thread, waits until disconnect() closes the filter and then sends a reply. The test needs
 * disconnect to end within a second and the reply byte to reach the stub's output stream. The
 * static latch s_closed is shared by the filter, the listener and the test, and it is reset at the
 * start of the test.
 */
package de.galrivio.sopas.communication.cola;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A packet connection over a stream, whose receive listeners run on the reader thread.
 */
public class Packet2StreamConverterTest {

    /** Counted down when the connection closes the filter stream, i.e. while disconnect() runs. */
    private static CountDownLatch s_closed;

    @Test
    public void listenerRepliesWhileDisconnectRuns() throws Exception {
        // The converter is given only the filter's class, so the filter can reach this latch only
        // through a static field; it is made new for each run.
        s_closed = new CountDownLatch(1);
        StreamStub l_stream = new StreamStub();
        Packet2StreamConverter l_converter = new Packet2StreamConverter(l_stream, OnePacketFilter.class,
                new ConnectInfo(Collections.<String, Object>emptyMap()));
        CountDownLatch l_received = new CountDownLatch(1);
        // Signals that the packet arrived, waits until disconnect() has closed the filter, then
        // replies. The send therefore happens while disconnect() is still running.
        l_converter.addPacketListener(packet -> {
            l_received.countDown();
            try {
                s_closed.await();
            } catch (InterruptedException e) {
                // disconnect() interrupts the reader thread right after closing its stream
            }
            try {
                l_converter.sendPacket(new ByteBuffer(new byte[] {'r'}));
            } catch (IOException e) {
                // the reply is then missing from the stream
            }
        });
        l_converter.connect();
        // The packet must arrive before disconnect starts; otherwise the listener would not yet be
        // waiting when the filter closes.
        assertTrue(l_received.await(1, TimeUnit.SECONDS));

        Thread l_disconnect = new Thread(() -> {
            try {
                l_converter.disconnect();
            } catch (IOException e) {
                // the thread ends
            }
        });
        l_disconnect.setDaemon(true);
        l_disconnect.start();
        // The join timeout keeps the test from hanging, and the daemon flag lets the JVM exit if
        // the thread stays stuck.
        l_disconnect.join(1000);

        assertFalse("disconnect() and the replying listener block each other", l_disconnect.isAlive());
        // Only the reply byte 'r' is expected; it shows that the listener's send reached the
        // output stream while disconnect ran.
        assertArrayEquals(new byte[] {'r'}, l_stream.m_sent.toByteArray());
    }

    /** A filter stream that delivers one packet, then waits until it is closed. */
    public static final class OnePacketFilter implements IPacketFilterInputStream {

        /**
         * Set on the first readPacket call, so the byte 'q' is the one and only packet delivered.
         */
        private boolean m_delivered;

        /**
         * The arguments are ignored; the filter reads nothing from the given stream.
         */
        public OnePacketFilter(InputStream in, PacketConnectionListener rawReceiveListener,
                IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver, int fragmentationTimeout) {
        }

        @Override
        public void readPacket(ByteBuffer bytesToRead) throws IOException {
            if (!m_delivered) {
                m_delivered = true;
                bytesToRead.append((byte) 'q');
                return;
            }
            try {
                s_closed.await();
            } catch (InterruptedException e) {
                // closed before
            }
            // Once closed, the read ends with InterruptedIOException instead of returning another
            // packet.
            throw new InterruptedIOException();
        }

        @Override
        public void close() {
            // Releasing the latch wakes both this filter's second read and the listener waiting in
            // the test.
            s_closed.countDown();
        }
    }

    private static final class StreamStub implements IStreamConnection {

        /**
         * Collects every byte the converter sends, for the check at the end of the test.
         */
        private final ByteArrayOutputStream m_sent = new ByteArrayOutputStream();
        private volatile boolean m_connected;

        @Override
        public void connect() {
            m_connected = true;
        }

        @Override
        public void disconnect() {
            m_connected = false;
        }

        @Override
        public boolean isConnected() {
            return m_connected;
        }

        @Override
        public InputStream getInputStream() {
            // Empty input: packets come only from OnePacketFilter, never from this stream.
            return new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public OutputStream getOutputStream() {
            return m_sent;
        }
    }
}
