/*
 * Connects to a serial port through the javax.comm API using the PORTNAME, BAUDRATE, DATABITS,
 * STOPBITS and PARITY strings of a ConnectInfo. Writes go straight to the port's output stream.
 * Reading is indirect: a SerialPortListener copies arriving bytes into a PipedOutputStream, and
 * getInputStream returns the PipedInputStream joined to it. Both connect and disconnect end with
 * the optional CONNECT_DELAY pause.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

final class RS232Connection implements IStreamConnection {

    private static final Logger LOG = Logger.getLogger(RS232Connection.class.getName());
    /**
     * Milliseconds that CommPortIdentifier.open waits for the port to become available.
     */
    private static final int SERIAL_TIMEOUT = 200;
    private final Map commInfo;
    private SerialPort serialPort;
    private PipedOutputStream pipedOutputStream;
    private PipedInputStream pipedInputStream;
    private OutputStream commPortOutputStream;

    /**
     * Constructs a new RS232Connection.
     */
    RS232Connection(final ConnectInfo commInfo) {
        // All five settings must be present, but they are parsed only in connect, so a malformed
        // number surfaces there as NumberFormatException.
        Assert.evalAssertion(commInfo != null);
        Assert.evalAssertion(commInfo.containsKey("PORTNAME"));
        Assert.evalAssertion(commInfo.containsKey("BAUDRATE"));
        Assert.evalAssertion(commInfo.containsKey("DATABITS"));
        Assert.evalAssertion(commInfo.containsKey("STOPBITS"));
        Assert.evalAssertion(commInfo.containsKey("PARITY"));
        this.commInfo = Collections.unmodifiableMap(commInfo);
    }

    /**
     * Returns null until connect has run and again after disconnect.
     */
    public InputStream getInputStream() {
        return this.pipedInputStream;
    }

    public OutputStream getOutputStream() {
        return this.commPortOutputStream;
    }

    public void connect() throws IOException {
        this.serialPort = getPort((String) this.commInfo.get("PORTNAME"));
        LOG.log(Level.FINE, "connect to SerialPort " + this.serialPort);

        final int baudrate = Integer.parseInt((String) this.commInfo.get("BAUDRATE"));

        // -1 marks an unmapped setting; only 5, 6, 7 and 8 map to a SerialPort constant.
        int databits = -1;
        switch (Integer.parseInt((String) this.commInfo.get("DATABITS"))) {
        case 5:
            databits = SerialPort.DATABITS_5;
            break;
        case 6:
            databits = SerialPort.DATABITS_6;
            break;
        case 7:
            databits = SerialPort.DATABITS_7;
            break;
        case 8:
            databits = SerialPort.DATABITS_8;
            break;
        default:
            Assert.evalAssertion(false);
            break;
        }

        int stopbits = -1;
        switch (Integer.parseInt((String) this.commInfo.get("STOPBITS"))) {
        case 1:
            stopbits = SerialPort.STOPBITS_1;
            break;
        case 2:
            stopbits = SerialPort.STOPBITS_2;
            break;
        // A STOPBITS value of "15" selects 1.5 stop bits.
        case 15:
            stopbits = SerialPort.STOPBITS_1_5;
            break;
        default:
            Assert.evalAssertion(false);
            break;
        }

        int parity = -1;
        // Only the first character counts, case-insensitively, so "Even" and "e" both select even
        // parity; an empty string throws StringIndexOutOfBoundsException.
        switch (((String) this.commInfo.get("PARITY")).toLowerCase().charAt(0)) {
        case 'n':
            parity = SerialPort.PARITY_NONE;
            break;
        case 'e':
            parity = SerialPort.PARITY_EVEN;
            break;
        case 'o':
            parity = SerialPort.PARITY_ODD;
            break;
        default:
            Assert.evalAssertion(false);
            break;
        }

        try {
            // The pipe must exist before the listener is registered, because the listener writes
            // into pipedOutputStream as soon as data events arrive.
            this.pipedInputStream = new PipedInputStream();
            this.pipedOutputStream = new PipedOutputStream(this.pipedInputStream);
            this.serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
            this.serialPort.addEventListener(new SerialPortListener(this.serialPort.getInputStream()));
            // Without this call the port sends no DATA_AVAILABLE events and nothing reaches the
            // pipe.
            this.serialPort.notifyOnDataAvailable(true);
        } catch (final UnsupportedCommOperationException e) {
            LOG.log(Level.FINE, e.toString());
            // Both javax.comm failures are rethrown as IOException with the original message,
            // matching connect's signature.
            throw new IOException(e.getMessage());
        } catch (final TooManyListenersException e) {
            LOG.log(Level.FINE, e.toString());
            throw new IOException(e.getMessage());
        }

        this.commPortOutputStream = this.serialPort.getOutputStream();
        sleepConnectDelay();
    }

    public void disconnect() throws IOException {
        LOG.log(Level.FINE, "disconnect()");
        this.commPortOutputStream = null;
        if (this.pipedOutputStream != null) {
            this.pipedOutputStream.close();
            this.pipedOutputStream = null;
        }
        if (this.pipedInputStream != null) {
            this.pipedInputStream.close();
            this.pipedInputStream = null;
        }
        this.serialPort.close();
        this.serialPort = null;

        sleepConnectDelay();
    }

    public boolean isConnected() {
        // Reports only whether a port is held; the line itself is not probed.
        return this.serialPort != null;
    }

    private void sleepConnectDelay() throws IOException {
        // CONNECT_DELAY is in milliseconds; an interrupted sleep ends early without error, and a
        // non-numeric value becomes an IOException quoting it.
        if (this.commInfo.containsKey("CONNECT_DELAY")) {
            try {
                Thread.sleep(Integer.parseInt((String) this.commInfo.get("CONNECT_DELAY")));
            } catch (final InterruptedException ignored) {
            } catch (final NumberFormatException e) {
                throw new IOException("Can't read connect delay: \"" + this.commInfo.get("CONNECT_DELAY")
                        + "\"");
            }
        }
    }

    /**
     * Every failure while finding or opening the port becomes an IOException. For an unknown name
     * the message lists the names of all serial ports the API currently reports.
     */
    private static SerialPort getPort(final String commPortName) throws IOException {
        try {
            final CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(commPortName);
            Assert.evalAssertion(portId.getPortType() == CommPortIdentifier.PORT_SERIAL);
            Assert.evalAssertion(portId.getName().equals(commPortName));
            return portId.open("Sopas communication", SERIAL_TIMEOUT);
        } catch (final Exception e) {
            String errMsg;
            if (e instanceof NoSuchPortException) {
                final List<String> availablePorts = new ArrayList<String>();
                final Enumeration interests = CommPortIdentifier.getPortIdentifiers();
                while (interests.hasMoreElements()) {
                    final CommPortIdentifier id = (CommPortIdentifier) interests.nextElement();
                    if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                        availablePorts.add(id.getName());
                    }
                }
                errMsg = new StringBuffer().append("Port not available: ").append(commPortName).append(
                        ". Availabe ports are: ").append(availablePorts).toString();
            } else {
                errMsg = e.getMessage();
            }
            throw new IOException(errMsg);
        }
    }

    /**
     * Largest number of bytes the listener takes in a single read.
     */
    protected static final int BUFSIZE = 20;

    /**
     * Receives port events and pumps every available byte into the pipe that feeds getInputStream.
     */
    private final class SerialPortListener implements SerialPortEventListener {

        private final byte[] buf = new byte[BUFSIZE];
        private final InputStream serialInputStream;
        private int len = 0;

        private SerialPortListener(final InputStream serialInputStream) {
            this.serialInputStream = serialInputStream;
        }

        public void serialEvent(final SerialPortEvent event) {
            if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
                try {
                    // Reads until available() reports nothing, in chunks of at most BUFSIZE bytes,
                    // so 45 waiting bytes need at least three reads, such as 20, 20 and 5.
                    while (this.serialInputStream.available() > 0) {
                        this.len = this.serialInputStream.read(this.buf);
                        // The level check ensures the log text is built only when FINE logging is
                        // on.
                        if (LOG.isLoggable(Level.FINE)) {
                            LOG.log(Level.FINE, "read: {0}", ByteArrayUtil.arrayToString(this.buf, 0, this.len,
                                    BUFSIZE));
                        }
                        pipedOutputStream.write(this.buf, 0, this.len);
                    }
                    // Flushing notifies a reader waiting on the PipedInputStream that bytes are in
                    // the pipe.
                    pipedOutputStream.flush();
                } catch (final IOException e) {
                    // serialEvent cannot throw a checked exception, so read or pipe failures are
                    // only logged and the event is dropped.
                    LOG.log(Level.SEVERE, "{0}", e);
                }
            }
        }
    }
}
