package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.communication.cola.custom.ICustomTelegramAdapter;
import de.galrivio.sopas.communication.cola.custom.ICustomTelegramFilter;

import java.io.IOException;

/**
 * ITelegramConnection implementation, that delegates all calls to another ITelegramConnection
 and
 * intercepts all incoming and outgoing telegrams with the help of a ICustomTelegramFilter.
 *
 */
public class TelegramFilterConnection implements ITelegramConnection {

  /** The real connection to use. */
  private final ITelegramConnection m_delegate;

  /** The filter to apply on each telegram. */
  private final ICustomTelegramFilter m_filter;

  /** The listeners registered to this connection. */
  private final TelegramConnectionListenerSupport m_telegramListenerSupport = new TelegramConnectionListenerSupport();

  /** Adapter interface to hook into the real connection. */
  private final ICustomTelegramAdapter m_connectionAdapter = new ICustomTelegramAdapter() {

    public void receive(Telegram aTelegram) {
      // This is reached only for telegrams the filter passes on. This connection's listeners see
      // the filtered stream, not the delegate's.
      m_telegramListenerSupport.receivingTelegram(aTelegram);
    }

    public void send(Telegram aTelegram) throws IOException {
      // Send listeners are told before the delegate sends, so they also see a telegram whose send
      // then throws.
      m_telegramListenerSupport.sendingTelegram(aTelegram);
      m_delegate.sendTelegram(aTelegram);
    }
  };

  /** Small helper listener to hook into the real connection. */
  private final TelegramConnectionListener m_telegramListenerImpl = new TelegramConnectionListener() {

    @Override
    public void receivingTelegram(Telegram aTelegram) {
      // Only parsed telegrams are routed through the filter. Invalid data and send events reported
      // by the delegate are not passed on to this connection's listeners.
      m_filter.onReceive(aTelegram, m_connectionAdapter);
    }

  };

  /**
   * ctor with real delegate and filter.
   *
   * @param aConnection the real delegate
   * @param aFilter the filter for the telegram flow
   */
  public TelegramFilterConnection(ITelegramConnection aConnection, ICustomTelegramFilter aFilter) {
    super();
    m_delegate = aConnection;
    m_filter = aFilter;
  }

  public void sendTelegram(Telegram aTelegram) throws IOException {
    // The filter decides whether and what to send. Nothing goes out unless it calls the adapter's
    // send.
    m_filter.onSend(aTelegram, m_connectionAdapter);
  }

  public void addTelegramConnectionListener(TelegramConnectionListener aListener) {
    m_telegramListenerSupport.addListener(aListener);
  }

  public void removeTelegramConnectionListener(TelegramConnectionListener aListener) {
    m_telegramListenerSupport.removeListener(aListener);
  }

  public void addTelegramListener(ITelegramListener aTelegramListener) {
    m_telegramListenerSupport.addTelegramListener(aTelegramListener);
  }

  public void removeTelegramListener(ITelegramListener aTelegramListener) {
    m_telegramListenerSupport.removeTelegramListener(aTelegramListener);
  }

  public void addTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    m_telegramListenerSupport.addTelegramSendListener(aTelegramSendListener);
  }

  public void removeTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    m_telegramListenerSupport.removeTelegramSendListener(aTelegramSendListener);
  }

  public void connect() throws IOException {
    // The hook is registered before the delegate connects, so no received telegram bypasses the
    // filter.
    m_delegate.addTelegramConnectionListener(m_telegramListenerImpl);
    m_delegate.connect();
  }

  public void disconnect() throws IOException {
    m_delegate.disconnect();
    m_delegate.removeTelegramConnectionListener(m_telegramListenerImpl);
  }

  public boolean isConnected() {
    return m_delegate.isConnected();
  }

  public void addErrorListener(IErrorListener aListener) {
    // Error listeners go straight to the delegate, so errors are not filtered.
    m_delegate.addErrorListener(aListener);
  }

  public void removeErrorListener(IErrorListener aListener) {
    m_delegate.removeErrorListener(aListener);
  }

}
