/*
 * Shares one socket holder among all UDPConnections bound to the same local port.
 * registerConnection finds or creates the holder for a port, adds the connection to that holder's
 * set and connects the holder if needed. unregisterConnection removes the connection and
 * disconnects the holder once its set is empty. The holder stays mapped to its port, so a later
 * registration on that port reuses it and reconnects it.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

// access only by the same thread.
final class UDPSocketHolderRegistry
{
  private HashMap socketHoldersByPortNumber;
  /**
   * Maps each holder to a HashSet of the connections using it; socketHoldersByDatagramConnection
   * is the reverse lookup.
   */
  private HashMap datagramConnectionsBySocketHolder;
  private HashMap socketHoldersByDatagramConnection;
  private static UDPSocketHolderRegistry instance;

  static UDPSocketHolderRegistry getInstance()
  {
    if (instance == null) {
      instance = new UDPSocketHolderRegistry();
    }
    return instance;
  }

  private UDPSocketHolderRegistry()
  {
    this.socketHoldersByPortNumber = new HashMap();
    this.datagramConnectionsBySocketHolder = new HashMap();
    this.socketHoldersByDatagramConnection = new HashMap();
  }

  /**
   * Disconnects every holder before clearing all three maps, so no holder is left connected once
   * its mapping is gone.
   */
  void reset()
    throws IOException
  {
    for (Iterator iterator = this.socketHoldersByPortNumber.values().iterator();
      iterator.hasNext(); )
    {
      ((IUDPSocketHolder) iterator.next()).disconnect();
    }
    this.socketHoldersByPortNumber.clear();
    this.socketHoldersByDatagramConnection.clear();
    this.datagramConnectionsBySocketHolder.clear();
  }

  void putSocketHolder(IUDPSocketHolder socketHolder, int localPortNumber)
  {
    Assert.evalAssertion(!this.socketHoldersByPortNumber.containsKey(new Integer(localPortNumber)));
    this.socketHoldersByPortNumber.put(new Integer(localPortNumber), socketHolder);
    this.datagramConnectionsBySocketHolder.put(socketHolder, new HashSet());
  }

  IUDPSocketHolder registerConnection(UDPConnection connection, int localPort)
    throws IOException
  {
    Integer key = new Integer(localPort);
    IUDPSocketHolder socketHolder;
    if (this.socketHoldersByPortNumber.containsKey(key)) {
      socketHolder = (IUDPSocketHolder) this.socketHoldersByPortNumber.get(key);
    }
    else {
      socketHolder = new UDPSocketHolder(localPort);
      putSocketHolder(socketHolder, localPort);
    }
    ((HashSet) this.datagramConnectionsBySocketHolder.get(socketHolder)).add(connection);
    this.socketHoldersByDatagramConnection.put(connection, socketHolder);
    // Covers both a newly created holder and one that an earlier unregisterConnection left
    // disconnected.
    if (!socketHolder.isConnected()) {
      socketHolder.connect();
    }
    return socketHolder;
  }

  void unregisterConnection(UDPConnection connection)
    throws IOException
  {
    // An unknown connection yields null, and nothing changes.
    IUDPSocketHolder socketHolder = (IUDPSocketHolder) this.socketHoldersByDatagramConnection.remove(connection);
    if (socketHolder != null)
    {
      ((HashSet) this.datagramConnectionsBySocketHolder.get(socketHolder)).remove(connection);
      if (((HashSet) this.datagramConnectionsBySocketHolder.get(socketHolder)).isEmpty()) {
        socketHolder.disconnect();
      }
    }
  }
}
