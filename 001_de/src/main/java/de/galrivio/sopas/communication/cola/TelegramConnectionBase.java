package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Base class for connection implementations.
 *
 */
abstract class TelegramConnectionBase {

  /** the packet connection used for this telegram connection. */
  protected final IPacketConnection m_packetConnection;

  /** listener for errors from the packet connection. */
  private final IErrorListener m_connectionErrorListener;

  /** listener support for connection listeners. */
  private final TelegramConnectionListenerSupport m_telegramConnectionListenerSupport;

  /** support for errors from any listanablte. */
  private final ErrorListenerSupport m_errorListenerSupport;

  /**
   * ctor.
   *
   * @param aPacketConnection connection to use
   */
  public TelegramConnectionBase(IPacketConnection aPacketConnection) {
    super();
    m_packetConnection = aPacketConnection;
    // Errors from the packet connection are forwarded to this connection's error listeners. The
    // instance is kept in a field so that disconnect can remove exactly the listener that connect
    // added.
    m_connectionErrorListener = new IErrorListener() {
      public void onError(String desc, Throwable throwable) {
        reportError(desc, throwable);
      }
    };
    m_telegramConnectionListenerSupport = new TelegramConnectionListenerSupport();
    m_errorListenerSupport = new ErrorListenerSupport();
  }

  /**
   * @see #addTelegramConnectionListener
   */
  public final void addTelegramConnectionListener(TelegramConnectionListener aListener) {
    m_telegramConnectionListenerSupport.addListener(aListener);
  }

  /**
   * @see #removeTelegramConnectionListener
   */
  public final void removeTelegramConnectionListener(TelegramConnectionListener aListener) {
    m_telegramConnectionListenerSupport.removeListener(aListener);
  }

  /**
   * @see #addTelegramListener
   */
  public final void addTelegramListener(ITelegramListener aTelegramListener) {
    m_telegramConnectionListenerSupport.addTelegramListener(aTelegramListener);
  }

  /**
   * @see #removeTelegramListener
   */
  public final void removeTelegramListener(ITelegramListener aTelegramListener) {
    m_telegramConnectionListenerSupport.removeTelegramListener(aTelegramListener);
  }

  /**
   * @see #addTelegramSendListener
   */
  public final void addTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    m_telegramConnectionListenerSupport.addTelegramSendListener(aTelegramSendListener);
  }

  /**
   * @see #removeTelegramSendListener
   */
  public final void removeTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    m_telegramConnectionListenerSupport.removeTelegramSendListener(aTelegramSendListener);
  }

  /**
   * @see #addErrorListener
   */
  public final void addErrorListener(IErrorListener aListener) {
    m_errorListenerSupport.addListener(aListener);
  }

  /**
   * @see #removeErrorListener
   */
  public final void removeErrorListener(IErrorListener aListener) {
    m_errorListenerSupport.removeListener(aListener);
  }

  /**
   * Registers listeners on the underlying packet connection and connects it.
   *
   * @throws IOException if connect operation failed
   * @see PacketConnectionListenerSupport
   * @see #connect
   */
  public void connect() throws IOException {
    // Listeners are attached before the packet connection connects, so packets and errors raised
    // while connecting already reach this connection.
    m_packetConnection.addPacketConnectionListener(getPacketConnectionListener());
    m_packetConnection.addErrorListener(m_connectionErrorListener);
    m_packetConnection.connect();
  }

  /**
   * Disconnects the packetconnection
   *
   * @throws IOException if disconnect failed
   */
  public final void disconnect() throws IOException {
    // Listeners are detached only after disconnecting, so events raised during the disconnect are
    // still reported.
    m_packetConnection.disconnect();
    m_packetConnection.removeErrorListener(m_connectionErrorListener);
    // This calls getPacketConnectionListener a second time. The removal only matches what connect
    // added if the subclass returns the same listener on every call.
    m_packetConnection.removePacketConnectionListener(getPacketConnectionListener());
  }

  /**
   * Indicates if the connection is established
   *
   * @return true if the connection is currently connected
   */
  public final boolean isConnected() {
    return m_packetConnection.isConnected();
  }

  /**
   * Retrieves the listener to attach to the underlying packet connection
   *
   * @return a listener
   */
  protected abstract PacketConnectionListener getPacketConnectionListener();

  /**
   * @see #addErrorListener
   */
  protected final void reportError(String aDesc, Throwable aThrowable) {
    // Errors from the packet connection and errors reported by subclasses both end up here.
    m_errorListenerSupport.onError(aDesc, aThrowable);
  }

  /**
   * Report a received and parsed telegram.
   *
   * @param aTelegram a telegram
   */
  protected final void reportReceiveTelegram(Telegram aTelegram) {
    m_telegramConnectionListenerSupport.receivingTelegram(aTelegram);
  }

  /**
   * Report a received but not parsabke data.
   *
   * @param aData the raw data
   */
  protected final void reportReceiveInvalidData(ByteBuffer aData) {
    m_telegramConnectionListenerSupport.receivingInvalidData(aData);
  }

  /**
   * Report a telegram that is being sent.
   *
   * @param aTelegram an telegram
   */
  protected final void reportSendTelegram(Telegram aTelegram) {
    m_telegramConnectionListenerSupport.sendingTelegram(aTelegram);
  }

  /**
   * @return the underlying packet connection.
   */
  protected final IPacketConnection getPacketConnection() {
    return m_packetConnection;
  }

}
