/*
 * Gives the scan layer its view of the host network. It wraps packet connections into
 * ColaScanMachine scan connections, and lists the local non-loopback IPv4 interface addresses to
 * scan from. It also treats an address that answers a reachability probe as already in use. The
 * one-argument registerConnection first builds a packet connection through ConnectionFactory, then
 * hands it to the two-argument form. The only shared state is the static logger.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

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

/** Implementation to the network.
 *
 */
final class Network implements INetwork {
    static final Logger LOG = Logger.getLogger( Network.class.getName() );

    /**
     * Time in milliseconds that hasAddressConflict waits for an answer from the probed address.
     */
    final static int REACHABLE_TIMEOUT = 2000;

    public IColaScanConnection registerConnection(final ConnectInfo connectInfo) throws IOException {
    	return registerConnection(connectInfo, (new ConnectionFactory()).createPacketConnection(connectInfo));
    }
    public IColaScanConnection registerConnection(final ConnectInfo connectInfo, final IPacketConnection packetConnection) throws IOException {
    	// Each call returns a new ColaScanMachine over the given packet connection, so two
    	// registrations over one packet connection give two separate scan connections.
    	return new ColaScanMachine(packetConnection);
    }
    public void unregisterConnection(final IColaScanConnection connection) throws IOException {
    }

    /* (non-Javadoc)
     * @see INetwork#hasAddressConflict(java.net.InetAddress)
     */
    public boolean hasAddressConflict( final InetAddress ipAddress ) {
        // Returns true only if the address answers within REACHABLE_TIMEOUT. If the probe cannot
        // run or throws, the result is false, so a failed probe counts as no conflict.
        try {
            // isReachable(int) is looked up by reflection; if the runtime lacks it, the
            // NoSuchMethodException branch below logs at FINE and the method returns false.
            final Method l_isReachableMethod = InetAddress.class.getDeclaredMethod( "isReachable", Integer.TYPE );
            // Blocks the calling thread for up to REACHABLE_TIMEOUT ms while the address is
            // probed.
            final boolean l_ret = (Boolean)l_isReachableMethod.invoke( ipAddress, REACHABLE_TIMEOUT );
            LOG.log( Level.FINE, new StringBuilder().append( "Result of InetAddress.isReachable: " ).append( l_ret ).append( "[" ).append(ipAddress).append("]").toString() );
            return l_ret;
        }
        catch( final NoSuchMethodException e) {
            LOG.log( Level.FINE, "Method InetAdress.isReachable doesn't exist" );
        }
        catch( final Exception e ) {
            LOG.log( Level.SEVERE, e.toString() );
        }
        return false;
    }
    
    public Collection<InterfaceAddress> getHostAddresses() throws IOException {
        final ArrayList<InterfaceAddress> l_hostAddresses = new ArrayList<InterfaceAddress>();

        final Enumeration<NetworkInterface> l_interfaces = NetworkInterface.getNetworkInterfaces();
	        
        while( l_interfaces.hasMoreElements() ) {
        	final NetworkInterface l_interface = l_interfaces.nextElement();
        
        	// Loopback interfaces are dropped as a whole, before their addresses are looked at.
        	if( l_interface.isLoopback() ) {
        		continue;
        	}
        	final List<InterfaceAddress> l_interfaceAddresses = l_interface.getInterfaceAddresses();
        	for( final InterfaceAddress l_interfaceAddress : l_interfaceAddresses ) {
        		if( l_interfaceAddress == null ) {
        			// Skip interfaces with incomplete address information
        			LOG.log( Level.FINE, new StringBuilder().append( "Skip the NetworkInterface " ).append(l_interface).append( " because it has incomplete address information." ).toString() );
        			continue;
        		}
        		// Keeps an address only if it is IPv4 and not a loopback address. A host with only
        		// IPv6 or loopback addresses therefore yields an empty collection.
        		if( isInet4Address( l_interfaceAddress.getAddress() ) && ( ! l_interfaceAddress.getAddress().isLoopbackAddress() ) ) {
        			LOG.log( Level.FINER, new StringBuilder().append( "Adding address " ).append(l_interfaceAddress.getAddress()).toString() );
                    l_hostAddresses.add( l_interfaceAddress );
                }
	            else {
	            	LOG.log( Level.FINER, new StringBuilder().append( "Skipping address " ).append(l_interfaceAddress.getAddress()).toString() );
	            }
	        }
        }
        return l_hostAddresses;
    }
    
    /* (non-Javadoc)
     * @see INetwork#getNetmask(java.net.InetAddress)
     */
    public InetAddress getNetmask( final InetAddress hostAddress ) throws IOException {
        return NetworkUtil.getNetmask( hostAddress );
    }
    
    private static final boolean isInet4Address( final InetAddress address ) {
    	return address instanceof Inet4Address;
    }
}
