/*
 * Opens a Cola2 connection over a serial port in the "CSB" communication-server variant. connect()
 * first marks the connection as going online and, if the settings enable it, sends a SiLink wakeup
 * packet three times over a short-lived packet connection using fixed serial settings. Only then
 * does it hand over to the base class connect. The two overrides build the connection parameters:
 * createConnectInfo adds the configured serial values, turned into strings by the resolve
 * overloads, and createPacketConnection adds the Cola2 timeout before asking the connection
 * factory.
 */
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
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Cola2CSBConnection extends Cola2Connection<Cola2CSBSettings> {

  private static final Logger LOG = Logger.getLogger(Cola2CSBConnection.class.getName());

  /**
   * Raw wakeup frame, sent unchanged on each of the wakeup loops.
   */
  private static final ByteBuffer SILINK_WAKEUP = new ByteBuffer().append(new byte[] { 0x17, 0x03, 0x00, 0x01, 0x03 });
  /**
   * Pause in milliseconds after each send, so three loops take about 150 ms beyond the send time.
   */
  private static final long SILINK_WAKEUP_DELAY = 50;
  /**
   * Serial parameters for the wakeup (38400 baud, 8 data bits, no parity, 1 stop bit), independent
   * of the user's configured baud rate; the map is unmodifiable, so callers copy it before adding
   * a port name.
   */
  private static final Map<String, String> SILINK_WAKEUP_SETTINGS;
  private static final int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;

  static {
    HashMap<String, String> settingsMap = new HashMap<String, String>();
    settingsMap.put("COMMSERVER_VARIANT", "CSB");
    settingsMap.put("BAUDRATE", "" + 38400);
    settingsMap.put("DATABITS", "" + 8);
    settingsMap.put("PARITY", "none");
    settingsMap.put("STOPBITS", "" + 1);
    SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(settingsMap);
  }

  /**
   * Uses a default ConnectionFactory for the Cola2 connection itself.
   */
  public Cola2CSBConnection(final Cola2CSBSettings settings, final DescriptionProvider descriptionProvider, final boolean evaluateConditions, final boolean fireValueChange) {
    this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
  }

  public Cola2CSBConnection(final Cola2CSBSettings settings, final DescriptionProvider descriptionProvider, final IConnectionFactory connectionFactory, final boolean evaluateConditions,
      final boolean fireValueChange) {
    super(settings, descriptionProvider, connectionFactory, evaluateConditions, fireValueChange);
  }

  @Override
  public void connect() throws IOException {
    // The state is set before the wakeup, so listeners see GOING_ONLINE during the wakeup delays;
    // wakeup failures are only logged, so super.connect() runs either way.
    setState(IConnection.State.GOING_ONLINE);
    if (getSettings().isSILinkWakeupEnabled()) {
      doSiLinkWakeup();
    }
    super.connect();
  }

  @Override
  protected ConnectInfo createConnectInfo() {
    // Copies the base map so the base result is not changed; the puts below replace any base
    // entries with the same keys.
    Map<String, Object> ret = new HashMap<String, Object>(super.createConnectInfo());
    ret.put("COMMSERVER_VARIANT", "CSB");
    ret.put("PORTNAME", getSettings().getPortName());
    // Enums are rendered as the plain strings the connect info expects, e.g. Baudrate._9600
    // becomes "9600".
    ret.put("BAUDRATE", resolve(getSettings().getBaudrate()));
    ret.put("DATABITS", resolve(getSettings().getDatabits()));
    ret.put("PARITY", resolve(getSettings().getParity()));
    ret.put("STOPBITS", resolve(getSettings().getStopbits()));
    ret.put("POLL_INTERVALL", getSettings().getPollIntervall());
    ret.put("INTER_BYTE_TIMEOUT", getSettings().getInterByteTimeout());
    ret.put("BUS_ADRESS", getSettings().getBusAddress());
    ret.put("PayloadSize", getSettings().getMTU());
    return new ConnectInfo(ret);
  }

  @Override
  protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
    // Derives an info carrying COLA2_TIMEOUT from the given one, so only the packet connection
    // gets the timeout.
    ConnectInfo ci = connectInfo.derive("COLA2_TIMEOUT", getSettings().getTimeout());
    return getConnectionFactory().createPacketConnection(ci);
  }

  // sends the SiLink wakeup packet several times on the configured port
  private void doSiLinkWakeup() {
    // A mutable copy of the fixed settings is needed because SILINK_WAKEUP_SETTINGS is
    // unmodifiable; only the port comes from the user settings.
    Map<String, String> connectInfo = new HashMap<String, String>(SILINK_WAKEUP_SETTINGS);
    connectInfo.put("PORTNAME", getSettings().getPortName());

    // A fresh ConnectionFactory is used here, not the one passed to the constructor.
    IPacketConnection pc = new ConnectionFactory().createPacketConnection(new ConnectInfo(connectInfo));
    try {
      try {
        // If connect or sendPacket throws IOException, the finally block still disconnects, and
        // the outer catch logs the error.
        pc.connect();
        for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; i++) {
          pc.sendPacket(SILINK_WAKEUP);
          Thread.sleep(SILINK_WAKEUP_DELAY);
        }
      } catch (final InterruptedException ex) {
        // Restores the interrupt flag for callers; the remaining loops are skipped and the port is
        // still disconnected.
        Thread.currentThread().interrupt();
      } finally {
        pc.disconnect();
      }
    } catch (final IOException ex) {
      // Logged at WARNING and not rethrown, so a failed wakeup does not stop connect().
      LOG.log(Level.WARNING, "SiLink Wakeup failed for " + getSettings().getPortName() + " (" + ex.getMessage() + ")");
    }
  }

  // --- methods to resolve protocol settings
  private static String resolve(final Baudrate baudrate) {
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

  private static String resolve(final Databits bits) {
    switch (bits) {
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

  private static String resolve(final Stopbits bits) {
    switch (bits) {
    case _1:
      return "1";
    case _2:
      return "2";
    default:
      throw new IllegalArgumentException();
    }
  }
}
