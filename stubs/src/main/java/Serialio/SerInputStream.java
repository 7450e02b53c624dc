/*
 * Stand-in for Serialio.SerInputStream of the commercial Serialio SerialPort library (serialio.com, not
 * on Maven Central): an InputStream on a SerialPort. It polls the port every nap time ms; reads wait up
 * to the receive timeout for the first byte and, with native block on, go on collecting while the
 * next byte follows within the port's inter-byte timeout (getTimeoutRx()).
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/** Reads from a SerialPort. */
public class SerInputStream extends InputStream {

    private final SerialPort m_port;

    /** ms to wait for the first byte; 0 waits until data comes. */
    private volatile int m_rcvTimeout;

    private volatile int m_napTime = 1;

    private volatile boolean m_nativeBlock;

    private volatile boolean m_closed;

    public SerInputStream(SerialPort port) throws IOException {
        m_port = port;
    }

    /** @param napTime ms to sleep between two looks at the port */
    public void setNapTime(int napTime) {
        m_napTime = Math.max(1, napTime);
    }

    /** @param nativeBlock whether a read goes on while bytes follow within the port's receive timeout */
    public void setNativeBlock(boolean nativeBlock) {
        m_nativeBlock = nativeBlock;
    }

    /** @param rcvTimeout ms a read waits for the first byte; 0 waits until data comes */
    public void setRcvTimeout(int rcvTimeout) {
        m_rcvTimeout = rcvTimeout;
    }

    @Override
    public int available() throws IOException {
        return m_closed ? 0 : m_port.rxReadyCount();
    }

    /** @return the next byte, or -1 when the receive timeout passes or the stream is closed */
    @Override
    public int read() throws IOException {
        byte[] l_b = new byte[1];
        return read(l_b, 0, 1) == 1 ? l_b[0] & 0xFF : -1;
    }

    /** @return the bytes read, 0 when the receive timeout passes first, -1 when the stream is closed */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        long l_end = System.currentTimeMillis() + m_rcvTimeout;
        while (!m_closed && m_port.rxReadyCount() == 0) {
            if (m_rcvTimeout > 0 && System.currentTimeMillis() >= l_end) {
                return 0;
            }
            nap();
        }
        if (m_closed) {
            return -1;
        }
        int l_read = m_port.getData(b, off, len);
        if (m_nativeBlock) {
            int l_interByte = m_port.getTimeoutRx();
            long l_last = System.currentTimeMillis();
            while (!m_closed && l_read < len && System.currentTimeMillis() - l_last < l_interByte) {
                int l_more = m_port.getData(b, off + l_read, len - l_read);
                if (l_more > 0) {
                    l_read += l_more;
                    l_last = System.currentTimeMillis();
                } else {
                    nap();
                }
            }
        }
        return l_read;
    }

    private void nap() throws InterruptedIOException {
        try {
            Thread.sleep(m_napTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Serial read interrupted");
        }
    }

    /** Ends this stream; the port stays open. */
    @Override
    public void close() throws IOException {
        m_closed = true;
    }
}
