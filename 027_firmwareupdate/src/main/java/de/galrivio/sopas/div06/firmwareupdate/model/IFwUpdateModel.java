package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;

import java.io.File;

/**
 * FWUpdate Model represents the data flow between the GUI and the download logic. Use the model to transfer
 * configuration data between UI an logic.
 */
public interface IFwUpdateModel {
   
    /** Getter. */
    IDeviceAdapter getDevice();

    /** Getter. */
    FirmwareDownloadTask getTask();

    /** Getter. */
    File getSelectedFile();

    /** Setter. */
    void setSelectedFile(File f);
    
    /** Getter. */
    ISickServicePack getServicePack();

    /** Setter. */   
    void setServicePack(ISickServicePack pack);

    /**
     * Getter.
     * 
     * @return the File where to write the log to.
     */
    File getLogFile();

    /**
     * Setter.
     * 
     * @param file
     *            where to log.
     */
    void setLogFile(File file);

    /**
     * @return the last device status.
     */
    IDeviceStatus getDeviceStatus();

    /**
     * sets the last device status.
     * 
     * @param status
     *            the current status from the device.
     */
    void setDeviceStatus(IDeviceStatus status);

    /**
     * loads the selected file from the preferences.
     */
    void loadFromPrefs();

    /**
     * persists the model data into the preferences.
     */
    void storeToPrefs();
}
