package de.galrivio.sopas.device.api;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 <p>
 Grey API entry class.
 </p>
 
 * */
public interface IDADevice {
    /** Returns <code>true</code> if there's a communication channel active */
    boolean isOnline();

    /** Registration for device listeners */
    void addDeviceListener(DADeviceListener listener);

    /** Unregister device listener */
    void removeDeviceListener(DADeviceListener listener);

    /** Provides access to information about the communication-channel. */
    IDAChannelInfo getChannelInfo();

    /** Returns a variable by name */
    IDAVariable getVariable(String name);

    /** Returns a file by name */
    IDAFile getFile(String name);

    /** Returns an event by name */
    IDAEvent getEvent(String name);

    /** Returns a method by name */
    IDAMethod getMethod(String name);

    /** Returns a condition by name */
    IDACondition getCondition(String name);

    /** Returns legacy method registers */
    IDALegacyMethodRegister getMethodRegister();

    /** Returns a list of userlevels supported by this device */
    List<DAUserLevel> getUserLevels();

    /** Returns the current userlevel */
    DAUserLevel getUserLevel();

    /**
     <p>
     Log into given userlevel.
     </p>
     * 
     * @param password null indicates 'no password'
     * @return <code>false</code> if login is not allowed
     */
    boolean login(DAUserLevel userLevel, String password) throws DAException;

    /**
    * <p>
    Change the password of the given userlevel
    </p>
    * 
    * @param oldPassword null indicates 'no password'
    * @param newPassword null indicates 'no password'
    * @return <code>false</code> if operation is not allowed
    */
    boolean changePassword(DAUserLevel userLevel, String oldPassword, String newPassword) throws DAException;

    /** Logout */
    void logout();

    /** Returns the UID of the CID obtained from the device. */
    Long getUID();

    /**
     <p>
     Retrieve the device's CID.
     </p>
     * 
     * @return the CID of this device
     */
    InputStream getCID();

    /**
     <p>
     Obtains exclusive access to the Device instance.
     </p>
     
     */
    void obtainExclusiveAccess() throws DAException;

    /** Returns true iff this device instance has been exclusively locked */
    boolean hasExclusiveAccess();

    /** Release exclusive access (allow access by other parties) */
    void releaseExclusiveAccess() throws DAException;

    /**
     <p>
     Returns <code>true</code> if synchron device emulation is active.
     </p>
     */
    boolean isSynchron();

    /**
     * Sets the device mode.
     * @param deviceMode the new desired {@link de.galrivio.sopas.device.api.DADeviceMode} */
    public void setDeviceMode(DADeviceMode deviceMode) throws DAException;

    /**
     <p>Execute a collection of jobs.</p>
     * @param jobs an arbitrary (implementation dependant) collection object of jobs
     * @param progressListener allowed to be <code>null</code>*/
    Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException;
}
