package de.galrivio.sopas.scl.talrevia.discovery;

import java.net.InetAddress;

/**
 * Read-only description of one device found during discovery.
 */
public interface IDiscoveryInfo {
	
	String getModel();
	
	String getSerialNumber();

	String getVendor();

	String getVersion();

	String getUserDefinedName();

	boolean isTCP();

	InetAddress getIPAddress();

	int getPort();

	/**
	 * Check if the device can be accessed.
	 */
	boolean isReachable();

}
