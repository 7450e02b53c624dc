/*
 * Abstracts the host's network for the auto IP code: creating and releasing connections, testing
 * whether an address is already in use, listing host interface addresses and looking up a host
 * address's netmask, which Host and ConfigurationValidator rely on.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.util.Collection;

interface INetwork {

    IAutoIPConnection registerConnection(final ConnectInfo connectInfo, final IPacketConnection packetConnection) throws IOException;

    IAutoIPConnection registerConnection(final ConnectInfo connectInfo) throws IOException;

    void unregisterConnection(final IAutoIPConnection connection) throws IOException;

    public boolean hasAddressConflict(final InetAddress address);

    Collection<InterfaceAddress> getHostAddresses() throws IOException;

    public InetAddress getNetmask(final InetAddress hostAddress) throws IOException;
}
