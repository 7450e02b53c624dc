package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link IConnection} interface for COLA2 over a serial port.
 */
public final class Cola2SerialConnection extends Cola2Connection<Cola2SerialSettings> {

    private static final Logger LOG = Logger.getLogger(Cola2SerialConnection.class.getName());

    /**
     * Buffer containing the data for the SiLink wakeup call.
     */
    private static final ByteBuffer SILINK_WAKEUP;
    /**
     * Delay in ms between each send loop during SiLink wakeup.
     */
    private static final long SILINK_WAKEUP_DELAY = 50;
    /**
     * Port settings for the SiLink wakeup. These are independent from the user settings.
     */
    private static final Map<String, String> SILINK_WAKEUP_SETTINGS;
    /**
     * Number of loops that the data is sent before the actual connection is made.
     */
    private static final int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;

    static {
        // Shared, unmodified payload that doSiLinkWakeup sends once per loop. It is never changed
        // after this block.
        SILINK_WAKEUP = new ByteBuffer().append(new byte[] { 0x17, 0x03, 0x00, 0x01, 0x03 });
        final Map<String, String> l_tmp = new HashMap<>();
        l_tmp.put("COMMSERVER_VARIANT", "RS232");
        l_tmp.put("BAUDRATE", "115200");
        l_tmp.put("DATABITS", "8");
        l_tmp.put("PARITY", "even");
        l_tmp.put("STOPBITS", "1");
        // Read-only, so doSiLinkWakeup copies it before adding PORTNAME. The wakeup always runs at
        // 115200 baud, 8 data bits, even parity and 1 stop bit, whatever the user settings say.
        SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(l_tmp);
    }

    /**
     * @param settings
     *                           The settings object to use.
     * @param descriptionProvider
     *                           The description provider.
     * @param evaluateConditions
     *                           Flag that defines if conditions should be evaluated for
     *                           settings
     * @param fireValueChange
     *                           Flag that enables the firing of value change events for
     *                           settings
     */
    public Cola2SerialConnection(final Cola2SerialSettings settings, final DescriptionProvider descriptionProvider,
            final boolean evaluateConditions, final boolean fireValueChange) {
        // Uses a new default ConnectionFactory. The other overload lets the caller supply the
        // factory for the main connection.
        this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
    }

    public Cola2SerialConnection(final Cola2SerialSettings settings, final DescriptionProvider descriptionProvider,
            final IConnectionFactory connectionFactory, final boolean evaluateConditions, final boolean fireValueChange) {
        super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
    }

    @Override
    public void connect() throws IOException {
        // The state is set before the wakeup, so GOING_ONLINE already holds during the wakeup
        // delay. That delay is about 3 x 50 ms = 150 ms.
        setState(IConnection.State.GOING_ONLINE);
        if (getSettings().isSILinkWakeupEnabled()) {
            // A failed or interrupted wakeup never stops the connect. Both cases are handled
            // inside doSiLinkWakeup, and super.connect() still runs.
            doSiLinkWakeup();
        }
        super.connect();
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        // Starts from a copy of the base entries. Keys put below replace any base entry with the
        // same key.
        final Map<String, Object> l_ret = new HashMap<>(super.createConnectInfo());
        l_ret.put("COMMSERVER_VARIANT", "RS232");
        l_ret.put("PORTNAME", getSettings().getPortName());
        // Each resolve throws IllegalArgumentException for a constant it does not list. A null
        // setting fails with NullPointerException at the switch.
        l_ret.put("BAUDRATE", resolve(getSettings().getBaudrate()));
        l_ret.put("DATABITS", resolve(getSettings().getDatabits()));
        l_ret.put("PARITY", resolve(getSettings().getParity()));
        l_ret.put("STOPBITS", resolve(getSettings().getStopbits()));
        return new ConnectInfo(l_ret);
    }

    @Override
    protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
        // Uses the factory from the constructor. The wakeup connection does not use it, because it
        // always builds its own ConnectionFactory.
        return getConnectionFactory().createPacketConnection(connectInfo);
    }

    /**
     * So called SiLink wakeup. Sends the wakeup data on a separate connection
     * with fixed port settings before the actual connection is made.
     */
    private void doSiLinkWakeup() {
        // The port name is the only user setting taken over for the wakeup connection.
        final Map<String, String> l_connectInfo = new HashMap<>(SILINK_WAKEUP_SETTINGS);
        l_connectInfo.put("PORTNAME", getSettings().getPortName());
        final IPacketConnection l_packetConnection = new ConnectionFactory().createPacketConnection(
                new ConnectInfo(l_connectInfo));

        try {
            try {
                // If connect or sendPacket throws IOException, finally still disconnects and only
                // a warning is logged. If disconnect also throws, its exception is the one that
                // gets logged.
                l_packetConnection.connect();

                for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; ++i) {
                    l_packetConnection.sendPacket(SILINK_WAKEUP);
                    // The sleep also follows the last send, so the main connection starts at least
                    // 150 ms after the first packet.
                    Thread.sleep(SILINK_WAKEUP_DELAY);
                }

            }
            catch (final InterruptedException e) {
                // Restores the interrupt flag for the caller. The remaining sends are skipped and
                // the port is still disconnected.
                Thread.currentThread().interrupt();
            }
            finally {
                l_packetConnection.disconnect();
            }
        }
        catch (final IOException e) {
            LOG.log(Level.WARNING, "SiLink Wakeup failed for " + getSettings().getPortName() + " (" + e.getMessage()
                    + ")");
        }
    }

    /**
     * @param baudrate
     *                The baudrate.
     * @return The COLA2 representation of the baudrate.
     */
    private static String resolve(final Baudrate baudrate) {
        // Maps each listed constant to the decimal text used as the BAUDRATE value, for example
        // _9600 to "9600".
        switch (baudrate) {
        case _1200:
            return "1200";
        case _2400:
            return "2400";
        case _4800:
            return "4800";
        case _9600:
            return "9600";
        case _19200:
            return "19200";
        case _38400:
            return "38400";
        case _57600:
            return "57600";
        case _115200:
            return "115200";
        case _230400:
            return "230400";
        case _460800:
            return "460800";
        case _921600:
            return "921600";
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param databits
     *                The amount of databits.
     * @return The COLA2 representation of the databits.
     */
    private static String resolve(final Databits databits) {
        switch (databits) {
        case _5:
            return "5";
        case _6:
            return "6";
        case _7:
            return "7";
        case _8:
            return "8";
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param parity
     *                The kind of parity.
     * @return The COLA2 representation of the parity.
     */
    private static String resolve(final Parity parity) {
        switch (parity) {
        case NONE:
            return "none";
        case ODD:
            return "odd";
        case EVEN:
            return "even";
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * @param stopbits
     *                The amount of stopbits.
     * @return The COLA2 representation of the stopbits.
     */
    private static String resolve(final Stopbits stopbits) {
        switch (stopbits) {
        case _1:
            return "1";
        case _2:
            return "2";
        default:
            throw new IllegalArgumentException();
        }
    }
}
