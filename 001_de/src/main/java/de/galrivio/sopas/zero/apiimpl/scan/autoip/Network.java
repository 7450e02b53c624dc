/*
 * Implements INetwork with the JDK networking classes. A connection is made by wrapping a packet
 * connection in a new AutoIPMachine; ConnectionFactory builds the packet connection when none is
 * given. Address conflicts are detected by probing the address with InetAddress.isReachable, host
 * addresses come from enumerating the network interfaces, and netmasks are looked up through
 * NetworkUtil.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.utils.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Network implements INetwork {

    static final Logger LOG = Logger.getLogger(Network.class.getName());

    /**
     * Timeout in milliseconds passed to InetAddress.isReachable when probing for an address
     * conflict.
     */
    static final int REACHABLE_TIMEOUT = 2000;

    public IAutoIPConnection registerConnection(final ConnectInfo connectInfo) throws IOException {

        // Builds the packet connection from the connect info and passes it to the two-argument
        // overload.
        return registerConnection(connectInfo, new ConnectionFactory().createPacketConnection(connectInfo));

    }

    public IAutoIPConnection registerConnection(final ConnectInfo connectInfo, final IPacketConnection packetConnection) throws IOException {

        return new AutoIPMachine(packetConnection);
    }

    public void unregisterConnection(final IAutoIPConnection connection) throws IOException {

    }

    /**
     * Checks whether the specified IP address conflicts with another device in the network.
     * 
     * This is done by calling {@link InetAddress#isReachable(int)} which does this:
     * 
     *  "... typically, the ICMP ECHO REQUEST uses raw 
     * socket which may require special rights and thus a direct ICMP request is not invoked. In 
     * practice, the port echo (TCP port 7) is tried ...". 
     * 
     *  @return True if an address conflict occured, otherwise false.
     */
    public boolean hasAddressConflict(final InetAddress ipAddress) {

        try {

            // The method is found by reflection and invoked on the given address. A missing method
            // is logged at FINE level and any other failure at SEVERE; in both cases the method
            // falls through and reports no conflict.
            final Method l_isReachableMethod = InetAddress.class.getDeclaredMethod("isReachable", int.class);

            // A true result means some device answered at the address within REACHABLE_TIMEOUT,
            // which counts as a conflict.
            final boolean l_ret = (Boolean)l_isReachableMethod.invoke(ipAddress, REACHABLE_TIMEOUT);

            LOG.log(Level.FINE, new StringBuilder("Result of InetAddress.isReachable: ").append(l_ret).append("[").append(ipAddress).append("]").toString());

            return l_ret;

        } catch (final NoSuchMethodException e) {
            LOG.log(Level.FINE, "Method InetAdress.isReachable doesn't exist");

        } catch (final Exception e) {
            LOG.log(Level.SEVERE, e.toString());
        }

        return false;
    }

    public Collection<InterfaceAddress> getHostAddresses() throws IOException {

        final ArrayList<InterfaceAddress> l_hostAddresses = new ArrayList<InterfaceAddress>();
        // Loopback interfaces are skipped entirely; the addresses of the remaining interfaces are
        // filtered one by one below.
        final Enumeration<NetworkInterface> l_interfaces = NetworkInterface.getNetworkInterfaces();

        while (l_interfaces.hasMoreElements()) {

            final NetworkInterface l_interface = l_interfaces.nextElement();

            if (l_interface.isLoopback()) {
                continue;
            }

            final List<InterfaceAddress> l_interfaceAddresses = l_interface.getInterfaceAddresses();

            for (final InterfaceAddress l_interfaceAddress : l_interfaceAddresses) {

                // A null entry is skipped so that the interface's other addresses can still be
                // used.
                if (l_interfaceAddress == null) {

                    LOG.log(Level.FINE, new StringBuilder("Skip the NetworkInterface ").append(l_interface).append(" because it has incomplete address information.").toString());
                    continue;
                }

                // Only non-loopback Inet4Address are used
                if (isInet4Address(l_interfaceAddress.getAddress()) && !l_interfaceAddress.getAddress().isLoopbackAddress()) {

                    LOG.log(Level.FINER, new StringBuilder("Adding address ").append(l_interfaceAddress.getAddress()).toString());
                    l_hostAddresses.add(l_interfaceAddress);

                } else {
                    LOG.log(Level.FINER, new StringBuilder("Skipping address ").append(l_interfaceAddress.getAddress()).toString());
                }
            }
        }

        // The list is empty when no interface has a usable IPv4 address. Each entry is the full
        // InterfaceAddress, so callers also get its network prefix length.
        return l_hostAddresses;
    }

    public InetAddress getNetmask(final InetAddress hostAddress) throws IOException {

        return NetworkUtil.getNetmask(hostAddress);
    }

    private static final boolean isInet4Address(final InetAddress address) {

        return address instanceof Inet4Address;
    }
}
