/*
 * Adapts a java.net DatagramSocket to IDatagramSocket by passing each call on to the wrapped
 * socket unchanged, so the rest of the package depends only on the interface. Multicast behaviour
 * is available only when the wrapped socket is a MulticastSocket.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.logging.Level;
import java.util.logging.Logger;

final class DatagramSocketWrapper implements IDatagramSocket {

  private final static Logger LOG = Logger.getLogger(DatagramSocketWrapper.class.getName());

  private final DatagramSocket m_delegate;

  public DatagramSocketWrapper(final DatagramSocket delegate) {
    // A null delegate fails here, not at the first forwarded call.
    Assert.evalAssertion(delegate != null);
    m_delegate = delegate;
  }

  @Override
  public void connect(final InetAddress address, final int port) {
    m_delegate.connect(address, port);
  }

  @Override
  public void disconnect() {
    m_delegate.disconnect();
  }

  @Override
  public void send(final DatagramPacket p) throws IOException {
    m_delegate.send(p);
  }

  @Override
  public void receive(final DatagramPacket p) throws IOException {
    m_delegate.receive(p);
  }

  @Override
  public InetAddress getLocalAddress() {
    return m_delegate.getLocalAddress();
  }

  @Override
  public void close() {
    m_delegate.close();
  }

  @Override
  public boolean isMulticastSocket() {
    return m_delegate instanceof MulticastSocket;
  }

  @Override
  public void leaveMulticastGroup(final InetAddress multicastAddress) throws IOException {
    // For a plain DatagramSocket this logs a warning instead of throwing, so callers may call it
    // for either kind of socket.
    if (isMulticastSocket()) {
      ((MulticastSocket) m_delegate).leaveGroup(multicastAddress);
    } else {
      LOG.log(Level.WARNING, "Calling leaveMulticastGroup() for a non-multicast socket. No action will be performed.");
    }
  }

}
