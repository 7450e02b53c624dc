package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreConditionManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreEvent;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.model.api.IDeviceStateListener;
import de.galrivio.sopas.framework.device.model.api.IDeviceStatusListener;
import de.galrivio.sopas.framework.device.model.api.IRefreshable;
import de.galrivio.sopas.framework.device.model.api.ISystemCoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.IZASddAccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * CoreDevice implementation without access to the device.
 * All inherited methods do nothing. Data is not stored in the device.
 **/
public class StaticCoreDevice implements ICoreDevice
{
  /**
   * Constructor.
   */
  public StaticCoreDevice(IDeviceIdent iDeviceIdent, Settings settings, List<Integer> hubAddress)
  {
    // Nothing is validated here. A null ident is accepted, but getIdent dereferences it, so
    // getIdent then throws a NullPointerException.
    m_deviceIdent = iDeviceIdent;
    m_settings = settings;
    // The list reference is stored as given and returned as is by getHubAddress, so later changes
    // the caller makes to this list show through.
    m_hubAddress = hubAddress;
    // The refresh manager is created once per device and every operation on it is empty, so
    // getRefreshManager never returns null and always returns this same instance.
    m_refreshManager = new DummyRefreshManager();
  }

  /**
   * Returns the driver type in question, i.e. how the SSD is coded and how it is
   * loaded and run.
   * @return Driver Type
   */
  @Override
  public DriverType getDriverType()
  {
    // This is a fixed answer. No SDD is loaded or run by this class, whatever driver type is
    // reported.
    return DriverType.INTERPRETED_SUDD;
  }
  
  @Override
  public int getAdditionalTimeout() {
    // This is always zero. setAdditionalTimeout ignores its argument, so there is no way to change
    // this value.
    return 0;
  }

  /**
   * Specifies whether the device is online.
   * @return (!)true if connection is established, false otherwise.
   */
  @Override
  public boolean isOnline()
  {
    // This is always false. goOnline does nothing, so the device never becomes online, and callers
    // that branch on this always take the offline path.
    return false;
  }

  /**
   * Adds a {@link DADeviceListener} to the device.
   * @param deviceListener
   *            {@link DADeviceListener}
   */
  @Override
  public void addDeviceListener(DADeviceListener deviceListener)
  {
  }

  /**
   * Removes a {@link DADeviceListener} from the device.
   * @param deviceListener
   *              {@link DADeviceListener}
   */
  @Override
  public void removeDeviceListener(DADeviceListener deviceListener)
  {
  }

  /**
   * Adds a {@link IDeviceStatusListener} to the device.
   * @param statusListener
   *            {@link IDeviceStatusListener}
   */
  @Override
  public void addDeviceStatusListener(IDeviceStatusListener statusListener)
  {
  }

  /**
   * Removes a {@link IDeviceStatusListener} from the device.
   * @param statusListener
   *            {@link IDeviceStatusListener}
   */
  @Override
  public void removeDeviceStatusListener(IDeviceStatusListener statusListener)
  {
  }

  /**
   * Returns a {@link IDAChannelInfo} object, which provides channel information about the transport
   * layer.
   * <p>Every SOPAS device consists of a single channel; the WLAN device thus can be adressed as a single device,
   * just as an Ethernet {@link IDADevice}.</p>
   * <p>As every other {@link IDADevice}, a SOPAS device must supply a {@link    IDAChannelInfo} in order to
   * become part of a test configuration.</p>
   * @return {@link IDAChannelInfo}
   */
  @Override
  public IDAChannelInfo getChannelInfo()
  {
    // No transport layer exists, so callers always get null rather than channel information.
    return null;
  }

  /**
   * Method for getting a {@link IDAVariable} of a device with the specified index.
   * @param index
   *            Specified index of a Variable
   * @return {@link IDAVariable}
   */
  @Override
  public IDAVariable getVariable(String index)
  {
    // Every lookup returns null for any index or name. The same holds for getCoreVariable,
    // getFile, getEvent, getMethod and getCondition below, so callers must handle null.
    return null;
  }

  /**
   * Method for getting a {@link ICoreVariable} specified by name.
   * @param variableName
   *            Name of a {@link ICoreVariable}.
   * @return {@link ICoreVariable}
   */
  @Override
  public ICoreVariable getCoreVariable(String variableName)
  {
    return null;
  }

  /**
   * Method for getting a {@link IDAFile} specified by index.
   * @param index
   *            Index of a File
   *
   * @return {@link IDAFile}
   */
  @Override
  public IDAFile getFile(String index)
  {
    return null;
  }

  /**
   * Method for getting a {@link IDAEvent} specified by index.
   * @param index
   *            Index of an Event
   * @return {@link IDAEvent}
   */
  @Override
  public IDAEvent getEvent(String index)
  {
    return null;
  }

  /**
   * Method for getting a {@link IDAMethod} specified by index.
   * @param index
   *            Index of a Method
   * @return {@link IDAMethod}
   */
  @Override
  public IDAMethod getMethod(String index)
  {
    return null;
  }

  /**
   * Method for getting a {@link IDACondition} specified by name.
   * @param conditionName
   *            Name of a {@link IDACondition}.
   * @return {@link IDACondition}
   */
  @Override
  public IDACondition getCondition(String conditionName)
  {
    return null;
  }

  /**
   * Called to get the {@link IDALegacyMethodRegister}.
   * @return device method register (can be null)
   */
  @Override
  public IDALegacyMethodRegister getMethodRegister()
  {
    // There is no register. The null matches the documented "can be null" case.
    return null;
  }

  /**
   * Returns a list of {@link DAUserLevel}s this device supports in the defined order,
   * beginning with the lowest {@link DAUserLevel}.
   * @return a list of {@link DAUserLevel}s.
   */
  @Override
  public List<DAUserLevel> getUserLevels()
  {
    // This returns null, not an empty list, so iterating the result directly throws a
    // NullPointerException.
    return null;
  }

  /**
   * Gets the the current {@link DAUserLevel}.
   * @return {@link DAUserLevel}
   */
  @Override
  public DAUserLevel getUserLevel()
  {
    // Stays null: login never succeeds and logout does nothing, so no current level is ever set.
    return null;
  }

  /**
   * Changes the default password for a specified userlevel.
   * Note that the password of every (sub-)user level of userLevel will be
   * changed as well. The new password must be set using login().
   * Note that for the synchronous devices sub-{@link DAUserLevel}s do not
   * exist. Additionally calling this method for synchronous devices
   * will not change active password for userLevel.
   * @param userLevel
   *            {@link DAUserLevel} for which the password should be changed
   * @param oldPassword
   *            old password
   * @param newPassword
   *            new password
   *
   * @return returns true, if operation was successful
   *
   * @throws DAException
   */
  @Override
  public boolean changePassword(DAUserLevel userLevel, String oldPassword, String newPassword) throws DAException
  {
    // Always reports failure and never throws; no password is stored.
    return false;
  }


  /**
   * Logs into the specified {@link DAUserLevel} with the specified
   * password and returns a boolean to indicate if the login was successful.
   * If the device is in offline mode and the tool regulated the
   * {@link IUserLevel|Software Extension|STD} and/or
   * {@link IUserLevel|Driver Extension|DRV} authentication, the
   * {@link DriverAccessHelper|tool} will ensure in its
   * {@link DriverAccessHelper.login|login} method, that the authentication in
   * the offline-mode is possible.
   *
   * @param userLevel
   *            {@link DAUserLevel} for the login
   * @param password
   *            password for {@link DAUserLevel}
   * @return returns true, if login was successful
   * @throws DAException
   */
  @Override
  public boolean login(DAUserLevel userLevel, String password) throws DAException
  {
    // Always reports failure, so no user level is ever entered on this device.
    return false;
  }

  /**
   * Logs out of the current {@link DAUserLevel} and logs into the
   * lowest {@link DAUserLevel}. If the authentication of the lowest
   * {@link DAUserLevel} is not established via a login(.) call, the
   * authentication must be done automatically by the DriverAccess.
   */
  @Override
  public void logout()
  {
  }

  /**
   * Returns the UID of a device.
   *
   * @return UID of a device - if no UID is available null will be returned.
   */
  @Override
  public Long getUID()
  {
    return null;
  }

  /**
   * Returns the CID of a device.
   *
   * @return CID of a device - if no CID is available null will be returned.
   */
  @Override
  public InputStream getCID()
  {
    return null;
  }


  /**
   * Locks the device temporarily for exclusive use.
   * @throws DAException if the lock could not be obtained.
   */
  @Override
  public void obtainExclusiveAccess() throws DAException
  {
  }

  /**
   * Checks whether exclusive access is valid at the moment.
   * @return true if exclusive access is valid, else false
   */
  @Override
  public boolean hasExclusiveAccess()
  {
    // Stays false even after obtainExclusiveAccess, because that method does nothing.
    return false;
  }

  /**
   * Releases exclusive access to the device.
   * @throws DAException if the device was not locked or exclusive access was
   *              not obtained by this sdd client.
   */
  @Override
  public void releaseExclusiveAccess() throws DAException
  {
  }

  /**
   * Returns true if the device parameters have been read from the device.
   * If the parameters are only loaded from the database, the method will return false.
   * @return state of sync
   */
  @Override
  public boolean isSynchron()
  {
    // Always false, since no parameters are ever read from a device.
    return false;
  }

  /**
   * Loads a collection of {@link IDAJob} to the device for optimized execution.
   * If already a job collection is loaded, the old collection is cleared.
   * Clearing can be realized asynchronously, because no navigation reference are
   * being hold anymore after calling startJobs.
   * If the set of jobs has been loaded successfully, the following events of the
   * collection elements of type {@link IDAFile} will contain an object of the type {@link IDAJobStartEvent}. \n
   * Failed overlapping access to the file will be notified within this object,
   * where an {@link OverlappingFileAccessEvent} contains the object, which has finished
   * the currently running execution.
   * For setting or getting the corresponding event, the setEvent(.) or the getEvent(.) methods
   * of {@link IDAFile} are being used.
   * @param jobs {@link Collection} of {@link IDAJob} objects.
   * @param progressListener {@link DAProgressListener} for starting the job execution
   * or {@code null} if the tool loads the actual type info by itself
   * @return the {@link Collection} loaded jobs
   * @throws DAException
   */
  @Override
  public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException
  {
    // Returns null, not the given jobs; none of them is loaded or executed and the progress
    // listener is never called.
    return null;
  }

  /**
   * Returns the Communicator of the device.
   * @return Communicator of the device
   */
  @Override
  public IDeviceCommunicator getCommunicator()
  {
    return null;
  }

  @Override
  public void goOnline() throws IOException, DAAccessException, CompatibilityException {
    // Delegates to goOnline(true), which is empty here, so neither overload actually connects or
    // throws.
    goOnline(true);
  }

  /**
   * Goes online (is connecting to the device). Does nothing if already online.
   *
   * @throws IOException           if the io connection could not be established.
   * @throws DAAccessException if the protocol initialization failed.
   * @throws CompatibilityException if tool and device firmware are not compatible.
   */
  @Override
  public void goOnline(boolean isRegularActivity) throws IOException, CompatibilityException, DAAccessException {
  }

  /**
   * Goes offline (is disconnecting from the device). Does nothing if already
   * offline.
   */
  @Override
  public void goOffline()
  {
  }

  /**
   * Returns the ClassLoader for this device.
   * @return the ClassLoader for this device.
   */
  @Override
  public ClassLoader getDeviceClassLoader()
  {
    // No class loader is associated with a static device.
    return null;
  }

  /**
   * Returns the {@link DeviceModelExecutor}.
   * @return {@link DeviceModelExecutor}
   */
  @Override
  public DeviceModelExecutor getDeviceModelExecutor()
  {
    return null;
  }

  /** Returns the location Name of the device.
   * @return The Location Name.
   */
  @Override
  public String getLocationName()
  {
    // Always null; setLocationName ignores its argument.
    return null;
  }

  /** Sets the location Name of the device.
   * @param locationName The Location Name.
   */
  @Override
  public void setLocationName(String locationName)
  {
  }

  /**
   * Accesses the SSD resources.
   * @return SSD access, if available.
   */
  @Override
  public IZASddAccess getSddAccess()
  {
    return null;
  }

  /**
   * Retrieves all variables of this device.
   * The list is immutable!
   * @return all variables of this device.
   */
  @Override
  public Collection<ICoreVariable> getVariables()
  {
    // Returns null, not an empty collection. The Synchronizer constructor iterates this result, so
    // a Synchronizer cannot be built for this device. The same null is returned by getEvents,
    // getFiles and getMethods.
    return null;
  }

  /**
   * Retrieves all events of this device.
   * The list is immutable!
   * @return all events of this device.
   */
  @Override
  public Collection<ICoreEvent> getEvents()
  {
    return null;
  }

  /**
   * Retrieves all files of this device.
   * The list is immutable!
   * @return all files of this device.
   */
  @Override
  public Collection<ICoreFile> getFiles()
  {
    return null;
  }

  /**
   * Retrieves all methods of this device.
   * The list is immutable!
   * @return all methods of this device.
   */
  @Override
  public Collection<ICoreMethod> getMethods()
  {
    return null;
  }

  /**
   * Returns the {@link Ident} of associated SDD.
   * @return device ident of this component
   */
  @Override
  public Ident getIdent()
  {
    // A new Ident is built on each call from the name and version of the ident passed to the
    // constructor, so results are equal in content but not the same object.
    return new Ident(m_deviceIdent.getName(), m_deviceIdent.getVersion());
  }

  /**
   * Return the device status.
   * @return the device status.
   */
  @Override
  public ICola2DeviceInfo.DeviceStatus getDeviceStatus()
  {
    return null;
  }

  /**
   * Retrieves the variant filter of this device.
   * If the device has no variant filter, it returns null.
   * @return the variant filter. Possibly null.
   */
  @Override
  public IVariantFilter getVariantFilter()
  {
    return null;
  }

  /**
   * Sets communication mapping.
   *
   * @param defaultSettings
   *            The default communication settings of a device.
   */
  @Override
  public void setMapping(Settings defaultSettings)
  {
  }

  /**
   * Sets communication mapping.
   * @param deviceInfo
   *            The device info to read out the used serial no.
   * @param defaultSettings
   *            The default communication settings of a device.
   */
  @Override
  public void setMapping(IDeviceInfo deviceInfo, Settings defaultSettings)
  {
  }

  /**
   * Removes an communication mapping.
   */
  @Override
  public void removeMapping()
  {
  }

  /**
   * Returns the {@link ICoreConditionManager}
   */
  @Override
  public ICoreConditionManager getConditionManager()
  {
    return null;
  }

  /**
   * Returns {@link Settings} of the device.
   * @return communication settings of the device
   */
  @Override
  public Settings getCommSettings()
  {
    // Always the settings from the constructor: every setMapping overload is empty, so these
    // settings stay fixed for the lifetime of the object.
    return m_settings;
  }

  /**
   * Has to be called to release the device.
   * This method is provided to release all device-resources.
   * After #terminate no more access to the device-data is allowed.
   */
  @Override
  public void terminate()
  {
  }

  /**
   * Adds a {@link IDeviceStateListener} to the device.
   * @param stateListener
   *            {@link IDeviceStateListener}
   */
  @Override
  public void addDeviceStateListener(IDeviceStateListener stateListener)
  {
  }

  /**
   * Removes a {@link IDeviceStateListener} to the device.
   * @param stateListener
   *            {@link IDeviceStateListener}
   */
  @Override
  public void removeDeviceStateListener(IDeviceStateListener stateListener)
  {
  }

  /**
   * Performs a check on device parameter synchronity.
   * @return A synchronizer, if there are parameters that can be synchronized; else null.
   */
  @Override
  public Synchronizer doSyncCheck() throws DAException
  {
    // Null means there are no parameters that can be synchronized, so no sync check ever proceeds
    // for this device.
    return null;
  }

  /**
   * Retrieves the Authenticator, which provides an interface for login and logout
   * to the device.
   * @return
   */
  @Override
  public ICoreAuthenticator getAuthenticator()
  {
    // There is no authenticator, so callers cannot reach login or logout through it.
    return null;
  }

  /**
   * Get the current (HW) download mode.
   * @return current (HW)download mode
   */
  @Override
  public DownloadMode getDownloadMode() {
    return null;
  }

  /**
   * Set the current (HW) download mode.
   * @param mode (HW) download mode to set
   */
  @Override
  public void setDownloadMode(DownloadMode mode) {
  }

  /**
   * Description of the device.
   * @return {@link IDeviceDescription}
   */
  @Override
  public IDeviceDescription getDescription() {
    return null;
  }

  /**
   * @return the hub address,e.g. 1.4.
   * Null if there is no hub address for the device.
   */
  @Override
  public List<Integer> getHubAddress() {
    // The same list the constructor received; setMapping and removeMapping leave it unchanged, and
    // it is null only if null was passed in.
    return m_hubAddress;
  }

  /**
   * <code>true</code> for all Core Devices leaving initialRecipe without hubAddress and deviceNo
   */
  @Override
  public boolean isConsistent() {
    // Always false, whatever the hub address or settings are.
    return false;
  }

  /**
   * Returns wrapper for IDADevice with same communicator instance and CommSettings
   * @return wrapper for IDADevice
   */
  @Override
  public IDADevice getFileReadingWrapper() {
    return null;
  }

  /**
   * @return <code>true</code> if the CoreDevice is in online/basic test mode, otherwise <code>false</code>
   */
  @Override
  public boolean isReplayActive() {
    return false;
  }

  /**
   * Set or unset from driver access that the device is in online/basic test mode.
   * @param isReplayActive <code>true</code> if driver access performs the replay, otherwise <code>false</code>
   */
  @Override
  public void setReplayActive(boolean isReplayActive) {
  }

  /**
   * @return the {@link ISclRefreshManager} associated to this device.
   */
  @Override
  public ISclRefreshManager getRefreshManager() {
    return m_refreshManager;
  }

  @Override
  public FirmwareDownloaderInfo getFirmwareDownloaderInfo() {
    return null;
  }

  /**
   * Implements the {@link ISclRefreshManager} interface.
   */
  private static class DummyRefreshManager implements ISclRefreshManager {

    /**
     * Every refresh-manager operation is empty, so wiring, initializing and suspending or resuming
     * cyclic jobs have no effect and never throw.
     */
    @Override
    public void wire(IDADevice sclDevice) throws DAInvalidTypeException {
    }

    @Override
    public void unwire(IDADevice sclDevice) throws DAInvalidTypeException {
    }

    @Override
    public void terminate() {
    }

    @Override
    public void initialize(Collection<IRefreshable> variables) {
    }

    @Override
    public void suspendCyclicJobs() throws DAInvalidTypeException {
    }

    @Override
    public void resumeCyclicJobs() throws DAInvalidTypeException {
    }
  }

  /**
   * Must be called to execute a compatibility check.
   * @return Returns true if device and tool are compatible.
   * @throws DAException if tool and device are incompatible, a {@link CompatibilityException}
   * will be thrown.
   */
  @Override
  public boolean checkCompatibility() throws DAException {
    // Reports compatibility without any check, so this device never fails a compatibility test.
    return true;
  }

  @Override
  public boolean isAutoLoginSupported() {
    return false;
  }

  @Override
  public void ensureMinDownloadUserLevel() {
  }

  @Override
  public void resetMinDownloadUserLevel() {
  }

  @Override
  public void setDeviceAddedHookRunning(boolean running) {
  }

  @Override
  public boolean isSyncAfterReconnect() {
    // No sync ever happens, so none is requested after a reconnect.
    return false;
  }

  @Override
  public void setDeviceMode(DADeviceMode deviceMode) throws DAException {
    
  }

  @Override
  public void setAdditionalTimeout(int additionalTimeout) {
    // always set to zero
  }

  /**
   * Ignored, like the other mapping setters, so getHubAddress and getCommSettings keep their
   * constructor values.
   */
  @Override
  public void setMapping(List<Integer> hubAddress, Settings settings) {
  }

  @Override
  public void setMapping(List<Integer> hubAddress, Settings settings, int additionalTimeout) {
  }

  @Override
  public boolean isSystemCoreDevice() {
    // False, so toSystemCoreDevice returns null. Callers need to test this first before using the
    // system view.
    return false;
  }

  @Override
  public ISystemCoreDevice toSystemCoreDevice() {
    return null;
  }
  
  @Override
  public void afterDeviceResetMethod() {
  }
  
  @Override
  public void beforeDeviceResetMethod() {
  }

  /**
   * These fields are written only in the constructor.
   */
  private Settings m_settings;
  private List<Integer> m_hubAddress;
  private ISclRefreshManager m_refreshManager;
  private IDeviceIdent m_deviceIdent;

}
