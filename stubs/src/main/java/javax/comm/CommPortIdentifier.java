/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API (javax.comm:comm is a POM
 * without jar on Maven Central). Hands on to jSerialComm: the ports are the ones jSerialComm lists,
 * plus any device file named directly (e.g. a pseudo-terminal /dev/pts/3).
 */
package javax.comm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Names a communication port and opens it for one owner at a time. */
public class CommPortIdentifier {

    /** Port type of a serial port. */
    public static final int PORT_SERIAL = 1;

    /** Owner of each port opened in this program, by system path. */
    private static final Map<String, String> OWNERS = new HashMap<>();

    private final String m_name;

    private final com.fazecast.jSerialComm.SerialPort m_port;

    private CommPortIdentifier(String name, com.fazecast.jSerialComm.SerialPort port) {
        m_name = name;
        m_port = port;
    }

    /**
     * @param portName a port name as listed (e.g. "COM1", "ttyS0") or the path of a device file
     * @return the identifier of that port
     * @throws NoSuchPortException if there is no such port
     */
    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        for (com.fazecast.jSerialComm.SerialPort l_port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            if (portName.equalsIgnoreCase(l_port.getSystemPortName()) || portName.equals(l_port.getSystemPortPath())) {
                return new CommPortIdentifier(portName, l_port);
            }
        }
        File l_file = new File(portName);
        if (!l_file.isAbsolute()) {
            l_file = new File("/dev", portName);
        }
        if (l_file.exists()) {
            return new CommPortIdentifier(portName, com.fazecast.jSerialComm.SerialPort.getCommPort(l_file.getPath()));
        }
        throw new NoSuchPortException("No such port: " + portName);
    }

    /** @return the identifiers of all serial ports jSerialComm finds */
    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        List<CommPortIdentifier> l_ids = new ArrayList<>();
        for (com.fazecast.jSerialComm.SerialPort l_port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            l_ids.add(new CommPortIdentifier(l_port.getSystemPortName(), l_port));
        }
        return Collections.enumeration(l_ids);
    }

    public String getName() {
        return m_name;
    }

    public int getPortType() {
        // Every port reports PORT_SERIAL and only serial ports are listed, whereas javax.comm also
        // offers parallel ports as PORT_PARALLEL.
        return PORT_SERIAL;
    }

    /** @return the owner that opened this port in this program, or <code>null</code> if none did */
    public String getCurrentOwner() {
        synchronized (OWNERS) {
            return OWNERS.get(m_port.getSystemPortPath());
        }
    }

    /**
     * Opens the port, waiting up to <code>timeout</code> ms while another owner in this program holds it.
     *
     * @param appName the owner
     * @param timeout ms to wait for the port
     * @return the open port
     * @throws PortInUseException if the port stays owned or the system refuses to open it
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        String l_path = m_port.getSystemPortPath();
        long l_end = System.currentTimeMillis() + timeout;
        synchronized (OWNERS) {
            while (OWNERS.containsKey(l_path)) {
                long l_left = l_end - System.currentTimeMillis();
                if (l_left <= 0) {
                    throw new PortInUseException("Port " + m_name + " is owned by " + OWNERS.get(l_path));
                }
                try {
                    // Waiting here tells the current owner nothing, whereas javax.comm first sends
                    // its ownership listeners PORT_OWNERSHIP_REQUESTED.
                    OWNERS.wait(l_left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new PortInUseException("Interrupted while waiting for port " + m_name);
                }
            }
            if (!m_port.openPort()) {
                throw new PortInUseException("Port " + m_name + " cannot be opened (error " + m_port.getLastErrorCode() + ")");
            }
            OWNERS.put(l_path, appName);
        }
        return new SerialPort(m_name, m_port);
    }

    /** Gives up the ownership taken by {@link #open(String, int)}. */
    static void release(com.fazecast.jSerialComm.SerialPort port) {
        synchronized (OWNERS) {
            OWNERS.remove(port.getSystemPortPath());
            OWNERS.notifyAll();
        }
    }
}
