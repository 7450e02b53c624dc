/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API (javax.comm:comm is a POM without
 * jar on Maven Central). Hands on to jSerialComm: settings, reads, writes and the data-available
 * event go to the jSerialComm port opened by CommPortIdentifier.open(..).
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/** An open RS-232 port. */
public class SerialPort {

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;

    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;

    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    /**
     * javax.comm also names PARITY_MARK (3) and PARITY_SPACE (4); this stub lacks those constants,
     * but setSerialPortParams still accepts 3 and 4, since jSerialComm numbers mark and space
     * parity the same way.
     */
    public static final int PARITY_EVEN = 2;

    public static final int FLOWCONTROL_NONE = 0;

    /** Poll interval of the reads and of the event thread, in ms. */
    private static final int POLL_MS = 2;

    private final String m_name;

    private final com.fazecast.jSerialComm.SerialPort m_port;

    /** Receive timeout in ms; -1 while disabled (reads then wait for data). */
    private volatile int m_receiveTimeout = -1;

    private volatile boolean m_notifyOnDataAvailable;

    private SerialPortEventListener m_listener;

    private Thread m_eventThread;

    private final InputStream m_in = new PortInputStream();

    private final OutputStream m_out = new PortOutputStream();

    SerialPort(String name, com.fazecast.jSerialComm.SerialPort port) {
        m_name = name;
        m_port = port;
        // reads poll (see PortInputStream), writes block until sent
        m_port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
    }

    public String getName() {
        return m_name;
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        int l_stopBits;
        switch (stopBits) {
            case STOPBITS_1: l_stopBits = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT; break;
            case STOPBITS_2: l_stopBits = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS; break;
            case STOPBITS_1_5: l_stopBits = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS; break;
            default: throw new UnsupportedCommOperationException("Stop bits not supported: " + stopBits);
        }
        if (dataBits < DATABITS_5 || dataBits > DATABITS_8) {
            throw new UnsupportedCommOperationException("Data bits not supported: " + dataBits);
        }
        if (parity < PARITY_NONE || parity > com.fazecast.jSerialComm.SerialPort.SPACE_PARITY) {
            throw new UnsupportedCommOperationException("Parity not supported: " + parity);
        }
        // javax.comm and jSerialComm number the parities alike
        if (baudrate <= 0 || !m_port.setComPortParameters(baudrate, dataBits, l_stopBits, parity)) {
            throw new UnsupportedCommOperationException("Port " + m_name + " refuses " + baudrate + " baud, "
                    + dataBits + " data bits, stop bits " + stopBits + ", parity " + parity);
        }
    }

    /**
     * Only FLOWCONTROL_NONE is accepted and any other mode throws, unlike javax.comm, which also
     * defines RTS/CTS and XON/XOFF modes that a port may support.
     */
    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        if (flowcontrol != FLOWCONTROL_NONE || !m_port.setFlowControl(com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED)) {
            throw new UnsupportedCommOperationException("Flow control not supported: " + flowcontrol);
        }
    }

    public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
        if (rcvTimeout < 0) {
            throw new UnsupportedCommOperationException("Negative receive timeout: " + rcvTimeout);
        }
        m_receiveTimeout = rcvTimeout;
    }

    public int getReceiveTimeout() {
        return m_receiveTimeout;
    }

    /** Receive framing is never used here: nothing to switch off. */
    public void disableReceiveFraming() {
    }

    /** Reads return as soon as one byte is there: no threshold to switch off. */
    public void disableReceiveThreshold() {
    }

    /** jSerialComm keeps the driver's buffer sizes; the request is a hint only. */
    public void setInputBufferSize(int size) {
    }

    /** jSerialComm keeps the driver's buffer sizes; the request is a hint only. */
    public void setOutputBufferSize(int size) {
    }

    public InputStream getInputStream() throws IOException {
        return m_in;
    }

    public OutputStream getOutputStream() throws IOException {
        return m_out;
    }

    public void notifyOnDataAvailable(boolean enable) {
        m_notifyOnDataAvailable = enable;
    }

    /**
     * Registers the one listener; a thread watches the port and sends DATA_AVAILABLE whenever more
     * bytes are waiting than after the last event.
     */
    public synchronized void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
        if (m_listener != null) {
            throw new TooManyListenersException("Port " + m_name + " has a listener already");
        }
        m_listener = listener;
        m_eventThread = new Thread(this::watch, "javax.comm events " + m_name);
        m_eventThread.setDaemon(true);
        m_eventThread.start();
    }

    public synchronized void removeEventListener() {
        m_listener = null;
        if (m_eventThread != null) {
            m_eventThread.interrupt();
            m_eventThread = null;
        }
    }

    public void close() {
        removeEventListener();
        m_port.closePort();
        CommPortIdentifier.release(m_port);
    }

    private void watch() {
        int l_seen = 0;
        while (!Thread.currentThread().isInterrupted() && m_port.isOpen()) {
            int l_available = Math.max(0, m_port.bytesAvailable());
            SerialPortEventListener l_listener = m_listener;
            if (l_listener != null && m_notifyOnDataAvailable && l_available > l_seen) {
                // DATA_AVAILABLE is the only event this stub ever sends, unlike javax.comm, whose
                // ports can also report line-state and error events.
                l_listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
                l_available = Math.max(0, m_port.bytesAvailable());
            }
            l_seen = l_available;
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Reads wait for data up to the receive timeout (or until data arrives, while it is disabled). */
    private final class PortInputStream extends InputStream {

        @Override
        public int available() throws IOException {
            return Math.max(0, m_port.bytesAvailable());
        }

        @Override
        public int read() throws IOException {
            byte[] l_b = new byte[1];
            return read(l_b, 0, 1) == 1 ? l_b[0] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            long l_end = System.currentTimeMillis() + m_receiveTimeout;
            int l_available;
            while ((l_available = m_port.bytesAvailable()) <= 0) {
                if (!m_port.isOpen()) {
                    return -1;
                }
                if (m_receiveTimeout >= 0 && System.currentTimeMillis() >= l_end) {
                    return 0;
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("Read from " + m_name + " interrupted");
                }
            }
            int l_read = m_port.readBytes(b, Math.min(l_available, len), off);
            if (l_read < 0) {
                throw new IOException("Read from " + m_name + " failed (error " + m_port.getLastErrorCode() + ")");
            }
            return l_read;
        }
    }

    private final class PortOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            int l_written = 0;
            while (l_written < len) {
                int l_n = m_port.writeBytes(b, len - l_written, off + l_written);
                if (l_n < 0) {
                    throw new IOException("Write to " + m_name + " failed (error " + m_port.getLastErrorCode() + ")");
                }
                l_written += l_n;
            }
        }
    }
}
