package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * Holder of one UDP socket that several {@link UDPConnection}s share. It sends datagrams to a peer
 * and reports the received ones and errors to its listeners.
 */
interface IUDPSocketHolder extends IConnectable, IErrorAble {

  /**
   * Sends the content of the buffer as one datagram to the peer.
   *
   * @param aBuffer the data to send
   * @param peerAddress the receiver
   * @throws IOException if the holder is not connected or sending fails
   */
  void send(ByteBuffer aBuffer, SocketAddress peerAddress) throws IOException;

  /**
   * @param aListener informed of every received datagram
   */
  void addDatagramListener(IDatagramListener aListener);

  /**
   * @param aListener the listener to remove
   */
  void removeDatagramListener(IDatagramListener aListener);
}
