package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Interface for callback method on receive. This interface is necessary as two tasks have to be done here, copy the received datagram into the
 * ByteBuffer and informing all {@link Listener}s about this.
 */
interface IDatagramListener {

  /**
   * Called once for each datagram received.
   */
  void onReceive(ByteBuffer data);
}
