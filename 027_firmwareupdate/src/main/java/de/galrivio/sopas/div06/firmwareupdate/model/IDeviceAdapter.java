package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;

/**
 * the functional abstraction of the underlying transport layer.
 */
public interface IDeviceAdapter {

    /**
     * Reading the Device Ident
     * @return Device Ident
     * @throws DAException if something goes wrong
     */
	String readDeviceIdent() throws DAException;
	
    /**
     * Reading the Serial Number
     * @return Device Serial number
     * @throws DAException if something goes wrong
     */
	String readSerialNumber() throws DAException;
	
    /** @return the DeviceStatus (see also documentation of IDeviceStatus)*/
    IDeviceStatus callReqDevStatus() throws DAException;
    
    /** 
     * starts the Firmware Download into this Adapter's Device.
     * 
     * @param aFs the service pack to download
     * @param deviceType the device type
     * @return returns FU_OK if the download is started successfully 
     */
    Status callProgStart(ISickServicePack aFs, String deviceType) throws DAException;
    
    /**
     * @return Download progress
     * @param systemTime elapsed time
     */
    IEraseProgress callReqProgress(long systemTime) throws DAException;
    
    /**
     * Transfer a block of data to the external Flash of the device.
     * @param i_brd the desired board index
     * @param i_cmp the desired component index
     * @param i_blk the block number within the firmware for this component.
     * @param data the raw data to store
     * @param isLastBlock indicates if this Block is the last Block to be stored.
     * @return FU_OK if the device received this block successfully, otherwise an error status
     */
    Status callProgFwBlk(final short i_brd, final short i_cmp, long i_blk, byte[] data, boolean isLastBlock) 
    		throws DAException;
    
    /** @return FU_OK, if the finish was sent successfully */
    Status callProgFinish() throws DAException;
    
    /** Does the reset of the Device to Copy External Flash to internal flash. **/
    void callProgReset() throws DAException;
    
    /** @return the status of the abort. */
    Status callProgAbort() throws DAException;
    
    /** Goes online. */
    void goOnline() throws DAException;
    
    /** Goes offline. */
    void goOffline() throws DAException;
    
    /** @return current User Level */
    DAUserLevel getUserLevel();
    
    /** @param userLevel the user level to log in with */
    void login(DAUserLevel userLevel) throws DAException;
    
    /** @return an info String about this connection.*/
    String getConnectInfo() throws DAException;

}
