package de.galrivio.sopas.utils;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * A few Network utilities.
 *
 */
public final class NetworkUtil {

	/**
	 * The address as the host part of a URL: an IPv6 address in brackets, an IPv4 address as it is.
	 */
	public static String toUrlHost(InetAddress address) {
		String l_host = address.getHostAddress();
		return address instanceof Inet6Address ? "[" + l_host + "]" : l_host;
	}

	/**
	 * Given an hostAdress (IP) find the associated netmask
	 * 
	 * @param hostAddress : the host address from which the net mask has to be discovered
	 * 
	 * @return the netmask
	 * 
	 * @throws IOException : if something failed.
	 */
	public static InetAddress getNetmask(InetAddress hostAddress) throws IOException {
		// Acquire the network interface for the given host address.
	    final NetworkInterface l_addressList = NetworkInterface.getByInetAddress(hostAddress);
	    // getByInetAddress yields null when no local interface holds the address, so a remote or
	    // unassigned address ends here with NoNetmaskException.
	    if (l_addressList == null) {
	    	//not found
	    	throw new NoNetmaskException("No netmask available for hostAddress");
	    }
	    
	    // Loop through the iface's address list
	    for (final InterfaceAddress l_ifAddress : l_addressList.getInterfaceAddresses()) {
	    	// We must have to get the network prefix for the relevant address.
	    	// Note: This might be a network corresponding to an IPv6 address...
	    	if (l_ifAddress.getAddress().equals(hostAddress)) {
	    		// Get the host portion of the address using the netmask length.
	    		short l_ret = l_ifAddress.getNetworkPrefixLength();
	    		
	    		//if prefix length is greater than 32, it must be more likely an IPV6 address
	    		if (l_ret > 32) {
	    			// A prefix above 32 bits cannot be written as an IPv4 mask, so the all-zero
	    			// four-byte address is returned instead.
	    			return InetAddress.getByAddress(new byte[4]);
	    		}
	    		
	    		// Convert l_ret number of prefix bits to a host portion number.
	    		int l_bytes = (0xffffffff << (32 - l_ret));
	    		// Shifting an all-ones int left by the host bit count leaves only the prefix bits
	    		// set: prefix 24 gives 0xFFFFFF00, split high byte first into 255.255.255.0.
	    		return InetAddress.getByAddress(new byte[] {
	    				(byte) (l_bytes >> 24), (byte) (l_bytes >> 16), (byte) (l_bytes >> 8), (byte) (l_bytes >> 0) 
	    		});
	    	}
	    }
	    //netmask not found, let's default to 0.0.0.0
	    return InetAddress.getByAddress(new byte[4]);
	}

}
