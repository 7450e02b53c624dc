package de.galrivio.svs.api.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.internal.connection.SCLConnection;

import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class holds informations about the depth sensing unit.
 *
 * this class builds up a connection to a depth sensing device
 *
 */
public class Device implements IDevice {

    private static final Logger LOGGER = Logger.getLogger(Device.class.getName());

    private SCLConnection m_sclConnection = null;
    private String m_ipAddress = "";
    /**
     * Port and timeout are used only when the connection is first created. Changing them after the
     * first connect has no effect.
     */
    private int m_tcpPort = 2112;
    private int m_connectionTimeOut = 2000;
    private String m_fileName = "";
    private String m_addressing = "";

    private boolean m_loggedIn;

    /**
     * This constructor creates an instance of <code>Device</code> with the given
     * device ip address
     *
     * @param ipAddress device ip address
     */
    public Device(String ipAddress) {

        m_ipAddress = ipAddress;
    }

    /**
     * This constructor creates an instance of <code>Device</code> with the given
     * device ip address and file name
     *
     * @param ipAddress
     * @param fileName
     */
    public Device(String ipAddress, String fileName) {

        m_ipAddress = ipAddress;
        m_fileName = fileName;
    }

    public void setTCPPort(int port) {

        m_tcpPort = port;
        
    }

    public void setConnectionTimeOut(int timeout) {

        m_connectionTimeOut = timeout;
        
    }

    public void setAddressingMode(String addressing) {

        m_addressing = addressing;
        
    }

    /**
     * This method connects to the device.
     *
     * @return status of the connection.
     */
    @Override
    public boolean connect() {

        // Points the calling thread's context class loader at this library's loader before the
        // connection is built.
        Thread.currentThread().setContextClassLoader(Device.class.getClassLoader());
        if (m_sclConnection == null) {
            
            // The connection is created once and then reused. This overload always requests
            // encryption, and a later connect(boolean) keeps whatever setting was used first.
            m_sclConnection = new SCLConnection(m_ipAddress, m_fileName, m_tcpPort, m_connectionTimeOut, m_addressing, true);

        }

        if (m_sclConnection != null) {
            try {
                m_sclConnection.connect();
            } catch (IOException e) {
                // On failure the connection object is kept, so a retry reuses it.
                return false;
            }
            
            return m_sclConnection.isConnected();

        } else {

            return false;
        }

    }
    
    /**
     * This method connects to the device with the given encryption state.
     *
     * @return status of the connection.
     */    
    public boolean connect(boolean isEncrypted) {

        // Same rule as connect(): isEncrypted only matters if no connection exists yet.
        Thread.currentThread().setContextClassLoader(Device.class.getClassLoader());
        if (m_sclConnection == null) {
            
            m_sclConnection = new SCLConnection(m_ipAddress, m_fileName, m_tcpPort, m_connectionTimeOut, m_addressing, isEncrypted);

        }

        if (m_sclConnection != null) {
            try {
                m_sclConnection.connect();
            } catch (IOException e) {
                return false;
            }
            
            return m_sclConnection.isConnected();

        } else {

            return false;
        }

    }

    /**
     * This method disconnects the connection to the device.
     */
    @Override
    public void disconnect() {

        if (m_sclConnection != null) {

            m_sclConnection.disconnect();
        }

    }

    /**
     * This method  returns the current status of connection to the device.
     *
     * @return status of the connection.
     */
    @Override
    public boolean isConnected() {

        if (m_sclConnection != null) {

            return m_sclConnection.isConnected();
        } else {

            return false;
        }

    }
    
    /**
     * This method  returns the current sync state of the connection
     *
     * @return sync state
     */

    public boolean isInSync() {
         
        if (m_sclConnection != null) {

            return m_sclConnection.isSynchron(); 
        } else {

            return false;
        }
    }    

    /**
     * This method starts continuous image acquisition.
     */
    @Override
    public void startImageAcquisition() {

        // Sends PlayStart only when the device does not already report playing. The log branch is
        // also reached when acquisition is already running.
        if (m_sclConnection != null && !isImageAcquisitionStarted()) {
            m_sclConnection.invokeMethod("PlayStart");
        } else {

            LOGGER.log(Level.SEVERE, "Connection problem. Could not start image acquisition.");

        }
    }

    /**
     * This method stops image acquisition.
     */
    @Override
    public void stopImageAcquisition() {

        // Sends PlayStop only while the device reports playing.
        if (m_sclConnection != null && isImageAcquisitionStarted()) {
            m_sclConnection.invokeMethod("PlayStop");
        } else {

            LOGGER.log(Level.SEVERE, "Connection problem. Could not stop image acquisition.");

        }
    }

    /**
     * This method returns true if image capture is ongoing, otherwise false.
     *
     * @return true if image acquisition is running
     */
    @Override
    public boolean isImageAcquisitionStarted() {
        
        if (m_sclConnection != null) {
            
            // Each call reads the "playing" variable from the device.
            return m_sclConnection.readBooleanVariable("playing");
            
        } else {
            LOGGER.log(Level.SEVERE, "Connection problem. Could not read image acquisition status - returning false.");
            return false;

        }
    }

    /**
     * This method triggers a single image capture.
     */
    @Override
    public void triggerSingleImageAcquisition() {

        // A single step is refused while continuous acquisition runs. Without a connection,
        // isImageAcquisitionStarted returns false, so the inner null check handles that case.
        if (!isImageAcquisitionStarted()) {

            if (m_sclConnection != null) {

                m_sclConnection.invokeMethod("SingleStep");
                LOGGER.log(Level.INFO, "Triggered a single image.");

            } else {

                LOGGER.log(Level.SEVERE, "Connection problem. Could not trigger image acquisition.");

            }
        } else {
            LOGGER.log(Level.WARNING, "Image acquisition is active. Stop before triggering.");
        }

    }

    @Override
    public void login(int userLevel, String password) {

        try {
            // Requires connect() to have created the connection. On DAException, m_loggedIn keeps
            // its previous value.
            m_loggedIn = m_sclConnection.getDevice().login(DAUserLevel.fromInteger(userLevel), password);
        } catch (DAException e) {
            
            LOGGER.log(Level.SEVERE, "Not possible to log in - check User level and password.");
           
        }
    }

    @Override
    public void logout() {

        if (m_sclConnection != null) {

            // Logout is sent only if the last successful login call returned true.
            if (m_loggedIn) {
                m_sclConnection.logout();
            }
        }
    }

    public SCLConnection getConnection() {
        return m_sclConnection;
    }

    public IDAVariable getVariable(String variableName) {

        // Needs an existing connection, as does getMethod.
        return m_sclConnection.getDevice().getVariable(variableName);
    }

    public IDAMethod getMethod(String methodName) {

        return m_sclConnection.getDevice().getMethod(methodName);
    }

    @Override
    public String getIPAddress() {
        return m_ipAddress;
    }

    @Override
    public String getUsedFile() {
        return m_fileName;
    }
    
    public void printConnectedDevices() {

        if (isConnected()) {
            
            LOGGER.info("List of connected devices:");
            
            for (IDeviceInfo di : m_sclConnection.getConnectedDevices()) {
                LOGGER.info(di.getDeviceIdent().toString());
            }
        }else{
            
            LOGGER.warning("No device connected!");
            
        }
    }

    @Override
    public String readDeviceName() {

        if (isConnected()) {
            Iterator iterator = m_sclConnection.getConnectedDevices().iterator();

            // Only the first connected device is examined. Its name is returned when it contains
            // AG or CX, otherwise the result is INVALID.
            if (iterator.hasNext()) {

                IDeviceInfo di = (IDeviceInfo) iterator.next();

                if (di.getDeviceIdent().getName().contains("AG")) {

                    return di.getDeviceIdent().getName();

                } else if (di.getDeviceIdent().getName().contains("CX")) {

                    return di.getDeviceIdent().getName();

                } else {

                    LOGGER.severe("Unsupported device connected!");

                    return "INVALID";

                }
            } else {

                LOGGER.severe("No device connected!");

                return "NO_DEVICE_CONNECTED";
            }

        } else {

            LOGGER.severe("No device connected!");

            return "NO_DEVICE_CONNECTED";

        }

    }

}
