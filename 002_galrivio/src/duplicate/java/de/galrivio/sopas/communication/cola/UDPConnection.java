/*
 * Carries packets over UDP between one local port and one peer address and port. The constructor
 * reads the peer IP and both ports from ConnectInfo. connect resolves the peer, gets a socket
 * holder for the local port from UDPSocketHolderRegistry and attaches two inner listeners;
 * disconnect detaches them and unregisters. Datagrams the holder receives go on to the packet
 * listeners, and sendPacket sends through the holder and then informs the send listeners. A
 * non-null socketHolder means connected, and raw receive listeners are not supported.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

final class UDPConnection
  implements IPacketConnection
{
  private final int localPort;
  private final int peerPort;
  private final String peerIpAddress;
  /**
   * Set by connect and reset to null by disconnect; getPeerAddress below reports null while it is
   * unset.
   */
  private InetSocketAddress peerAddress;
  

  private final PacketReceiveListenerSupport m_packetReceiveListenerSupport = new PacketReceiveListenerSupport();
  private final PacketSendListenerSupport    m_packetSendListenerSupport = new PacketSendListenerSupport();
  private final ErrorListenerSupport errorListenerSupport = new ErrorListenerSupport();
  
  /**
   * Created once, so the object that connect adds to the holder is the same one that disconnect
   * removes.
   */
  private final IDatagramListener datagramListener;
  private final IErrorListener errorListener;
  private IUDPSocketHolder socketHolder;

  UDPConnection(ConnectInfo connectInfo)
  {
    Assert.evalAssertion(connectInfo != null);
    
    Assert.evalAssertion(connectInfo.containsKey("IP_ADDRESS"));
    Assert.evalAssertion(connectInfo.containsKey("UDP_LOCALPORT"));
    Assert.evalAssertion(connectInfo.containsKey("UDP_PEERPORT"));
    
    // Integer.parseInt reads the ports as decimal text, so a non-numeric value throws
    // NumberFormatException.
    localPort = Integer.parseInt((String) connectInfo.get("UDP_LOCALPORT"));
    peerPort = Integer.parseInt((String) connectInfo.get("UDP_PEERPORT"));
    peerIpAddress = (String) connectInfo.get("IP_ADDRESS");

    datagramListener = new IDatagramListener()
      {
        public InetAddress getPeerAddress()
        {
          return (peerAddress != null) ? peerAddress.getAddress() : null;
        }
        public void onReceive(ByteBuffer packet)
        {
          m_packetReceiveListenerSupport.onReceive(packet);
        }
      };

    errorListener = new IErrorListener()
      {
        public void onError(String message, Throwable t)
        {
          errorListenerSupport.onError(message, t);
        }
      };
  }

  public void addPacketListener(IPacketListener listener)
  {
    m_packetReceiveListenerSupport.addListener(listener);
  }

  public void removePacketListener(IPacketListener listener)
  {
    m_packetReceiveListenerSupport.removeListener(listener);
  }

  public void addPacketSendListener(IPacketSendListener listener)
  {
    m_packetSendListenerSupport.addListener(listener);
  }

  public void removePacketSendListener(IPacketSendListener listener)
  {
    m_packetSendListenerSupport.removeListener(listener);
  }

  public void addRawReceiveListener(IRawReceiveListener listener)
  {
    throw new UnsupportedOperationException();
  }

  public void removeRawReceiveListener(IRawReceiveListener listener)
  {
    throw new UnsupportedOperationException();
  }

  public void addErrorListener(IErrorListener listener)
  {
    errorListenerSupport.addListener(listener);
  }

  public void removeErrorListener(IErrorListener listener)
  {
    errorListenerSupport.removeListener(listener);
  }

  public void sendPacket(ByteBuffer packet)
    throws IOException
  {
    if (!isConnected()) {
      throw new IOException("not connected.");
    }
    socketHolder.send(packet, peerAddress);
    // Send listeners hear of the packet only after the holder's send has returned without an
    // exception.
    m_packetSendListenerSupport.onSend(packet); 
  }

  public void connect()
    throws IOException
  {
    if (!isConnected())
    {
      // getByAddress builds the address from the parsed bytes and keeps peerIpAddress as its host
      // name, without doing a name lookup.
      peerAddress = new InetSocketAddress(
        InetAddress.getByAddress(peerIpAddress, TCPConnection.parseInetAddress(peerIpAddress)),
        peerPort);
      // The registry may return a holder that other connections on the same local port already
      // use.
      socketHolder = UDPSocketHolderRegistry.getInstance().registerConnection(this, localPort);
      socketHolder.addDatagramListener(datagramListener);
      socketHolder.addErrorListener(errorListener);
    }
  }

  public void disconnect()
    throws IOException
  {
    if (isConnected())
    {
      // The listeners come off before unregistering, because unregistering the holder's last user
      // disconnects the holder.
      socketHolder.removeErrorListener(errorListener);
      socketHolder.removeDatagramListener(datagramListener);
      UDPSocketHolderRegistry.getInstance().unregisterConnection(this);
      peerAddress = null;
      socketHolder = null;
    }
  }

  public boolean isConnected()
  {
    return (socketHolder != null);
  }
}
