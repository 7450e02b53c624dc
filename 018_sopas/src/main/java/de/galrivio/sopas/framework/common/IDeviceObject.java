package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.messagelog.IMessageLog;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

/**
 * The full device view, combining communication from ICommunicator, definition data from
 * IDeviceDefinition, persistence through IPackageEntity and sync state from IDeviceObjectLegacy.
 * The COND_ constants name conditions for online, offline, mapping, sync, extra page and cloud
 * login states. The PROP_ constants are property names for the property change listeners added
 * below. Downloads and method calls come in a plain form and in a form carrying user level,
 * password and the idiotic flag. The download methods return the number of parameters downloaded,
 * and callMethod takes a null argument in its full form.
 */
public interface IDeviceObject extends ICommunicator, IDeviceDefinition, IPackageEntity, IDeviceObjectLegacy
{
    /**
     * legacy code for the online stage we associate with
     */
    public static final String          COND_ONLINE                 = "CurrentlyOnline";

    /**
     * legacy code for the offline stage we associate with
     */
    public static final String          COND_OFFLINE                = "CurrentlyOffline";

    /**
     * legacy code for the offline and mapped stage we associate with
     */
    public static final String          COND_OFFLINEANDMAPPED       = "CurrentlyOfflineAndMapped";

    /**
     * legacy code for the mapped stage we associate with
     */
    public static final String          COND_MAPPED                 = "DeviceMapped";


    /**
     * legacy code for the synced "condition" we associate with!
     */
    public static final String          COND_SYNC                   = "Synchronized";

    /**
     * legacy code for the extrapage stage we associate with
     */
    public static final String          COND_EXTRAPAGE              = "ExtraPageAvailable";

    /**
     * legacy code for the project extrapage stage we associate with
     */
    public static final String          COND_PROJECTEXTRAPAGE       = "ProjectExtraPageAvailable";

    /**
     * condition name for the cloud logged in state
     */
    public static final String          COND_CLOUDLOGGEDIN          = "CurrentlyCloudLoggedIn";

    /**
     * condition name for the cloud logged out state
     */
    public static final String          COND_CLOUDLOGGEDOUT         = "CurrentlyCloudLoggedOut";

    /** property name for label changes */
    public static final String          PROP_LABEL                  = "device.label";

    /** property name for online state changes */
    public static final String          PROP_ONLINE                 = "device.online";

    /** property name for connection changes */
    public static final String          PROP_CONNECTION             = "device.connection";

    /** property name for mapping changes */
    public static final String          PROP_MAPPING                = "device.mapping";

    /** property name for download mode changes */
    public static final String          PROP_DOWNLOADMODE           = "device.downloadmode";

    /** property name for sync state changes */
    public static final String          PROP_SYNC                   = "device.sync";

    /** property name for consistent state changes */
    public static final String          PROP_CONSISTENT             = "device.consistent";

    /** property name for modified state changes */
    public static final String          PROP_MODIFIED               = "device.modified";

    /**
     * Gets the unique GUID for this device object.
     *
     * @return GUID for this device.
     */

    public long getGUID();

    /**
     * Returns the label for given locale.
     *
     * @return Localized device label.
     */
    String getLabel(String locale);

    /**
     * Sets the label of the device.
     * @param locale   the language code for the localized label.
     * @param newLabel the new label.
     */
    void setLabel(String locale, String newLabel);

    /**
     * Returns true if the device has a device specific label that is changeable, false if the label is predefined.
     * @param locale language specific label.
     * @return true if the device has a device specific label that is changeable.
     */
    boolean isLabelChangeable(String locale);

    /**
     * Get the maximum length of the location name (if available).
     * @param locale language specific label.
     * @return maximum length
     */
    int getLocationNameLength(String locale);

    /**
     * Get the name of the device.
     * @param locale the desired locale for this information.
     */
    public String getDeviceName(String locale);

    /**
     * Get the list of all names for the device.
     *
     * @return the names
     */
    List<?> getDeviceNames();

    /**
     * Gets the message log for this device.
     *
     * @return The message log.
     */
    public IMessageLog getMessageLog();

    /**
     * Sets the new message log for this device.
     *
     * @param log message log instance.
     */
    public void setMessageLog(IMessageLog log);

    /**
     * Login to the device at the specified user level.
     * 
     * @param userLevel   the user level to authenticate.
     * @param password    the password to authenticate with.
     * @param progressListener the progress listener
     */
    public void login(UserLevel userLevel, String password, IProgressListener progressListener) throws NapiException;

    /**
     * Logout the current user level.
     *
     * @param progressListener the progress listener
     * @throws NapiException   While setting the user level an error occurs
     */
    public void logout(IProgressListener progressListener) throws NapiException, TypeCheckException;

    /**
     * Tests for communication and synchronisation.
     * 
     *
     * @param progressListener The listener to get update notifications.
     * @throws NapiException While connecting the device an error occurs
     */
    public void goOnline(IProgressListener progressListener) throws NapiException;

    /**
     * Tests for communication and synchronisation.
     *
     * @param progressListener The listener to get update notifications.
     * @param initNextStateC   the sync check callback.
     * @throws NapiException While connecting the device an error occurs
     */
    public void goOnline(IProgressListener progressListener, ISyncCheckCallback initNextStateC) throws NapiException;

    /**
     * Returns the download mode of the device.
     *
     * @return the download mode
     */
    public DownloadMode getDownloadMode();

    /**
     * Sets the download mode of the device.
     *
     * @param aDownloadMode the download mode
     */
    public void setDownloadMode(DownloadMode aDownloadMode);

    /**
     * Upload all parameters from the device and store them in the proxies.
     *
     * @param progressListener the progress listener
     * @throws NapiException   While uploading the device an error occurs
     */
    public void uploadAllParameters(IProgressListener progressListener) throws NapiException, TypeCheckException;

    /**
     * Uploads the given parameters.
     */
    public void uploadParameterList(List<?> parameters, IProgressListener progressListener) throws NapiException;

    /**
     * Downloads the given parameters.
     */
    public void downloadParameterList(List<?> parameters, IProgressListener progressListener) throws NapiException;

    /**
     * Downloads all writable parameters.
     * 
     * @param progressListener progress listener
     * @return number of downloaded parameters
     * @throws NapiException exception
     * @throws TypeCheckException
     */
    public int downloadWritableParameters(IProgressListener progressListener) throws NapiException, TypeCheckException;

    /**
     * Downloads all writable parameters using the given authentication data.
     *
     * @param progressListener progress listener
     * @param userLevel        user level
     * @param password         the password for the level given
     * @param idiotic          additional flag
     * @return number of successfully downloaded parameters
     */
    public int downloadWritableParameters(IProgressListener progressListener, UserLevel userLevel, String password, boolean idiotic) throws NapiException, TypeCheckException;

    /**
     * Downloads all modified parameters. further details see {@link #downloadWritableParameters(IProgressListener)}
     * @param progressListener progress listener
     * @return number of successfully downloaded parameters
     * @throws NapiException exception
     */
    public int downloadModifiedParameters(IProgressListener progressListener) throws NapiException, TypeCheckException;

    /**
     * Downloads all modified parameters using the given authentication data.
     * further details see {@link #downloadWritableParameters(IProgressListener, UserLevel, String, boolean)}
     *
     * @param progressListener progress listener
     * @param userLevel        user level
     * @param password         the password for the level given
     * @param idiotic          additional flag
     * @return number of downloaded parameters
     */
    public int downloadModifiedParameters(IProgressListener progressListener, UserLevel userLevel, String password, boolean idiotic) throws NapiException, TypeCheckException;

    /**
     * Calls a method of the device.
     *
     * @see #callMethod(IDeviceMethod, UserLevel, String, boolean)
     *
     * @param method The method to call.
     * @param arg    Argument
     * @return The return value.
     * @throws NapiException  When any error occurs while calling the method.
     * @throws TypeCheckException
     */
    public Object callMethod(IDeviceMethod method, Object arg) throws NapiException, TypeCheckException;

    /**
     * Calls a method of the device.
     *
     * @see #callMethod(IDeviceMethod, Object, UserLevel, String, boolean)
     *
     * @param method The method to call.
     * @return The return value.
     * @throws NapiException  When any error occurs while calling the method.
     * @throws TypeCheckException
     */
    public Object callMethod(IDeviceMethod method) throws NapiException, TypeCheckException;

    /**
     * Calls a method of the device using the given authentication data.
     *
     * @param method    The method to call.
     * @param arg       Argument, can be null.
     * @param userLevel the user level of the device
     * @param password  the user password for the given user level
     * @param idiotic   additional flag
     * @return The return value.
     * @throws NapiException  When any error occurs while calling the method.
     * @throws TypeCheckException
     */
    public Object callMethod(IDeviceMethod method, Object arg, UserLevel userLevel, String password, boolean idiotic) throws NapiException, TypeCheckException;

    /**
     * Calls a method of the device.
     * @see #callMethod(IDeviceMethod, Object, UserLevel, String, boolean)
     *
     * @param method    The method to call.
     * @param userLevel the user level of the device
     * @param password  the user password for the given user level
     * @param idiotic   additional flag
     *
     * @return The return value.
     * @throws NapiException  When any error occurs while calling the method.
     * @throws TypeCheckException
     */
    public Object callMethod(IDeviceMethod method, UserLevel userLevel, String password, boolean idiotic) throws NapiException, TypeCheckException;

    /**
     * Get the argument and result parameters for this method.
     *
     * @param method the method for which the context should be returned.
     * @return the context for this method. Context may be null.
     */
    public IMethodContext getMethodContext(IDeviceMethod method);

    /**
     * Does a comparison between online and offline (local, not saved) device values.
     *
     * @param progressListener the progress listener
     * @throws NapiException   error during sync check on comparing the parameter
     */
    public void doSyncCheck(IProgressListener progressListener) throws NapiException, TypeCheckException;

    /**
     * Returns the extra parameters of the given group.
     *
     * @param groupName an arbitrary "unique" String identifying the parameter collection.
     * @return A collection of extra parameter proxies for this device
     */
    public List<?> getExtraParameters(String groupName);

    /**
     * Returns the project extra parameters of the given group.
     *
     * @param groupName an arbitrary "unique" String identifying the parameter collection.
     * @return A collection of projectextra parameter proxies for this device
     */
    public List<?> getProjectExtraParameters(String groupName);

    /**
     * Returns a boolean just in case the device was online while saving.
     *
     * @return True if the device was online while a save operation, false otherwise.
     */
    public boolean wasOnlineWhileSaving();

    /**
     * Tests whether this virtual device object has the replay property.
     *
     * @return true if this is a replay device object.
     */
    public boolean isReplayActive();

    /**
     * Sets the replay active flag for this device object.
     *
     * @param replayActive Flag indication whether this device object is replay object.
     */
    public void setReplayActive(boolean replayActive);

    /**
     * Returns a boolean just in case the device was loaded from an old project version.
     *
     * @return True if the device was loaded from an old version, false otherwise.
     */
    public boolean wasLoadedFromOldVersion();

    /**
     * Returns true if the device was marked as a quickstart device.
     *
     * @return True if the device was set as quickstart device.
     */
    public boolean getQuickstart();

    /**
     * Sets whether the device is a quickstart device.
     *
     * @param enabledState the quickstart state
     */
    public void setQuickstart(boolean enabledState);

    /**
     * Returns a UID, while getGUID returns a long. The two are separate accessors.
     */
    public UID getUID();

    /**
     * The activity name selects the IConditionManager returned, through which conditions are then
     * looked up and listened to by rule name.
     */
    public IConditionManager getConditionManager(String activity);

    /**
     * Elements are not typed here, so callers must cast them.
     */
    public Collection<?> getAllConditions();

    /**
     * Elements are not typed here, so callers must cast them; the list form gives an order, unlike
     * getAllConditions.
     */
    public List<?> getAllParameters();

    /**
     * Without a property name, the listener receives events for every property, including those
     * named by the PROP_ constants.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * By the java.beans convention, this removes only a listener that was added without a property
     * name.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * The property name filters events. Pass one of the PROP_ constants, such as PROP_ONLINE, to
     * be told only of that change.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * By the java.beans convention, this removes the listener only for the same property name it
     * was added with.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Ident for firmware download, as distinct from the comm server ident returned by
     * getCommServerIdent.
     */
    public Ident getFirmwareDownloadIdent();

    /**
     * Gives access to the DeviceModelExecutor behind this device object.
     */
    public DeviceModelExecutor getDeviceModelExecutor();

    /**
     * This method terminates the device.
     */
    void terminate();

    /**
     * Callback for the sync check.
     */

    interface ISyncCheckCallback
    {
        /**
         * Tells whether an upload shall be done to synchronize.
         *
         * @return true, if an upload shall be done
         */
        boolean uploadToSynchronize();
    }
}
