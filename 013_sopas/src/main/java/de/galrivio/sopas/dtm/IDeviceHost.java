package de.galrivio.sopas.dtm;

import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ByteConnection;

import java.io.File;

import javax.swing.JPanel;

/**
 * Purpose of class:   interface for all devices that will be used in the
 * sopas4 host
 */
public interface IDeviceHost {

    /**
     * reconfigures the windows for the device
     */
    public void reconfigureUI();

    /**
     * connects this device host to a sensor, using sopas
     * 
     * @param connection
     *            connection to sensor that will be used for this device host
     * @throws Exception
     *             if connection fails
     */
    public void connect(ByteConnection connection) throws Exception;

    /**
     * disconnects Device Host from transmission channel
     * 
     * @throws Exception
     *             if disconnection fails
     */
    public void disconnect() throws Exception;

    /**
     * checks if this Device is connected
     * 
     * @return true, if it is connected, false otherwise
     */
    public boolean isConnected();

    /**
     * gets the ContentPane for the DeviceHost
     * 
     * @return JPanel with plugin for Device Host
     */
    public JPanel getContentPane();

    /**
     * configures DeviceHost with available SDD files and selects device and
     * connection type
     * 
     * @param ident
     *            ident IDs of available devices
     * @param file
     *            package file of the device
     * @param connectionType
     *            type of connection with the device (COLA_A,COLA_B,...)
     * @throws Exception
     *             if no device or incorrect connection type is present
     */
    public void configure(Ident ident, File file, String connectionType) throws Exception;

    /**
     * checks if the device host was configured
     * 
     * @return true, if device was configured, false otherwise
     */
    public boolean isConfigured();

    /**
     * uploads all parameters from sensor
     */
    public void uploadAllParameters();

    /**
     * downloads all parameters from sensor
     */
    public void downloadWritableParameters();

    /**
     * Sets ProgressListener
     */
    public void setProgressListener(IProgressListener iProgressListener);

    /**
     * Return the sop archive as byte array of the current device configuration
     */
    public byte[] getConfiguration();

    /**
     * Set the current device configuration from sop archive data
     */
    public void setConfiguration(byte[] config);
}
