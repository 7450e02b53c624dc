/*
 * Stand-in for javax.comm.SerialPortEvent of the Java Communications API (javax.comm:comm is a POM
 * without jar on Maven Central).
 */
package javax.comm;

import java.util.EventObject;

/** An event of a serial port, e.g. received data. */
public class SerialPortEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** Data has arrived and can be read. */
    public static final int DATA_AVAILABLE = 1;

    private final int m_eventType;

    /**
     * This stub keeps no old or new line value, unlike javax.comm.
     */
    public SerialPortEvent(SerialPort source, int eventType) {
        super(source);
        m_eventType = eventType;
    }

    public int getEventType() {
        return m_eventType;
    }
}
