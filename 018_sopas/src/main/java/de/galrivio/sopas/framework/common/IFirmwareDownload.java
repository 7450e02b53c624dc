package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;

/**
 * Interface for the firmware download for the devicemodel
 *
 */
public interface IFirmwareDownload
{
    
    /**
     * Key for the name of the firmware download wizard class
     */
    public static final String DOWNLOAD_WIZARD_CLASS = "DOWNLOAD_WIZARD_CLASS";
    
    /**
     * Key for the name of the firmware upload wizard class
     */
    public static final String UPLOAD_WIZARD_CLASS = "UPLOAD_WIZARD_CLASS";
    
    /**
     * Initialization method of the class.
     */
    public void initialize(PackageEntityHelper aPackageEntityHelper);
 
    /**
     * Cleanup method of class
     */
    public void terminate();
    
    /**
     * Returns the object for the download wizard
     * @return object for the download wizard
     */
    public Object getResourceHandle();
 
    /**
     * Returns the property string of the device
     * @param aPropertyString property string identifier
     * @return the property string
     */
    public String getProperty(String aPropertyString);
    
    /**
     * Adds new firmware data.
     * @param aFileData byte array which is to store
     * @param aFileName name of the file
     */
    public void prepareData(byte[] aFileData, String aFileName) throws FirmwareDownloadException;
    
    /**
     * Prepares the file to download for the device.
     * @param aDevice device for which additionally information for the firmware could be required
     * @param aFileName Name of the file wich is going to be downloaded
     */
    public void prepareDevice(IDeviceObject aDevice, String aFileName) throws FirmwareDownloadException;
    
    /**
     * The firmware download method will download a new firmware to the device
     * @param anIIProgressListener progresslistener for download and update information
     * @param aFileName filename wich should be downloaded
     */
    public void download(IProgressListener anIIProgressListener, String aFileName) throws FirmwareDownloadException;  
    
    /**
     * Cleanup function
     * @param aFileIndex the file which should be cleaned up
     */
    public void cleanUp(String aFileIndex);
}
