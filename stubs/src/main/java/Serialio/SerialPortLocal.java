/*
 * Stand-in for Serialio.SerialPortLocal of the commercial Serialio SerialPort library (serialio.com,
 * not on Maven Central): a local serial port. Hands on to jSerialComm, so a real port or a
 * pseudo-terminal (e.g. /dev/pts/3) opens, reads and writes; the port list is jSerialComm's.
 */
package Serialio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/** A serial port of this computer. */
public class SerialPortLocal implements SerialPort {

    /** errno values with which the system reports a port held by another program. */
    private static final int EBUSY = 16, EAGAIN = 11;

    /** Line errors latched until asked for. */
    private static final int LINE_ERRORS = com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT
        | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR
        | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR
        | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FIRMWARE_OVERRUN_ERROR
        | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_SOFTWARE_OVERRUN_ERROR;

    /** System paths of the ports open in this program. */
    private static final Set<String> OPEN_PORTS = new HashSet<>();

    private SerialConfig m_config;

    private String m_name;

    private com.fazecast.jSerialComm.SerialPort m_port;

    private int m_timeoutRx;

    private int m_timeoutTx;

    /** The line errors seen since they were last asked for; watched from the first question on. */
    private int m_lineErrors;

    private boolean m_watchingLineErrors;

    public SerialPortLocal() {
    }

    /** @return the names of the serial ports jSerialComm finds */
    public static String[] getPortList() throws IOException {
        com.fazecast.jSerialComm.SerialPort[] l_ports = com.fazecast.jSerialComm.SerialPort.getCommPorts();
        String[] l_names = new String[l_ports.length];
        for (int i = 0; i < l_ports.length; i++) {
            l_names[i] = l_ports[i].getSystemPortName();
        }
        return l_names;
    }

    /**
     * Opens the port named in the configuration and applies the configuration. A port held by this
     * or another program gives an IOException saying "Port is already open" or "Port is in use".
     */
    public synchronized void open() throws IOException {
        if (m_config == null || m_config.getPortName() == null) {
            throw new IOException("No port configured");
        }
        if (m_port != null) {
            throw new IOException("Port is already open: " + m_name);
        }
        com.fazecast.jSerialComm.SerialPort l_port;
        try {
            l_port = com.fazecast.jSerialComm.SerialPort.getCommPort(m_config.getPortName());
        } catch (SerialPortInvalidPortException e) {
            throw new IOException("No such port: " + m_config.getPortName(), e);
        }
        synchronized (OPEN_PORTS) {
            if (OPEN_PORTS.contains(l_port.getSystemPortPath())) {
                throw new IOException("Port is already open: " + m_config.getPortName());
            }
            if (!l_port.openPort()) {
                int l_error = l_port.getLastErrorCode();
                if (l_error == EBUSY || l_error == EAGAIN) {
                    throw new IOException("Port is in use: " + m_config.getPortName() + " (error " + l_error + ")");
                }
                throw new IOException("Cannot open port " + m_config.getPortName() + " (error " + l_error + ")");
            }
            OPEN_PORTS.add(l_port.getSystemPortPath());
        }
        m_port = l_port;
        m_name = m_config.getPortName();
        apply();
    }

    public synchronized boolean isOpen() {
        return m_port != null && m_port.isOpen();
    }

    @Override
    public synchronized void close() throws IOException {
        if (m_port != null) {
            m_port.removeDataListener();
            m_port.closePort();
            synchronized (OPEN_PORTS) {
                OPEN_PORTS.remove(m_port.getSystemPortPath());
            }
            m_port = null;
            m_watchingLineErrors = false;
        }
    }

    @Override
    public synchronized void configure(SerialConfig config) throws IOException {
        m_config = config;
        if (m_port != null) {
            apply();
        }
    }

    private void apply() throws IOException {
        if (!m_port.setComPortParameters(m_config.getBaudRate(), m_config.getNumDataBits(), m_config.getNumStopBits(),
            m_config.getParity())) {
            throw new IOException("Port " + m_name + " refuses " + m_config);
        }
        applyTimeouts();
    }

    /** Reads never wait in the driver (SerInputStream waits); writes block up to the transmit timeout. */
    private void applyTimeouts() {
        m_port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, m_timeoutTx);
    }

    private com.fazecast.jSerialComm.SerialPort port() throws IOException {
        if (m_port == null) {
            throw new IOException("Port not open");
        }
        return m_port;
    }

    @Override
    public synchronized SerialConfig getConfig() {
        return m_config;
    }

    @Override
    public synchronized void setConfig(SerialConfig config) {
        m_config = config;
    }

    @Override
    public int getByte() throws IOException {
        byte[] l_b = new byte[1];
        return getData(l_b, 0, 1) == 1 ? l_b[0] & 0xFF : -1;
    }

    @Override
    public synchronized int getData(byte[] buffer, int offset, int length) throws IOException {
        int l_count = Math.min(rxReadyCount(), length);
        if (l_count <= 0) {
            return 0;
        }
        int l_read = port().readBytes(buffer, l_count, offset);
        if (l_read < 0) {
            throw new IOException("Read from " + m_name + " failed (error " + m_port.getLastErrorCode() + ")");
        }
        return l_read;
    }

    @Override
    public int getData(byte[] buffer) throws IOException {
        return getData(buffer, 0, buffer.length);
    }

    /** @return the jSerialComm version as a number, e.g. 21100 for 2.11.0 */
    @Override
    public int getLibVer() throws IOException {
        // Unlike Serialio, whose getLibVer reports the version of the Serialio library itself,
        // this stub reports the version of jSerialComm.
        int l_version = 0;
        for (String l_part : com.fazecast.jSerialComm.SerialPort.getVersion().split("\\D+")) {
            if (!l_part.isEmpty()) {
                l_version = l_version * 100 + Integer.parseInt(l_part);
            }
        }
        return l_version;
    }

    @Override
    public synchronized String getName() {
        return m_name != null ? m_name : (m_config != null ? m_config.getPortName() : null);
    }

    @Override
    public synchronized void setName(String name) {
        m_name = name;
    }

    /** @return the number at the end of the port name (3 for COM3, 0 for ttyS0), or -1 */
    @Override
    public int getPortNum() {
        String l_name = getName();
        if (l_name == null) {
            return -1;
        }
        int l_start = l_name.length();
        while (l_start > 0 && Character.isDigit(l_name.charAt(l_start - 1))) {
            l_start--;
        }
        return l_start < l_name.length() ? Integer.parseInt(l_name.substring(l_start)) : -1;
    }

    @Override
    public synchronized int getTimeoutRx() throws IOException {
        return m_timeoutRx;
    }

    @Override
    public synchronized int getTimeoutTx() throws IOException {
        return m_timeoutTx;
    }

    @Override
    public synchronized void setTimeoutRx(int milliseconds) throws IOException {
        m_timeoutRx = milliseconds;
    }

    @Override
    public synchronized void setTimeoutTx(int milliseconds) throws IOException {
        m_timeoutTx = milliseconds;
        if (m_port != null) {
            applyTimeouts();
        }
    }

    /** @return whether the port is one jSerialComm lists or a device file that exists */
    @Override
    public boolean isSupported(String portName) {
        try {
            for (String l_name : getPortList()) {
                if (l_name.equalsIgnoreCase(portName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return new File(portName).exists() || new File("/dev", portName).exists();
    }

    @Override
    public void putByte(byte b) throws IOException {
        putData(new byte[] { b }, 0, 1);
    }

    @Override
    public synchronized void putData(byte[] buffer, int offset, int length) throws IOException {
        int l_written = port().writeBytes(buffer, length, offset);
        if (l_written < 0) {
            throw new IOException("Write to " + m_name + " failed (error " + m_port.getLastErrorCode() + ")");
        }
        if (l_written < length) {
            throw new IOException("Transmit timeout on " + m_name + ": " + (length - l_written) + " bytes not sent");
        }
    }

    @Override
    public void putData(byte[] buffer) throws IOException {
        putData(buffer, 0, buffer.length);
    }

    @Override
    public void putString(String s) throws IOException {
        putData(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Override
    public synchronized int rxFlush() throws IOException {
        int l_flushed = 0;
        byte[] l_buf = new byte[256];
        int l_n;
        while ((l_n = getData(l_buf)) > 0) {
            l_flushed += l_n;
        }
        return l_flushed;
    }

    @Override
    public synchronized int rxReadyCount() throws IOException {
        int l_count = port().bytesAvailable();
        if (l_count < 0) {
            throw new IOException("Port " + m_name + " failed (error " + m_port.getLastErrorCode() + ")");
        }
        return l_count;
    }

    @Override
    public void sendBreak(int milliseconds) throws IOException {
        com.fazecast.jSerialComm.SerialPort l_port;
        synchronized (this) {
            l_port = port();
            l_port.setBreak();
        }
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            l_port.clearBreak();
        }
    }

    @Override
    public synchronized void setDTR(boolean on) throws IOException {
        if (!(on ? port().setDTR() : port().clearDTR())) {
            throw new IOException("Cannot set DTR on " + m_name);
        }
    }

    @Override
    public synchronized void setRTS(boolean on) throws IOException {
        if (!(on ? port().setRTS() : port().clearRTS())) {
            throw new IOException("Cannot set RTS on " + m_name);
        }
    }

    @Override
    public synchronized boolean sigCD() throws IOException {
        return port().getDCD();
    }

    @Override
    public synchronized boolean sigCTS() throws IOException {
        return port().getCTS();
    }

    @Override
    public synchronized boolean sigDSR() throws IOException {
        return port().getDSR();
    }

    @Override
    public synchronized boolean sigRing() throws IOException {
        return port().getRI();
    }

    @Override
    public boolean sigBreak() throws IOException {
        return takeLineError(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT);
    }

    @Override
    public boolean sigFrameErr() throws IOException {
        return takeLineError(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR);
    }

    @Override
    public boolean sigOverrun() throws IOException {
        return takeLineError(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FIRMWARE_OVERRUN_ERROR);
    }

    @Override
    public boolean sigParityErr() throws IOException {
        return takeLineError(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR);
    }

    @Override
    public boolean rxOverflow() throws IOException {
        return takeLineError(com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_SOFTWARE_OVERRUN_ERROR);
    }

    /** @return whether the line error was seen since the last question; starts watching on the first one */
    private synchronized boolean takeLineError(int error) throws IOException {
        if (!m_watchingLineErrors) {
            m_watchingLineErrors = port().addDataListener(new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return LINE_ERRORS;
                }

                @Override
                public void serialEvent(SerialPortEvent event) {
                    synchronized (SerialPortLocal.this) {
                        m_lineErrors |= event.getEventType();
                    }
                }
            });
        }
        boolean l_seen = (m_lineErrors & error) != 0;
        m_lineErrors &= ~error;
        return l_seen;
    }

    @Override
    public synchronized int txBufCount() throws IOException {
        return Math.max(0, port().bytesAwaitingWrite());
    }

    @Override
    public int txDrain() throws IOException {
        while (txBufCount() > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return txBufCount();
    }

    /** jSerialComm can only discard both directions at once, so waiting received bytes go too. */
    @Override
    public synchronized int txFlush() throws IOException {
        int l_pending = txBufCount();
        port().flushIOBuffers();
        return l_pending;
    }
}
