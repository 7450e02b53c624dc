package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * General IPacketConnection interface. With this methods we could send and receive
 * binary data from the interface. The sending part is executed in the clients
 * thread but the receiving of data
 * is done in an internal receiving-thread. 
 * 
 * 
 */
public interface IPacketConnection
  extends
    IErrorAble,
    IConnectable {
  /** Could be used for build up the packet connection with UDP and TCP */
  public static final String ERR_NO_CONNECTION = "ERR_NO_CONNECTION";
  /** Common error code for communication disturbances. */
  public static final String ERR_COMMUNICATION = "ERR_COMMUNICATION";

  /**
   * Sends a packet to the defined destination from {@link ConnectInfo}.
   *
   * @param packet
   *          Data you want to send to your connection partner. No additional modifications will be done to the passed {@link ByteBuffer} so it MUST start with <code>STX</code> to work with a CoLa-Host.
   * @throws IOException
   *           If socket communcation fails.
   */
  void sendPacket(ByteBuffer packet) throws IOException;

  /**
   * Adds a listener for both packet and raw-data callbacks. The connections in this package
   * forward both from their delegate.
   */
  void addPacketConnectionListener(PacketConnectionListener listener);

  void removePacketConnectionListener(PacketConnectionListener listener);

  /**
   * Adds a packet listener. The packet listener has the
   * {@link IPacketListener#onReceive(ByteBuffer)} callback. The data received is residing in the internal receive
   * buffer for listener which use this method. THEY HAVE CHECK THIS BYTEBUFFER. THEY ARE NOT ALLOWED TO MODIFY it. THATS
   * THE ONLY REASON WHY IT IS NOT A READ-ONLY DATA OBJECT. WE USE THE BUFFER (AND DONT COPY IT) IN ANY LISTENER THAT IS
   * REGISTERED FOR RECEIVING DATA.
   * 
   * @param listener
   *          new {@link IPacketListener}
   */
  void addPacketListener(IPacketListener listener);

  /** Remove a listener which has been added with {@link #addPacketListener(IPacketListener)} */
  void removePacketListener(IPacketListener listener);


  /**
   * Raw data is reported separately from whole packets.
   */
  void addRawReceiveListener(IRawReceiveListener listener);

  void removeRawReceiveListener(IRawReceiveListener listener);

  /**
   * Send listeners observe outgoing data; they are registered separately from receive listeners.
   */
  void addPacketSendListener(IPacketSendListener listener);
  
  void removePacketSendListener(IPacketSendListener listener);


}
