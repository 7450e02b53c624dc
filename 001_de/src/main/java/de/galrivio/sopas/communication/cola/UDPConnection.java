package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * Implementation of an UDP IPacketConnection.
 *
 * The connect info needs the keys "IP_ADDRESS", "UDP_PEERPORT" and "UDP_MODE"; "UDP_LOCALPORT" is
 * optional.
 */
final class UDPConnection extends PacketConnectionBase {

  /** UDP standard sourceport for autoip devices. */
  public static final int DEFAULT_AUTOIP_SOURCEPORT = (30000 + 719);

  private static final Logger LOG = Logger.getLogger(UDPConnection.class.getName());

  /** The connect info asociated with this connection instance. */
  private final ConnectInfo m_connectInfo;

  /** The target address of the sensor (the destination). */
  private InetSocketAddress m_peerAddress;

  /** Listener for udp content. */
  private final IDatagramListener m_datagramListener;

  /** Listener for errors of the socket holders. */
  private final IErrorListener m_errorListener;

  /** socket to use, that is using a fixed local port. */
  private IUDPSocketHolder m_fixedPortSocketHolder;

  /** socket to use for sending, bound to the given or the default local port. */
  private IUDPSocketHolder m_randomPortSocketHolder;

  /**
   * ctor.
   *
   * @param connectInfo the connect info
   */
  UDPConnection(ConnectInfo connectInfo) {
    // These three keys must be present. UDP_LOCALPORT is optional and gets a default in connect.
    Assert.evalAssertion(connectInfo != null);
    Assert.evalAssertion(connectInfo.containsKey("IP_ADDRESS"));
    Assert.evalAssertion(connectInfo.containsKey("UDP_PEERPORT"));
    Assert.evalAssertion(connectInfo.containsKey("UDP_MODE"));


    m_connectInfo = connectInfo;
    m_datagramListener = new IDatagramListener() {
      public void onReceive(ByteBuffer packet) {
        // Each datagram is reported both as a packet and as raw data.
        getConnectionListenerSupport().receivingPacket(packet);
        getConnectionListenerSupport().receivingRawData(packet);
      }
    };
    m_errorListener = new IErrorListener() {
      public void onError(String desc, Throwable throwable) {
        getErrorListenerSupport().onError(desc, throwable);
      }
    };
  }

  public void sendPacket(ByteBuffer aData) throws IOException {
    if (!isConnected()) {
      throw new IOException("not connected.");
    }
    // information: assure to use the RANDOM PORT socket holder!
    m_randomPortSocketHolder.send(aData, m_peerAddress);
    // Listeners are told only after the send returned. A failed send throws before this line.
    getConnectionListenerSupport().sendingPacket(aData);
  }

  /**
   * @throws IOException if connection can not established
   * @throws NumberFormatException invalid portnumber
   * @see IPacketConnection#connect()
   */
  public void connect() throws IOException {
    // Does nothing while already connected. The peer port is parsed first, so a non-numeric
    // UDP_PEERPORT fails with NumberFormatException before any socket is registered.
    if (!isConnected()) {
      // correctly setup the peer address, which is always the same!
      final int peerPort = Integer.parseInt((String) m_connectInfo.get("UDP_PEERPORT"));
      final String peerIpAddress = (String) m_connectInfo.get("IP_ADDRESS");
      m_peerAddress = new InetSocketAddress(peerIpAddress, peerPort);

      // The fixed-port holder always uses DEFAULT_AUTOIP_SOURCEPORT - 1, that is 30718, whatever
      // UDP_LOCALPORT says. It only receives; sending goes through the other holder.
      final ConnectInfo fixedPortConnectInfo = m_connectInfo.derive("UDP_LOCALPORT",
          String.valueOf(DEFAULT_AUTOIP_SOURCEPORT - 1));
      m_fixedPortSocketHolder = UDPSocketHolderRegistry.getInstance().registerConnection(this,
          fixedPortConnectInfo);
      m_fixedPortSocketHolder.addDatagramListener(m_datagramListener);
      m_fixedPortSocketHolder.addErrorListener(m_errorListener);

      // if no local port is given, use the default autoip source port
      ConnectInfo localConnectInfo = m_connectInfo;
      // Without UDP_LOCALPORT, the local port becomes 30000 + 719 = 30719.
      if (m_connectInfo.get("UDP_LOCALPORT") == null) {
        int localPort = DEFAULT_AUTOIP_SOURCEPORT;
        localConnectInfo = m_connectInfo.derive("UDP_LOCALPORT", String.valueOf(localPort));
        LOG.fine("No UDP Localport was given (this is good), will use: "
            + localConnectInfo.get("UDP_LOCALPORT"));
      } else {
        LOG.fine("UDP Localport was given, will use it: " + localConnectInfo.get("UDP_LOCALPORT"));
      }

      // Both holders share one datagram listener and one error listener. Data arriving on either
      // port reaches this connection the same way.
      m_randomPortSocketHolder = UDPSocketHolderRegistry.getInstance().registerConnection(this, localConnectInfo);
      m_randomPortSocketHolder.addDatagramListener(m_datagramListener);
      m_randomPortSocketHolder.addErrorListener(m_errorListener);
    }
  }

  public void disconnect() throws IOException {
    // The fixed holder is checked on its own because connect can fail after registering it. That
    // leaves isConnected false while the fixed holder is still registered.
    if (isFixedHolderConnected()) {
      m_fixedPortSocketHolder.removeErrorListener(m_errorListener);
      m_fixedPortSocketHolder.removeDatagramListener(m_datagramListener);
      UDPSocketHolderRegistry.getInstance().unregisterConnection(this);
      m_fixedPortSocketHolder = null;
    }
    if (isConnected()) {
      m_randomPortSocketHolder.removeErrorListener(m_errorListener);
      m_randomPortSocketHolder.removeDatagramListener(m_datagramListener);
      UDPSocketHolderRegistry.getInstance().unregisterConnection(this);
      m_randomPortSocketHolder = null;
    }
    m_peerAddress = null;
  }

  /**
   * Only the sending holder decides whether the connection counts as connected.
   */
  public boolean isConnected() {
    if (m_randomPortSocketHolder != null) {
      return true;
    }
    return false;
  }
  
  public boolean isFixedHolderConnected() {
    if (m_fixedPortSocketHolder != null) {
      return true;
    }
    return false;
  }

}
