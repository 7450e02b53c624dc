package de.galrivio.sopas.firmwaredownload.div05.packageloader.common;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

/**
 * Provides functionality to obtain access to RS232 serial port.
 */
public final class SerialPortHelper {

    /**
     * portsInUse lists the names of ports opened through this class. It is shared across all
     * callers and created on the first successful open.
     */
    private static Logger LOG = Logger.getLogger(SerialPortHelper.class.getName());
    private static String PORT_OWNER = "SopasET";
    private static int PORT_OPEN_TIMEOUT = 2000;
    private static List<String> portsInUse;

    /**
     * Internally obtains CommPortIdentifier software abstraction for a supplied OS's port name.
     * @param portName the name of communication port to be opened, e.g. "COM1" on Windows.
     * @return CommPortIdentifier software abstraction for the supplied port name or null, if the port is not a serial port.
     * @throws NoSuchPortException if port with this name does not exist.
     */
    private static CommPortIdentifier identifySerialPort(String portName) throws NoSuchPortException {
        CommPortIdentifier portIdentifier = null;
        try {
            portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
            if (portIdentifier != null) {
                // get the port type
                if (portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL) {
                    LOG.log(Level.WARNING, "Port {0} is not a serial port.", portName);
                    // A port that exists but is not serial gives null rather than an exception, so
                    // callers must check for null.
                    portIdentifier = null;
                }
            } else {
                LOG.log(Level.SEVERE, "Got no PortIdentifier for {0}.", portName);
            }
        } catch (NoSuchPortException e) {
            LOG.log(Level.WARNING, "No Such Port: {0}", portName);
            // The exception is logged and rethrown unchanged so the caller still sees the missing
            // port.
            throw e;
        }
        return portIdentifier;
    }

    /**
     * Opens the communication port on the OS level specified by portName.
     * Physical port is initially opened using "SopasET" as the port owner and timeout of 2000.
     * @param portName the name of communication port to be opened, e.g. "COM1" on Windows.
     * @return SerialPort software abstraction representing the opened OS port.
     */
    public static SerialPort openSerialPort(String portName) throws NoSuchPortException, PortInUseException {
        SerialPort result = null;
        CommPortIdentifier portIdent = identifySerialPort(portName);

        if (portIdent != null) {
            try {
                // The open timeout is in milliseconds, so the wait is at most 2 seconds.
                result = portIdent.open(PORT_OWNER, PORT_OPEN_TIMEOUT);
                if (result != null) {
                    if (portsInUse == null) {
                        portsInUse = new ArrayList<String>();
                    }
                    // The list allows duplicates. Each close removes one occurrence of the name.
                    portsInUse.add(result.getName());
                }
            } catch (PortInUseException e) {
                String currentOwner = portIdent.getCurrentOwner();
                // The current owner is logged before rethrowing so a conflicting application can
                // be identified.
                LOG.log(Level.WARNING, "Port {0} is already in use by {1}", new Object[] {portName, currentOwner});
                throw e;
            }
        }
        return result;
    }

    /**
     * Closes the SerialPort.
     *
     * Needs to be called in all "finally" blocks - otherwise there will be conflicts at the next connect.
     */
    public static void closeSerialPort(SerialPort port) {
        if (port != null) {
            String portName = port.getName();
            // If nothing was ever opened here, the list is null and the call does nothing, with no
            // warning.
            if (portsInUse != null) {
                // Only ports recorded by openSerialPort are closed. Any other port is logged and
                // left open.
                if (portsInUse.contains(portName)) {
                    port.close();
                    portsInUse.remove(portName);
                } else {
                    LOG.log(Level.WARNING, "Cannot close alien port {0}.", portName);
                }
            }
        }
    }
}
