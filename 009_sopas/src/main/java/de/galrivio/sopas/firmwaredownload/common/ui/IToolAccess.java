package de.galrivio.sopas.firmwaredownload.common.ui;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This interface is used by the DeviceFirmwareDownloadFeature to do some things
 * the TreeView and Start Tool must do.
 * 
 */
public interface IToolAccess
{
    /**
     * Error key for a missing matching device.
     */
    public final static String ERR_NO_MATCHING_DEVICE = "NoMatchingDevice";

    /**
     * This method stores the new SDV file for the selected channel of the device
     * 
     * @param newSdv
     *            the new SDV file to be stored at the right place
     * @param parent
     *            the parent for a dialog
     * 
     * @throws IOException
     */
    void storeSDV(File newSdv, Container parent) throws IOException;

    /**
     * This method disconnects the old device from its peer.
     * 
     * @throws IOException
     */
    void disconnectOldDevice() throws IOException;

    /**
     * This method shows a dialog for configure a new peer connection (if no existing
     * connection could be used), connects to the new device and updates the descriptor
     * manager for use with the new device.
     * 
     * @param parent
     *            the parent for the configuration dialog
     * @throws IOException
     */
    void connectToNewDevice(Container parent) throws IOException;

    /**
     * This method deletes the old device and its peer from the descriptor manager and
     * the object model tree.
     * 
     * @throws IOException
     */
    void deleteOldDevice() throws IOException;

    /**
     * This method loads the SDV file into the descriptor manager.
     * 
     * @param newSdvFile
     *            the file to be loaded
     * @throws IOException
     */
    void loadSDV(File newSdvFile) throws IOException;

    /**
     * @return the old user level ( login ) for setting back the user level to the
     *         right value before
     */
    String getOldUserlevel();

    /**
     * This method uploads all parameters from the device into an internal data
     * structure.
     * 
     * @throws Exception
     */
    void uploadAllParameters() throws Exception;

    /**
     * This method downloads all writable parameters to the device
     * 
     * @throws Exception
     */
    void downloadAllParameters() throws Exception;

    /**
     * This method provides a list of user levels which must be selectable for the new
     * device.
     * 
     * @return the list of user levels which can be represented as strings.
     */
    List<String> getAvailableUserlevels();

    /**
     * This method tries to login to the new device using known credentials.
     * 
     * @return true if the login was successful, else false.
     */
    boolean loginWithKnownCredentials();

    /**
     * This method tries to login to the device with the provided information.
     * 
     * @param credentialName
     *            the credential name
     * @param password
     *            the password
     * @return true if the login was successful, else false.
     * 
     * @throws IOException
     */
    boolean login(String credentialName, String password) throws IOException;

}
