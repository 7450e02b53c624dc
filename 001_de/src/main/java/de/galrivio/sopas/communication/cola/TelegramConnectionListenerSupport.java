package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Helper to fire telegramconnection events safely for multiple listeners.
 *
 */
final class TelegramConnectionListenerSupport extends ListenerSupport<TelegramConnectionListener> {

  /**
   * Call all listeners about the received telegram, while no listener is registered, etc is no
   * operation.
   *
   * @param aTelegram a telegram representation of the received frame
   */
  void receivingTelegram(Telegram aTelegram) {
    // The listener array is copied under the lock, and listeners are called outside it. A listener
    // can therefore add or remove listeners during its callback without blocking other threads.
    Object[] l_listenerArray;
    synchronized (this) {
      l_listenerArray = getListenerArray();
    }
    // A single listener is called directly. With several, the array is walked from the last index
    // to the first. An exception thrown by a listener reaches the caller, and the listeners not
    // yet called are skipped.
    switch (l_listenerArray.length) {
      case 0:
        // no listeners, nothing to notify
        return;
      case 1:
        receivingTelegram0((TelegramConnectionListener) l_listenerArray[0], aTelegram);
        break;
      default:
        // more listeners, than ONE, use loop.
        for (int i = l_listenerArray.length - 1; i >= 0; --i) {
          receivingTelegram0((TelegramConnectionListener) l_listenerArray[i], aTelegram);
        }
        break;
    }
  }

  /**
   * Call all listeners about the sent telegram, while no listener is registered, etc is no
   * operation.
   *
   * @param aTelegram a telegram representation of the sent frame
   */
  void sendingTelegram(Telegram aTelegram) {
    Object[] l_listenerArray;
    synchronized (this) {
      l_listenerArray = getListenerArray();
    }
    switch (l_listenerArray.length) {
      case 0:
        // no listeners, nothing to notify
        return;
      case 1:
        sendingTelegram0((TelegramConnectionListener) l_listenerArray[0], aTelegram);
        break;
      default:
        // more listeners, than ONE, use loop.
        for (int i = l_listenerArray.length - 1; i >= 0; --i) {
          sendingTelegram0((TelegramConnectionListener) l_listenerArray[i], aTelegram);
        }
        break;
    }
  }

  /**
   * Report that an parse error occurred.
   *
   * @param aData the invalid data
   */
  void receivingInvalidData(ByteBuffer aData) {
    Object[] l_listenerArray;
    synchronized (this) {
      l_listenerArray = getListenerArray();
    }
    switch (l_listenerArray.length) {
      case 0:
        // no listeners, nothing to notify
        return;
      case 1:
        receivingInvalidData0((TelegramConnectionListener) l_listenerArray[0], aData);
        break;
      default:
        // more listeners, than ONE, use loop.
        for (int i = l_listenerArray.length - 1; i >= 0; --i) {
          receivingInvalidData0((TelegramConnectionListener) l_listenerArray[i], aData);
        }
        break;
    }
  }

  void addTelegramListener(ITelegramListener aTelegramListener) {
    // The listener is wrapped in an adapter. It is registered as a TelegramConnectionListener and
    // counts in getListenerCount.
    addListener(new TelegramListenerAdapter(aTelegramListener));
  }

  void removeTelegramListener(ITelegramListener aTelegramListener) {
    // Matching is by identity of the wrapped listener. Only the first matching adapter is removed,
    // so a listener added twice needs two removals. A listener that was never added is ignored.
    for (TelegramConnectionListener l_listener : getListeners()) {
      if (l_listener instanceof TelegramListenerAdapter) {
        final TelegramListenerAdapter l_adapter = (TelegramListenerAdapter) l_listener;
        if (l_adapter.getDelegate() == aTelegramListener) {
          removeListener(l_listener);
          return;
        }
      }
    }
  }

  void addTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    addListener(new TelegramSendListenerAdapter(aTelegramSendListener));
  }

  void removeTelegramSendListener(ITelegramSendListener aTelegramSendListener) {
    // Same matching rule as removeTelegramListener: identity of the delegate, first match only.
    for (TelegramConnectionListener l_listener : getListeners()) {
      if (l_listener instanceof TelegramSendListenerAdapter) {
        final TelegramSendListenerAdapter l_adapter = (TelegramSendListenerAdapter) l_listener;
        if (l_adapter.getDelegate() == aTelegramSendListener) {
          removeListener(l_listener);
          return;
        }
      }
    }
  }

  /**
   * Test helper.
   *
   * @return number of listeners
   */
  int getListenerCount() {
    return super.getListeners().size();
  }

  private static void receivingTelegram0(TelegramConnectionListener aListener, Telegram aTelegram) {
    aListener.receivingTelegram(aTelegram);
  }

  private static void sendingTelegram0(TelegramConnectionListener aListener, Telegram aTelegram) {
    aListener.sendingTelegram(aTelegram);
  }

  private void receivingInvalidData0(TelegramConnectionListener aListener, ByteBuffer aData) {
    aListener.receivingInvalidData(aData);
  }

  /**
   * Adapter class for {@link ITelegramListener}.
   */
  static class TelegramListenerAdapter extends TelegramConnectionListener {
    private final ITelegramListener m_delegate;

    TelegramListenerAdapter(ITelegramListener aDelegate) {
      super();
      this.m_delegate = aDelegate;
    }

    @Override
    public void receivingTelegram(Telegram aTelegram) {
      // Only Cola and Cola2 telegrams reach the wrapped listener. Other telegrams are seen only by
      // plain TelegramConnectionListeners.
      if (aTelegram.isCola() || aTelegram.isCola2()) {
        m_delegate.onReceive(aTelegram);
      }
    }

    ITelegramListener getDelegate() {
      return m_delegate;
    }
  }

  /**
   * Adapter class for {@link ITelegramSendListener}.
   */
  static class TelegramSendListenerAdapter extends TelegramConnectionListener {
    private final ITelegramSendListener m_delegate;

    TelegramSendListenerAdapter(ITelegramSendListener aDelegate) {
      super();
      this.m_delegate = aDelegate;
    }

    @Override
    public void sendingTelegram(Telegram aTelegram) {
      // The same Cola or Cola2 rule applies to sent telegrams.
      if (aTelegram.isCola() || aTelegram.isCola2()) {
        m_delegate.onSend(aTelegram);
      }
    }

    ITelegramSendListener getDelegate() {
      return m_delegate;
    }
  }

}
