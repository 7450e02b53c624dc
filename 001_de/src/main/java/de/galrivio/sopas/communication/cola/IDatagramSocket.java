/*
 * Puts the datagram socket operations behind an interface: connecting to a fixed peer, sending and
 * receiving packets, the local address and leaving a multicast group.
 */
package de.galrivio.sopas.communication.cola;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

/**
 * Interface for the DatagramSocket delegate.
 * 
 * 
 */
interface IDatagramSocket
  extends
    Closeable {

  void connect(InetAddress address, int port);

  void disconnect();

  void send(DatagramPacket datagramPacket) throws IOException;

  void receive(DatagramPacket datagramPacket) throws IOException;

  InetAddress getLocalAddress();

  /**
   * Redeclared without the IOException that Closeable allows, so closing needs no exception
   * handling.
   */
  @Override
  void close();

  boolean isMulticastSocket();

  void leaveMulticastGroup(InetAddress mCast) throws IOException;
}
