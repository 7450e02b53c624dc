package de.galrivio.sopas.scl.internal.communication;

import java.net.InetAddress;

/**
 * TalreVia device info for a TCP based TalreVia connection.
 */
public interface ITalreviaTCPDeviceInfo extends ITalreviaDeviceInfo{

	/**
	 * @return {@code true}, if the device is reachable.
	 */
	boolean isReachable();

	/**
	 * @return The TCP port
	 */
	int getPort();

	/**
	 * @return The IP-address.
	 */
	InetAddress getIPAddress();

}
