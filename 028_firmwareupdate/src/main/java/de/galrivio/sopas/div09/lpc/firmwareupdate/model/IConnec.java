package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.io.IOException;

/**
 * Connection handler interface. Used by IDeviceAdapter to establish
 * and maintain connection to LPC.
 *  
 */
public interface IConnec {
	/**
	 * Request connection.
	 * @throws IOException on connection error
	 */
	void goOnline() throws IOException;

	/**
	 * Release connection.
	 * @throws IOException on connection error
	 */
	void goOffline() throws IOException;
	
	/**
	 * Used by SOPAS determining device.
	 * @return available connect info
	 */
	String getConnectInfo();

	/**
	 * Lookup password for maximum clearance currently allowed.
	 * @param max highest user level
	 * @return password for the given level
	 */
	String lookupPassword(DAUserLevel max);

}
