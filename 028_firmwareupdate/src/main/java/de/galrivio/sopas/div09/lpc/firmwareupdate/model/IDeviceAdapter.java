package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;

import java.io.IOException;

/**
 * Sopas device representation for firmware update.
 * 
 */
public interface IDeviceAdapter {

	/**
	 * ident getter
	 * @return device's ident string
	 */
	String readDeviceIdent( ) throws DAException;
	
	/**
	 * Returns plain data and reports failure only as DAException, unlike the prog calls, which
	 * also return a Status.
	 */
	String readSerialNumber( ) throws DAException;

	/**
	 * Starts download.
	 * 
	 * @param servicePack downloaded SOPAS service pack
	 */
	Status callStartDownload(ISickServicePack servicePack ) throws DAException;
	
	/**
	 * Sends block of data.
	 * 
	 * @param brdIdx board index
	 * @param cmpIdx component index
	 * @param blkNum zero base block number
	 * @param imageBlock data to send
	 * @param lastBlock whether current block is last
	 */
	Status callProgFwBlk(short brdIdx, short cmpIdx, long blkNum, byte[] imageBlock,
			boolean lastBlock) throws DAException;
	
	/**
	 * Closes download.
	 */
	Status callProgFinish( ) throws DAException;
	
	/**
	 * Reboot device.
	 */
	void callProgReset( ) throws DAException;
	
	/**
	 * @return hardware revision
	 */
	DeviceAdapter.HwRev callGetHWRev( ) throws DAException;

	/**
	 * @return current access mode
	 */
	DAUserLevel callGetAccessMode( ) throws DAException;
	
	/**
	 * Aborts download.
	 */
	Status callProgAbort( ) throws DAException;

	/**
	 * Establish connection to device.
	 * @throws de.galrivio.sopas.device.api.DAException failed to establish connection
	 * @throws java.io.IOException failed to establish connection
	 */
    void goOnline( ) throws DAException, IOException;

	/**
	 * Release connection to device.
	 * @throws IOException
	 */
	void goOffline( ) throws IOException;

	/**
	 * Check device level.
	 * @see #login(DAUserLevel,String) 
	 * @return device access level
	 */
	DAUserLevel getUserLevel( );
	
	/**
	 * Perform authentication at host.  
	 * @param level level to be performed
	 * @param password login password
	 * @throws DAException authentication failed
	 */
	void login( DAUserLevel level, String password ) throws DAException;

	/**
	 * Get information about device connection.
	 * @throws de.galrivio.sopas.device.api.DAException failed to get connection info
	 * @return connection information
	 */
	String getConnectInfo( ) throws DAException;

	/**
	 * Starts program download.
	 * @param length byte length of image to upload
	 * @param brdIdx board index
	 * @param cmpIdx component index
	 * 
	 * @return status of download start
	 */
	Status callProgStart( long length, short brdIdx, short cmpIdx ) throws DAException;
	
}
