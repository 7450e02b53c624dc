/*
 * Delivers each received packet to every registered datagram listener.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

final class DatagramListenerSupport extends ListenerSupport<IDatagramListener> {
  void onReceive(final ByteBuffer packet) {
    final Object[] l_listenerArray;
    // The listener array is copied under the lock and the listeners are called outside it, so a
    // callback that adds or removes listeners does not block; delivery runs from the last listener
    // to the first.
    synchronized (this) {
      l_listenerArray = getListenerArray();
    }
    switch (l_listenerArray.length) {
    case 0:
      break;
    case 1:
      onReceive0((IDatagramListener) l_listenerArray[0], packet);
      break;
    default:
      for (int i = l_listenerArray.length - 1; i >= 0; i--) {
        onReceive0((IDatagramListener) l_listenerArray[i], packet);
      }
    }
  }

  private void onReceive0(final IDatagramListener datagramListener, final ByteBuffer packet) {
    datagramListener.onReceive(packet);
  }
}
