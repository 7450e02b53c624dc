/*
 * Splits a byte stream into protocol packets. A background reader thread copies bytes from the
 * wrapped stream into a bounded raw ring buffer, and available() asks the subclass's
 * findNextPacket to move one complete packet into a second buffer that the read methods drain. The
 * two threads coordinate through wait/notify on the raw buffer, while m_sync guards the packet
 * buffer and the hand-over between the buffers. If raw bytes sit without forming a packet, a
 * fragmentation timeout is scheduled whose callback clears the raw buffer, and completing a packet
 * cancels it.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.AdaptiveByteRingBuffer;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class ColaFilterInputStream extends FilterInputStream implements IPacketFilterInputStream {

    private static final Logger LOG = Logger.getLogger(ColaFilterInputStream.class.getName());
    /**
     * Wait slice in milliseconds; waiters wake at least this often to check whether the reader
     * thread has ended.
     */
    private static final long WAIT_TICK = 200;
    private static final int TMP_BUFSIZE = 32 * 0x400;
    /**
     * Scheduling state of m_timeoutCallback, changed only while synchronized on the callback, so
     * the timeout is armed at most once at a time.
     */
    private static final int CALLBACK_SCHEDULED = 0;
    private static final int CALLBACK_NOT_SCHEDULED = 1;
    private final long m_fragmentationTimeout;
    private final ReaderThread m_readerThread;
    private final ITimeoutObserver m_timeoutObserver;
    private final PacketConnectionListener m_connectionListener;
    protected final IRxStateListener m_rxStateListener;
    /**
     * Scratch buffer used only by readPacket for chunked reads.
     */
    private final byte[] m_tmpBuf = new byte[TMP_BUFSIZE];
    /**
     * Bytes received from the stream but not yet framed; filled by the reader thread and sized by
     * maxFrameSize.
     */
    protected final IByteRingBuffer m_rawData;
    /**
     * Remaining bytes of the current framed packet, handed out by the read methods.
     */
    protected final IByteRingBuffer m_filteredPacket;
    private final TimeoutCallback m_timeoutCallback;
    private int m_timeoutCallbackState;
    protected final Object m_sync = new Object();
    private long m_startTime = -1;

    ColaFilterInputStream(InputStream in, PacketConnectionListener rawReceiveListener,
            IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver,
            int fragmentationTimeout, int maxFrameSize) {

        super(in);

        LOG.log(Level.FINE, "Creating instance");

        Assert.evalAssertion(in != null);
        Assert.evalAssertion(timeoutObserver != null);
        Assert.evalAssertion(rawReceiveListener != null);
        Assert.evalAssertion(fragmentationTimeout > 0);
        Assert.evalAssertion(maxFrameSize > 0);

        m_connectionListener = rawReceiveListener;
        m_timeoutObserver = timeoutObserver;
        m_fragmentationTimeout = fragmentationTimeout;
        m_rxStateListener = rxStateListener;
        m_rawData = new AdaptiveByteRingBuffer(maxFrameSize);
        m_filteredPacket = new AdaptiveByteRingBuffer(maxFrameSize);
        m_timeoutCallback = new TimeoutCallback();
        m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
        m_startTime = System.currentTimeMillis();

        // All fields the reader thread uses are assigned above, so starting it must stay the last
        // step.
        m_readerThread = new ReaderThread();
        m_readerThread.start();
    }

    @Override
    public final int read() throws IOException {

        byte[] l_byte = new byte[1];
        int i = read(l_byte, 0, 1);
        // Masking maps the signed byte to 0..255, as InputStream.read() requires.
        return (i == -1) ? -1 : l_byte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] b) throws IOException {

        return read(b, 0, b.length);
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {

        if (len == 0) {
            return 0;
        }

        if (len < 0 || off < 0 || b.length < off + len) {
            throw new IndexOutOfBoundsException();
        }

        // waitForData throws IOException once the reader thread has ended, so this loop stops
        // after EOF or a stream failure.
        while (available() == 0) {
            waitForData();
        }

        // Reads never cross packet boundaries: with 10 packet bytes left and len 4, four bytes are
        // copied and six stay for the next call.
        int l_len = Math.min(available(), len);
        ByteBuffer l_tmp = new ByteBuffer();
        // Peek and deallocate run under m_sync so available() cannot refill the packet buffer
        // between them.
        synchronized (m_sync) {
            m_filteredPacket.peek(l_tmp, 0, l_len);
            m_filteredPacket.deallocate(l_len);
        }
        l_tmp.copyInto(b, 0, off, l_len);

        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, new StringBuilder("outgoing [").append(getTimestamp()).append(
                    "]: ").append(l_tmp).toString());
        }
        return l_len;
    }

    @Override
    public int available() throws IOException {

        // While the wrapped stream still has bytes ready and the raw buffer has room, this waits
        // for the reader thread to pull them in, so framing sees as much data as possible.
        synchronized (m_rawData) {
            while (in.available() > 0 && m_rawData.getSize() < m_rawData.getMaxSize()) {
                // wait for some data
                waitForData();
            }
        }

        synchronized (m_sync) {
            // A new packet is searched for only once the previous one has been read completely.
            if (m_filteredPacket.getSize() == 0 && m_rawData.getSize() > 0) {
                ByteBuffer l_buf = new ByteBuffer();
                // The old size shows whether findNextPacket consumed anything, either as a packet
                // or as dropped invalid data.
                int l_oldLen = m_rawData.getSize();

                findNextPacket(m_rawData, l_buf);

                // trigger timeout if there is remaining data in the buffer
                if (m_rawData.getSize() == l_oldLen || l_buf.getSize() == 0) {
                    if (m_rawData.getSize() > 0) {
                        synchronized (m_timeoutCallback) {
                            if (m_timeoutCallbackState == CALLBACK_NOT_SCHEDULED) {
                                m_timeoutObserver.schedule(m_timeoutCallback, m_fragmentationTimeout);
                                m_timeoutCallbackState = CALLBACK_SCHEDULED;
                            }
                        }
                    }
                } else {
                    // update filteredPacket
                    m_filteredPacket.put(l_buf);

                    synchronized (m_timeoutCallback) {
                        // A packet completed, so a pending fragmentation timeout is cancelled and
                        // cannot discard the bytes that follow.
                        if (m_timeoutCallbackState == CALLBACK_SCHEDULED) {
                            m_timeoutObserver.cancel(m_timeoutCallback);
                            m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
                        }
                    }

                    // State 0 reports that the raw buffer has been emptied; the reader thread
                    // reports 1 when bytes arrive into an empty buffer.
                    if (m_rxStateListener != null && m_rawData.getSize() == 0) {
                        m_rxStateListener.stateChanged(0);
                    }

                    // Wakes the reader thread if it is blocked because the raw buffer was full.
                    synchronized (m_rawData) {
                        m_rawData.notify();
                    }
                }
            }

            if (LOG.isLoggable(Level.FINEST)) {
                LOG.log(Level.FINEST, new StringBuilder("available() == ").append(
                        m_filteredPacket.getSize()).toString());
            }

            return m_filteredPacket.getSize();
        }
    }

    @Override
    public final void readPacket(ByteBuffer buf) throws IOException {

        // This single-byte read blocks until a packet exists; afterwards available() reports only
        // the rest of that same packet, because refilling happens only when the packet buffer is
        // empty.
        int l_byte = read();
        // premature EOF
        if (l_byte == -1) {
            return;
        }
        buf.append((byte) (l_byte & 0xFF));

        int l_remainingLength = available();
        // For a 40000-byte packet: one byte above, then 39999 remaining, read as chunks of 32768
        // and 7231.
        while (l_remainingLength > 0) {
            int l_len = read(m_tmpBuf);
            buf.append(m_tmpBuf, 0, l_len);
            l_remainingLength -= l_len;
        }
    }

    @Override
    public final void close() throws IOException {

        try {
            // Interrupting the reader also closes the wrapped stream, which ends a blocked read;
            // join waits for the thread to finish before the timeout is cancelled and the stream
            // closed.
            m_readerThread.interrupt();
            m_readerThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and continues with cleanup instead of abandoning it.
            Thread.currentThread().interrupt();
        } finally {
            LOG.log(Level.FINE, "Closing instance");
        }

        synchronized (m_timeoutCallback) {
            if (m_timeoutCallbackState == CALLBACK_SCHEDULED) {
                m_timeoutObserver.cancel(m_timeoutCallback);
                m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
            }
        }

        super.close();
    }

    /**
     * Lets subclasses discard len leading raw bytes; they are copied and reported to the
     * connection listener before being removed.
     */
    protected final void dropInvalidData(IByteRingBuffer rawData, int len) {

        ByteBuffer l_buf = new ByteBuffer();
        rawData.peek(l_buf, 0, len);
        LOG.log(Level.FINER, new StringBuilder("Dropping invalid data: ").append(l_buf).toString());
        m_connectionListener.receivingInvalidData(l_buf);
        rawData.deallocate(len);
    }

    /**
     * Called under m_sync from available(); the caller treats an unchanged raw size or an empty
     * buf as no packet yet, and otherwise appends buf to the packet buffer.
     */
    protected abstract void findNextPacket(IByteRingBuffer rawData, ByteBuffer buf);

    protected void waitForData() throws IOException {

        try {
            synchronized (m_rawData) {
                // The wait is bounded so a dead reader thread is noticed within one tick even
                // without a notify.
                m_rawData.wait(WAIT_TICK);
            }

            if (!m_readerThread.isAlive()) {
                // The cause is the reader's stored IOException, or null when it ended by EOF or
                // interruption.
                throw new IOException(m_readerThread.getException());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Interruption of the caller surfaces as InterruptedIOException with the interrupt
            // flag restored.
            throw new InterruptedIOException();
        }
    }

    private String getTimestamp() {

        return Long.toString(System.currentTimeMillis() - m_startTime);
    }

    private final class TimeoutCallback implements Runnable {

        @Override
        public void run() {

            // Holding m_sync keeps the reset from interleaving with available() framing the raw
            // buffer.
            synchronized (m_sync) {
                if (!m_readerThread.isAlive()) {
                    return;
                }

                try {
                    LOG.log(Level.FINE, new StringBuilder(
                            "Entered timeout callback (").append(Thread.currentThread().getName()).append(")").toString());
                    synchronized (m_rawData) {
                        // Drops the whole incomplete fragment so the next bytes are framed from a
                        // clean start.
                        m_rawData.reset();
                    }
                } finally {
                    synchronized (m_timeoutCallback) {
                        // Cleared in finally so a later fragment can arm the timeout again even if
                        // the reset throws.
                        m_timeoutCallbackState = CALLBACK_NOT_SCHEDULED;
                    }
                    LOG.log(Level.FINE, new StringBuilder(
                            "Leaving timeout callback (").append(Thread.currentThread().getName()).append(")").toString());
                }
            }
        }
    }

    private final class ReaderThread extends Thread {

        private IOException m_exception = null;

        public ReaderThread() {

            super("PacketFilter");
        }

        @Override
        public void run() {

            try {
                byte[] l_buf = new byte[TMP_BUFSIZE];
                ByteBuffer l_tmp = new ByteBuffer();

                while (!isInterrupted()) {
                    synchronized (m_rawData) {
                        // block producer if raw data are full
                        while (m_rawData.getSize() == m_rawData.getMaxSize()) {
                            m_rawData.wait(WAIT_TICK);
                        }
                    }

                    // Free space is sampled once here, and the inner loop keeps l_tmp within it.
                    int l_rawDataFreeSpace = m_rawData.getMaxSize() - m_rawData.getSize();

                    try {
                        // Keeps reading while the stream reports more bytes ready, so a burst
                        // reaches the raw buffer as one chunk; the first read may block.
                        do {
                            int l_maxLen = Math.min(l_buf.length, l_rawDataFreeSpace
                                    - l_tmp.getSize());
                            if (l_maxLen == 0) {
                                break;
                            }

                            int l_i = in.read(l_buf, 0, l_maxLen);

                            // EOF
                            if (l_i == -1) {
                                // On EOF the thread ends without an exception, and waiting readers
                                // then get an IOException with no cause from waitForData.
                                return;
                            }

                            l_tmp.append(l_buf, 0, l_i);
                        } while (in.available() > 0);

                        synchronized (m_sync) {
                            // State 1 signals that bytes are arriving into a previously empty raw
                            // buffer.
                            if (m_rxStateListener != null && m_rawData.getSize() == 0) {
                                m_rxStateListener.stateChanged(1);
                            }

                            if (LOG.isLoggable(Level.FINER)) {
                                LOG.log(Level.FINER, new StringBuilder(
                                        "incoming [").append(getTimestamp()).append("]: ").append(l_tmp).toString());
                            }
                            m_rawData.put(l_tmp);
                        }
                        // The listener sees the chunk before the finally block resets l_tmp for
                        // the next round.
                        m_connectionListener.receivingRawData(l_tmp);

                        synchronized (m_rawData) {
                            m_rawData.notify();
                        }
                    } finally {
                        // Ensure we don't corrupt the buffer.
                        l_tmp.reset();
                    }
                }
            } catch (InterruptedException e) {
                // thread terminated => end of lifetime
            } catch (InterruptedIOException e) {
                // interrupted I/O => end of lifetime
            } catch (IOException ex) {
                LOG.log(Level.FINE, ex.toString());
                // The stored exception becomes the cause thrown by waitForData, and the notify
                // wakes a waiting reader at once instead of after a tick.
                m_exception = ex;
                // wake up read() method
                synchronized (m_rawData) {
                    m_rawData.notify();
                }
            }
        }

        @Override
        public void interrupt() {

            // Closing the stream first ends a blocking read that the interrupt flag alone would
            // not end.
            Safely.close(in);
            super.interrupt();
        }

        IOException getException() {

            return m_exception;
        }
    }

    /**
     * Reads the raw buffer's maximum size, the buffer having been created with maxFrameSize.
     */
    protected final int getMaxFrameSize() {

        return m_rawData.getMaxSize();
    }
}
