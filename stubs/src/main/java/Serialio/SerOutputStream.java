/*
 * Stand-in for Serialio.SerOutputStream of the commercial Serialio SerialPort library (serialio.com, not
 * on Maven Central): an OutputStream on a SerialPort. Bytes go out with putData; with a write timeout
 * set, a write waits until the port has sent them and fails if it has not within that time.
 */
package Serialio;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/** Writes to a SerialPort. */
public class SerOutputStream extends OutputStream {

    private final SerialPort m_port;

    /** ms a write waits for the port to send; 0 does not wait. */
    private volatile int m_writeTimeout;

    private volatile boolean m_closed;

    public SerOutputStream(SerialPort port) throws IOException {
        m_port = port;
    }

    /** @param writeTimeout ms a write waits for the bytes to be sent; 0 does not wait */
    public void setWriteTimeout(int writeTimeout) {
        m_writeTimeout = writeTimeout;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (m_closed) {
            throw new IOException("Stream closed");
        }
        m_port.putData(b, off, len);
        if (m_writeTimeout > 0) {
            long l_end = System.currentTimeMillis() + m_writeTimeout;
            int l_pending;
            while ((l_pending = m_port.txBufCount()) > 0) {
                if (System.currentTimeMillis() >= l_end) {
                    throw new IOException("Write timeout: " + l_pending + " bytes not sent");
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Serial write interrupted");
                }
            }
        }
    }

    /** Ends this stream; the port stays open. */
    @Override
    public void close() throws IOException {
        m_closed = true;
    }
}
