package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * This strategy creates a MulticastSocket.
 *
 */
public class MulticastSocketLifecycleStrategy implements IUDPSocketLifecycleStategy {
  /**
   * Create a MulticastSocket and immediately join to the multicast group provided
   * in {@code connectInfo}. If a local port is provided as well, the MulticastSocket
   * will be locally bound to it.
   *
   * @param connectInfo can contain an IP_ADDRESS for a multicast group and optionally
   * a UDP_LOCALPORT.
   *
   * @return a new MulticastSocket joined to the multicast group supplied.
   *
   * @throws IOException if there is a problem with opening the socket, binding it to
   * a port and joining the multicast group etc.
   */
  @Override
  public IDatagramSocket createSocket(ConnectInfo connectInfo) throws IOException {
    // IP_ADDRESS is required. closeSocket() resolves it again to leave the group, so both calls
    // must get the same ConnectInfo value.
    InetAddress l_multicastAddress = InetAddress.getByName((String)connectInfo.get("IP_ADDRESS"));

    MulticastSocket l_multicastSocket;

    // Without UDP_LOCALPORT the socket binds to an ephemeral port chosen by the system. A
    // non-numeric port string throws NumberFormatException here.
    if (connectInfo.containsKey("UDP_LOCALPORT")) {
      int l_localPort = Integer.parseInt((String)connectInfo.get("UDP_LOCALPORT"));
      l_multicastSocket = new MulticastSocket(l_localPort);
    } else {
      l_multicastSocket = new MulticastSocket();
    }

    // The group is joined before the socket is returned, so callers receive group traffic from the
    // first receive.
    l_multicastSocket.joinGroup(l_multicastAddress);

    return new DatagramSocketWrapper(l_multicastSocket);
  }

  /**
   * Leave the multicast group supplied in {@code connectInfo}, and close the
   * {@code socket} supplied.
   *
   * @param socket the MulticastSocket to close
   * @param connectInfo contains the IP_ADDRESS Of the multicast group to leave.
   *
   * @throws IOException if there is a problem with leaving the multicast group or closing
   * the socket.
   */
  @Override
  public void closeSocket(IDatagramSocket socket, ConnectInfo connectInfo) throws IOException {
    // The socket is expected to have been created by createSocket() of this class.
    InetAddress l_multicastAddress = InetAddress.getByName((String)connectInfo.get("IP_ADDRESS"));

    // The group is left while the socket is still open, because leaveGroup() needs an open socket.
    // Closing first would make the leave fail.
    socket.leaveMulticastGroup(l_multicastAddress);
    socket.close();
  }
}
