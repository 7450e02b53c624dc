package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Interface definition for a connection, any implementation of this is interface
 * is able to send and receive packets of bytes.
 */
public interface IPacketConnection extends IErrorAble, IConnectable {

  /** connection cannot be established */
  String ERR_NO_CONNECTION = "ERR_NO_CONNECTION";

  /** connection cannot send or receive packets */
  String ERR_COMMUNICATION = "ERR_COMMUNICATION";

  /**
   * {@link IPacketListener} is added to this {@link IPacketConnection}.
   * 
   * @param packetListener
   */
  void addPacketListener(IPacketListener packetListener);

  /**
   * {@link IPacketListener} is removed from this {@link IPacketConnection}.
   * 
   * @param packetListener
   */
  void removePacketListener(IPacketListener packetListener);

  /**
   * {@link IRawReceiveListener} is added to this {@link IPacketConnection}.
   * 
   * @param rawInputListener
   */
  void addRawReceiveListener(IRawReceiveListener rawInputListener);

  /**
   * {@link IRawReceiveListener} is removed from this {@link IPacketConnection}.
   * 
   * @param rawInputListener
   */
  void removeRawReceiveListener(IRawReceiveListener rawInputListener);

  /**
   * {@link IPacketSendListener} is added to this {@link IPacketConnection}. 
   * 
   * @param packetSendListener
   */
  void addPacketSendListener(IPacketSendListener packetSendListener);

  /**
   * {@link IPacketSendListener} is removed from this {@link IPacketConnection}. 
   * 
   * @param packetSendListener
   */
  void removePacketSendListener(IPacketSendListener packetSendListener);

	/**
	 * Sends a buffered message to the peer.
	 *  
	 * @param message
	 * @throws IOException
	 */
  void sendPacket(ByteBuffer message) throws IOException;
}
