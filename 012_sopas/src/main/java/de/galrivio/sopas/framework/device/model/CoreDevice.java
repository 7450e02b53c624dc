package de.galrivio.sopas.framework.device.model;

import com.google.common.io.ByteStreams;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDAJobResult;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DADevice;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;
import de.galrivio.sopas.framework.device.communicator.CompatibilityException;
import de.galrivio.sopas.framework.device.communicator.ICommunicatorFactory;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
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
import de.galrivio.sopas.framework.device.model.api.ISCLCommunicatorListener;
import de.galrivio.sopas.framework.device.model.api.ISystemCoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUDPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.internal.deviceapi.DAJobResult;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default implementation of a ICoreDevice.
 */
public class CoreDevice extends DADevice implements ICoreDevice {

  /** Log tag of the class. */
  private static final Logger LOG = Logger.getLogger(CoreDevice.class.getName());

  /**
   * SDD property which indicates whether to synchronize the device with the PC if it reconnects.
   * <ul>
   * <li><code>true</code> = executes synchronization and switches to run mode</li>
   * <li><code>false</code> = do nothing</li>
   * </ul>
   */
  private static final String PROP_SYNC_AFTER_RECONNECT = "SyncAfterReconnect";

  /** Ident of the device. */
  private final Ident m_ident;

  /** UID of the device. */
  private final long m_uid;

  /** FirmwareDownloadIdent of the device. */
  private final FirmwareDownloaderInfo m_firmwareDownloadIdent;

  /** Classloader for device specific classes. */
  private final ClassLoader m_deviceClassLoader;

  /** ListenerSupport that distributes incoming state changes to all registered listeners. */
  private final DeviceStatusListenerSupport m_deviceStatusListenerSupport = new DeviceStatusListenerSupport();

  /** Register for methods of this device. */
  private final IDALegacyMethodRegister m_methodRegister = new CoreMethodRegister();

  /** Wrapper for this device which can deal with file read variables. */
  private final FileReadingDeviceWrapper m_fileReadingWrapper;

  /** Type of the device driver. */
  private final DriverType m_sddType;

  /**
   * Executor to execute actions for this device model.
   */
  private DeviceModelExecutor m_deviceModelExecutor;

  /** Map of variables associated with the device. */
  private Map<String, ICoreVariable> m_variables;

  /** Map of files associated with the device. */
  private Map<String, ICoreFile> m_files;

  /** Map of events associated with the device. */
  private Map<String, ICoreEvent> m_events;

  /** Map of methods associated with the device. */
  private Map<String, ICoreMethod> m_methods;

  /** Map of conditions associated with the device. */
  private Map<String, ICoreCondition> m_conditions;

  /** Map of framework specific conditions associated with the device. */
  private Map<String, ICoreCondition> m_frameworkConditions;

  /** ISclRefreshManager responsible for updating the variables values. */
  private ISclRefreshManager m_refreshManager;

  /** Communicator to realize online communication. */
  private IDeviceCommunicator m_communicator = null;

  /** Corresponding factory. */
  private ICoreItemFactory m_coreItemFactory;

  /** Handles login, user levels and exclusive access. */
  private ICoreAuthenticator m_authenticator;

  /** Provides access to the sdd. */
  private IZASddAccess m_sddAccess;

  /** CoreConditionManager managing the conditions of the device. */
  private CoreConditionManager m_conditionManager;

  /** Provides the CID of the device. */
  private ICidProvider m_cidProvider;

  /** DeviceStatus is used to identify special device states and modes. */
  private ICola2DeviceInfo.DeviceStatus m_deviceStatus;

  /** Creates Communicators. */
  private final ICommunicatorFactory m_communicatorFactory;

  /** Write-read property. Location-name of the device. */
  private String m_locationName;

  /** Observes the state of all variables (resp. their values). */
  private VariableStateObserver m_variableStateObserver;

  /** The mode which is applied to devices which get to be added to the project. */
  private DownloadMode m_downloadMode;

  /** Flag if replay is active. */
  private boolean m_replayActive;

  /** Observes the offline/online state of the communicator. */
  private final ISCLCommunicatorListener m_communicatorListener = new CommStateObserver();

  /** Remembers the {@link DAUserLevel} that was active before the auto login. */
  private DAUserLevel m_userLevelBeforeAutoLogin = null;

  /** Indicates that the device added hook is running. */
  private boolean m_deviceAddedHookRunning;

  /**
   * Indicates whether to synchronize the device with the PC if it reconnects.
   * <ul>
   * <li><code>true</code> = executes synchronization and switches to run mode</li>
   * <li><code>false</code> = do nothing</li>
   * </ul>
   */
  private boolean m_isSyncAfterReconnect = false;

  /** Additional timeout for the communicator. */
  private int m_additionalTimeout = 0;

  /** Stores the Hub address if available. */
  private List<Integer> m_hubAddress;

  /** Defines the communication settings used for the communication. */
  private Settings m_commSettings;

  /** ListenerSupport that distributes incoming state changes to all registered listeners. */
  private final DeviceStateListenerSupport m_deviceStateListenerSupport = new DeviceStateListenerSupport();

  /**
   * Initialization constructor.
   *
   * @param sddType
   *          Type of the device driver.
   * @param id
   *          Ident of the subdevice.
   * @param uid
   *          uid of the sub device
   * @param downloaderIdent
   *          Firmware download ident of the subdevice.
   * @param deviceClassLoader
   *          {@link ClassLoader} for device specific classes.
   * @param factory
   *          creates a {@link IDeviceCommunicator}.
   */
  CoreDevice(final DriverType sddType, final Ident id, final long uid,
      final FirmwareDownloaderInfo downloaderIdent, final ClassLoader deviceClassLoader,
        final ICommunicatorFactory factory) {
    // The executor name is built from the ident, so id must not be null. For example, an ident
    // named "X" gives "DeviceExecutor: X".
    this(sddType, id, uid, downloaderIdent, deviceClassLoader, factory, new DeviceModelExecutor("DeviceExecutor: " + id.getName()));

  }

  /**
   * Initialization constructor.
   *
   * @param sddType
   *          Type of the device driver.
   * @param id
   *          Ident of the subdevice.
   * @param uid
   *          uid of the sub device
   * @param downloaderIdent
   *          Firmware download ident of the subdevice.
   * @param deviceClassLoader
   *          {@link ClassLoader} for device specific classes.
   * @param factory
   *          creates a {@link IDeviceCommunicator}.
   * @param deviceExecutor
   *          The DeviceModelExecutor which is used in this device object.
   */
  CoreDevice(final DriverType sddType, final Ident id, final long uid,
      final FirmwareDownloaderInfo downloaderIdent, final ClassLoader deviceClassLoader,
        final ICommunicatorFactory factory, final DeviceModelExecutor deviceExecutor) {
    m_sddType = sddType;
    m_ident = id;
    m_uid = uid;
    m_firmwareDownloadIdent = downloaderIdent;
    m_deviceClassLoader = deviceClassLoader;
    m_communicatorFactory = factory;
    m_deviceModelExecutor = deviceExecutor;
    // The wrapper receives this device before initialize has run. The item maps are still null at
    // this point.
    m_fileReadingWrapper = new FileReadingDeviceWrapper(this);
  }

  /**
   * Initializes the objects belonging to a subdevice.
   *
   * @param itemFactory
   *          Corresponding factory.
   * @param refreshManager
   *          ISclRefreshManager responsible for updating the variables values.
   * @param coreAuthenticator
   *          Handles login, user levels and exclusive access.
   * @param conditionManager
   *          CoreConditionManager managing the conditions of the device.
   * @param cidProvider
   *          provides the CID of the device
   * @throws ZAException
   *           if the initialization fails.
   */
  void initializeSubdevice(final ICoreItemFactory itemFactory, final ISclRefreshManager refreshManager,
    final ICoreAuthenticator coreAuthenticator, final CoreConditionManager conditionManager, final ICidProvider cidProvider)
      throws ZAException {

    // A subdevice has no SDD access. SyncAfterReconnect therefore stays false for it, and
    // getSddAccess returns null.
    initialize(itemFactory, refreshManager, coreAuthenticator, null, conditionManager, cidProvider);

  }

  /**
   * Initializes the objects belonging to a device.
   *
   * @param itemFactory
   *          Corresponding factory.
   * @param refreshManager
   *          ISclRefreshManager responsible for updating the variables values.
   * @param coreAuthenticator
   *          Handles login, user levels and exclusive access.
   * @param sddAccess
   *          Provides access to the sdd.
   * @param conditionManager
   *          CoreConditionManager managing the conditions of the device.
   * @param cidProvider
   *          provides the CID of the device
   * @throws ZAException
   *           if the initialization fails.
   */
  void initialize(final ICoreItemFactory itemFactory, final ISclRefreshManager refreshManager,
    final ICoreAuthenticator coreAuthenticator, final IZASddAccess sddAccess, final CoreConditionManager conditionManager,
      final ICidProvider cidProvider) throws ZAException {
    m_coreItemFactory = itemFactory;
    m_refreshManager = refreshManager;
    m_authenticator = coreAuthenticator;
    m_conditionManager = conditionManager;
    m_cidProvider = cidProvider;

    // Every initialize resets the mode to IMMEDIATE without notifying listeners.
    m_downloadMode = DownloadMode.IMMEDIATE;

    // Must run first. The maps it fills are null until then, and the refresh manager and condition
    // manager below read them.
    initCidItems();
    List<IRefreshable> refreshables = new ArrayList<IRefreshable>();
    refreshables.addAll(getVariables());
    refreshables.addAll(getEvents());
    // The refresh manager receives only variables and events. Files, methods and conditions are
    // not refreshed by it.
    m_refreshManager.initialize(refreshables);
    refreshables.clear();
    // Only conditions from the device description go to the condition manager. Framework
    // conditions were already initialized one by one in initCidItems.
    m_conditionManager.initialize(m_conditions.values(), this);

    m_sddAccess = sddAccess;

    String propSyncAfterReconnect = null;
    if (m_sddAccess != null) {
      propSyncAfterReconnect = m_sddAccess.getProperties().get(PROP_SYNC_AFTER_RECONNECT);
    }
    // set or unset the logical bit
    m_isSyncAfterReconnect = (propSyncAfterReconnect != null) && Boolean.parseBoolean(propSyncAfterReconnect);

    LOG.log(Level.FINE, "SyncAfterReconnect=" + m_isSyncAfterReconnect);
    // Created last because it reads the fully built device. It is replaced with null on terminate,
    // so isSynchron and isConsistent throw NullPointerException afterwards.
    m_variableStateObserver = new VariableStateObserver();
    m_variableStateObserver.initialize(this);
  }

  /**
   * Disposes this device and releases all resources. This can not be undone. The device can't be used again after
   * calling this method.
   */
  @Override
  public void terminate() {
    // Goes offline first, while the communicator still exists. goOffline is a no-op when unmapped,
    // so terminate also works on a device that was never mapped.
    goOffline();
    m_variableStateObserver.terminate();
    m_variableStateObserver = null;
    m_conditionManager.terminate();
    m_refreshManager.terminate();
    // shutdownNow interrupts running actions and drops queued ones. This runs after the observers
    // and managers are stopped.
    m_deviceModelExecutor.shutdownNow();
    super.terminate();
  }

  /** {@inheritDoc} */
  @Override
  public DriverType getDriverType() {
    return m_sddType;
  }

  /** {@inheritDoc} */
  @Override
  public IDADevice getFileReadingWrapper() {
    return m_fileReadingWrapper;
  }

  @Override
  public void addDeviceStateListener(final IDeviceStateListener listener) {
    m_deviceStateListenerSupport.addListener(listener);
  }

  @Override
  public void removeDeviceStateListener(final IDeviceStateListener listener) {
    m_deviceStateListenerSupport.removeListener(listener);
  }

  protected DeviceStateListenerSupport getDeviceStateListenerSupport() {
    return m_deviceStateListenerSupport;
  }

  /**
   * {@inheritDoc}
   *
   * @see de.galrivio.sopas.framework.device.model.api.ICoreDevice#addDeviceStatusListener(de.galrivio.sopas.framework.device.model.api.IDeviceStatusListener)
   */
  @Override
  public void addDeviceStatusListener(final IDeviceStatusListener listener) {
    m_deviceStatusListenerSupport.addListener(listener);
  }

  /**
   * {@inheritDoc}
   *
   * @see de.galrivio.sopas.framework.device.model.api.ICoreDevice#removeDeviceStatusListener(de.galrivio.sopas.framework.device.model.api.IDeviceStatusListener)
   */
  @Override
  public void removeDeviceStatusListener(final IDeviceStatusListener listener) {
    m_deviceStatusListenerSupport.removeListener(listener);
  }

  /** {@inheritDoc} */
  @Override
  public IDeviceDescription getDescription() {
    return m_coreItemFactory.getDescription();
  }

  /** {@inheritDoc} */
  @Override
  public ICoreAuthenticator getAuthenticator() {
    return m_authenticator;
  }

  /** {@inheritDoc} */
  @Override
  public ISclRefreshManager getRefreshManager() {
    return m_refreshManager;
  }

  /** {@inheritDoc} */
  @Override
  public ICoreConditionManager getConditionManager() {
    return m_conditionManager;
  }

  /**
   * Instantiate the items according to {@link #m_coreItemFactory}.
   */
  private void initCidItems() {
    {
      final Collection<String> varNames = m_coreItemFactory.getDescription().listVariables();
      m_variables = new HashMap<String, ICoreVariable>(varNames.size());
      for (final String varName : varNames) {
        final ICoreVariable variable = m_coreItemFactory.createVariable(varName);
        // A duplicate name replaces the earlier item.
        m_variables.put(varName, variable);
      }
    }

    {
      final Collection<String> methodNames = m_coreItemFactory.getDescription().listMethods();
      m_methods = new HashMap<String, ICoreMethod>(methodNames.size());
      for (final String methodName : methodNames) {
        m_methods.put(methodName, m_coreItemFactory.createMethod(methodName));
      }
    }

    {
      final Collection<String> eventNames = m_coreItemFactory.getDescription().listEvents();
      m_events = new HashMap<String, ICoreEvent>(eventNames.size());
      for (final String eventName : eventNames) {
        m_events.put(eventName, m_coreItemFactory.createEvent(eventName));
      }
    }

    {
      final Collection<String> fileNames = m_coreItemFactory.getDescription().listFiles();
      m_files = new HashMap<String, ICoreFile>(fileNames.size());
      for (final String fileName : fileNames) {
        m_files.put(fileName, m_coreItemFactory.createFile(fileName));
      }
    }

    {
      final Collection<String> conditionNames = m_coreItemFactory.getDescription().listConditions();
      m_conditions = new HashMap<String, ICoreCondition>(conditionNames.size());

      for (final String conditionName : conditionNames) {
        m_conditions.put(conditionName, m_coreItemFactory.createCondition(conditionName));
      }
    }

    m_frameworkConditions = new HashMap<String, ICoreCondition>();
    {
      final CurrentlyOnlineCondition condition = new CurrentlyOnlineCondition();
      condition.initialize(this);

      // Framework conditions are keyed by their own names. getCondition and setMapping find them
      // by these names.
      m_frameworkConditions.put(condition.getName(), condition);
    }

    {
      final CurrentlyOfflineCondition condition = new CurrentlyOfflineCondition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
    {
      final ExtraPageAvailableCondition condition = new ExtraPageAvailableCondition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
    {
      final ProjectExtraPageAvailableCondition condition = new ProjectExtraPageAvailableCondition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
    {
      final MappedCondition condition = new MappedCondition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
    {
      final MappedCola1Condition condition = new MappedCola1Condition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
    {
      final CurrentlyOfflineAndMappedCondition condition = new CurrentlyOfflineAndMappedCondition();
      condition.initialize(this);

      m_frameworkConditions.put(condition.getName(), condition);
    }
  }

  @Override
  public String getLocationName() {
    IDAVariable v;
    try {
      v = getVariable("LocationName");
      if (v == null) {
        // A device without a LocationName variable reports an empty string.
        return "";
      }
      // The device value overwrites whatever setLocationName cached.
      m_locationName = v.read().getString();
    }
    catch (DAException e) {
      // On a read failure the last cached value is returned. This is null if nothing was read or
      // set before.
      LOG.log(Level.SEVERE, "Could not read LocationName.");
    }

    return m_locationName;
  }

  @Override
  public void setLocationName(final String locationName) {
    // Only the local cache changes. The next successful read replaces it.
    m_locationName = locationName;
  }

  /** {@inheritDoc} */
  @Override
  public Ident getIdent() {
    return m_ident;
  }

  /** {@inheritDoc} */
  @Override
  public FirmwareDownloaderInfo getFirmwareDownloaderInfo() {
    return m_firmwareDownloadIdent;
  }

  @Override
  public DeviceModelExecutor getDeviceModelExecutor() {
    return m_deviceModelExecutor;
  }

  /** {@inheritDoc} */
  @Override
  public ClassLoader getDeviceClassLoader() {
    return m_deviceClassLoader;
  }

  /** {@inheritDoc} */
  @Override
  public IZASddAccess getSddAccess() {
    return m_sddAccess;
  }

  /**
   * @return <code>true</code> if the device is mapped, <code>false</code> otherwise
   */
  private boolean isMapped() {
    // A device counts as mapped exactly while it holds a communicator.
    if (m_communicator != null) {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public IDAVariable getVariable(final String name) {
    // Null and empty names never match.
    if (name == null || name.isEmpty()) {
      return null;
    }

    // A variable takes precedence over a file of the same name. A file name resolves to that
    // file's variable.
    final IDAVariable variable = m_variables.get(name);
    if (variable != null) {
      return variable;
    }

    final ICoreFile file = m_files.get(name);
    if (file != null) {
      return file.getFileVariable();
    }

    return null;
  }

  /** {@inheritDoc} */
  @Override
  public ICoreVariable getCoreVariable(final String variableName) {
    // The result is cast, so a file variable that is not an ICoreVariable raises
    // ClassCastException.
    return (ICoreVariable) getVariable(variableName);
  }

  /** {@inheritDoc} */
  @Override
  public Collection<ICoreVariable> getVariables() {
    return Collections.unmodifiableCollection(m_variables.values());
  }

  /** {@inheritDoc} */
  @Override
  public IDAFile getFile(final String name) {
    return m_files.get(name);
  }

  /** {@inheritDoc} */
  @Override
  public Collection<ICoreFile> getFiles() {
    return Collections.unmodifiableCollection(m_files.values());
  }

  /** {@inheritDoc} */
  @Override
  public IDAEvent getEvent(final String name) {
    return m_events.get(name);
  }

  /** {@inheritDoc} */
  @Override
  public Collection<ICoreEvent> getEvents() {
    return Collections.unmodifiableCollection(m_events.values());
  }

  /** {@inheritDoc} */
  @Override
  public IDAMethod getMethod(final String name) {
    return m_methods.get(name);
  }

  /** {@inheritDoc} */
  @Override
  public Collection<ICoreMethod> getMethods() {
    return Collections.unmodifiableCollection(m_methods.values());
  }

  /** {@inheritDoc} */
  @Override
  public IDACondition getCondition(final String name) {
    IDACondition condition = m_conditions.get(name);
    if (condition == null) {
      // Description conditions shadow framework conditions with the same name.
      condition = m_frameworkConditions.get(name);
    }
    return condition;
  }

  @Override
  public void setMapping(final Settings settings) {
    // Maps without a hub, using an empty hub address list.
    this.setMapping(Collections.<Integer> emptyList(), settings, 0);
  }

  @Override
  public void setMapping(final IDeviceInfo deviceInfo, final Settings settings) {
    this.setMapping(deviceInfo.getHubAddress(), settings, 0);
  }

  @Override
  public void setMapping(final List<Integer> hubAddress, final Settings settings) {
    // Passes the stored additional timeout on to the four argument form.
    this.setMapping(hubAddress, settings, m_additionalTimeout);
  }

  @Override
  public void setMapping(final List<Integer> hubAddress, final Settings settings, final int additionalTimeout) {
    // Null settings fail the assertion before any state is changed.
    Assert.evalAssertion(settings != null, "Given communication settings must not be null");
    // Hub address and settings are replaced before the communicator is created. If the factory
    // throws IllegalStateException, the new settings stay while m_communicator keeps its previous
    // value. The DeviceMapped event afterwards fires either way. Its cast needs a framework
    // condition named "DeviceMapped" that is a MappedCondition.
    try {
      this.setHubAddress(hubAddress);
      this.setCommSettings(settings);
      m_communicator = m_communicatorFactory.createCommunicator(this);
      this.setAdditionalTimeout(additionalTimeout);
      m_communicator.addListener(m_communicatorListener);
    }
    catch (final IllegalStateException e) {
      LOG.log(Level.SEVERE, "Could not set mapping", e);
    }
    ((MappedCondition) m_frameworkConditions.get("DeviceMapped")).fireStateChanged();
  }

  @Override
  public boolean isSystemCoreDevice() {
    return false;
  }

  @Override
  public ISystemCoreDevice toSystemCoreDevice() {
    return null;
  }

  @Override
  public void removeMapping() {
    // Valid only while mapped, since m_communicator is dereferenced without a check. The listener
    // is removed before the release, so no state callbacks arrive for a released communicator.
    m_communicator.removeListener(m_communicatorListener);
    m_communicatorFactory.releaseCommunicator(m_communicator);
    this.setCommSettings(null);
    m_communicator = null;
    this.setHubAddress(null);
    ((MappedCondition) m_frameworkConditions.get("DeviceMapped")).fireStateChanged();
  }

  /** {@inheritDoc} */
  @Override
  public Settings getCommSettings() {
    return m_commSettings;
  }

  /**
   * Sets the communication settings used for the communication.
   *
   * @param commSettings
   *          The communication settings
   */
  protected void setCommSettings(final Settings commSettings) {
    m_commSettings = commSettings;
  }

  /** {@inheritDoc} */
  @Override
  public IDeviceCommunicator getCommunicator() {
    return m_communicator;
  }

  /** {@inheritDoc} */
  @Override
  public boolean checkCompatibility() throws DAException {
    return m_communicator.checkCompatibility();
  }

  /** {@inheritDoc} */
  @Override
  public void goOnline() throws IOException, CompatibilityException, DAAccessException {
    this.goOnline(true);
  }

  /** {@inheritDoc} */
  @Override
  public void goOnline(final boolean checkCompatibility) throws IOException, CompatibilityException, DAAccessException {
    // The communicator comes online before re-authenticating. A level that ranks above OPERATOR by
    // compareTo is re-established on the device, while OPERATOR and lower stay as they are. This
    // needs a mapping, or m_communicator is null.
    m_communicator.goOnline(checkCompatibility);
    final DAUserLevel userLevel = m_authenticator.getCurrentUserLevel();
    if (userLevel.compareTo(DAUserLevel.OPERATOR) > 0) {
      m_authenticator.reAuthenticate();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void goOffline() {
    if (m_communicator != null) {
      m_communicator.goOffline();
    }
  }

  @Override
  public void beforeDeviceResetMethod() {
    if (m_communicator != null) {
      m_communicator.beforeDeviceResetMethod();
    }
  }

  @Override
  public void afterDeviceResetMethod() {
    if (m_communicator != null) {
      m_communicator.afterDeviceResetMethod();
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isOnline() {
    if (isMapped() && m_communicator.isOnline()) {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public IDAChannelInfo getChannelInfo() {
    return new IDAChannelInfo() {
      @Override
      public String getHubAddress() {
        // The channel info reads the device on every call, so it follows later mapping changes.
        final List<Integer> hubAddress = CoreDevice.this.getHubAddress();
        return HubAddress.create(hubAddress).toString();
      }

      @Override
      public String getDisplayInfo() {
        final Settings commSettings = CoreDevice.this.getCommSettings();
        if (commSettings != null) {
          if (commSettings instanceof HiperfaceSettings) {
            return commSettings.toHiperfaceVariant().getBaudRate().toString();
          }
          if (commSettings instanceof IOLinkSettings) {
            return "IO-Link: " + commSettings.toIOLinkVariant().getConnectionID().getConnectionString();
          }
          if (commSettings instanceof ODSeriesSettings) {
            return commSettings.toODSeriesVariant().getPortName() + " / "
                + commSettings.toODSeriesVariant().getBaudrate().toString();
          }
          if (commSettings instanceof ColaSettings) {
            final ColaSettings colaSettings = (ColaSettings) commSettings;
            if (colaSettings instanceof SerialLinkSettings) {
              return colaSettings.toSerialLinkVariant().getPortName() + " / " + colaSettings.toSerialLinkVariant().getBaudrate().toString();
            }
            else if (colaSettings instanceof ColaUSBSettings) {
              return "USB Path: " + colaSettings.toColaUSBVariant().getUSBDevicePath();
            }
            else if (colaSettings instanceof ColaUDPSettings) {
              // UDP settings make getDisplayInfo throw rather than return text.
              throw new UnsupportedOperationException("UDP is not supported anymore");
            }
            else if (colaSettings instanceof ColaTCPSettings) {
              return colaSettings.toColaTCPVariant().getIpAddress().getHostAddress() + ":"
                  + colaSettings.toColaTCPVariant().getPort();
            }
            else if (colaSettings instanceof ColaSerialSettings) {
              return colaSettings.toColaSerialVariant().getPortName() + " / " + colaSettings.toColaSerialVariant().getBaudrate().toString();
            }
          }
          else if (commSettings instanceof Cola2Settings) {
            final Cola2Settings colaSettings = (Cola2Settings) commSettings;
            if (colaSettings instanceof Cola2SerialSettings) {
              return colaSettings.toCola2SerialVariant().getPortName() + " / " + colaSettings.toCola2SerialVariant().getBaudrate().toString();
            }
            else if (colaSettings instanceof Cola2USBSettings) {
              return "USB Path: " + colaSettings.toCola2USBVariant().getUSBDevicePath();
            }
            else if (colaSettings instanceof Cola2TCPSettings) {
              return colaSettings.toCola2TCPVariant().getIpAddress().getHostAddress() + ":"
                  + colaSettings.toCola2TCPVariant().getPort();
            }
            else if (colaSettings instanceof Cola2CSBSettings) {
              return colaSettings.toCola2CSBVariant().getPortName() + ":" + colaSettings.toCola2CSBVariant().getBusAddress();
            }
          }
          // Settings of a type not matched above give null. "Not connected" means that no settings
          // are set.
          return null;
        }
        return "Not connected";
      }
    };
  }

  /** {@inheritDoc} */
  @Override
  public IDALegacyMethodRegister getMethodRegister() {
    return m_methodRegister;
  }

  /** {@inheritDoc} */
  @Override
  public DAUserLevel getUserLevel() {
    return m_authenticator.getCurrentUserLevel();
  }

  @Override
  public boolean login(final DAUserLevel userLevel, final String password) throws DAException {
    final DAUserLevel oldUserLevel = m_authenticator.getCurrentUserLevel();

    // While the device added hook is running, the user level is not lowered.
    if (m_deviceAddedHookRunning && oldUserLevel.intValue() > userLevel.intValue()) {
      return true;
    }
    else {
      m_authenticator.login(userLevel, password);
    }

    // The event reports the requested level, not a level read back from the authenticator. It
    // fires only if the two differ.
    m_deviceStateListenerSupport.fireUserLevelChanged(oldUserLevel, userLevel);
    return true;
  }

  @Override
  public void ensureMinDownloadUserLevel() {
    if (this.isAutoLoginSupported() && m_authenticator.getCurrentUserLevel().intValue() < m_authenticator.getMinDownloadUserLevel().intValue()) {
      // The previous level is remembered only when the current level is below the minimum download
      // level. This is what lets resetMinDownloadUserLevel undo the raise later.
      m_userLevelBeforeAutoLogin = m_authenticator.getCurrentUserLevel();
      try {
        final boolean login = this.login(m_authenticator.getMinDownloadUserLevel(), m_authenticator.getMinDownloadPassword());
        if (!login) {
          LOG.severe("Couldn't log in with min userlevel. Password wrong?");
        }
        else {
          LOG.fine("Succesfully logged in with min userlevel.");
        }
      }
      catch (final DAException e) {
        // Login failures are only logged. Callers continue at the old level.
        LOG.severe("Couldn't log in with min userlevel.");
      }
    }
  }

  @Override
  public boolean isAutoLoginSupported() {
    // Auto login applies only when a minimum download level exists and ranks above RUN by
    // intValue.
    if (m_authenticator.getMinDownloadUserLevel() != null && m_authenticator.getMinDownloadUserLevel().intValue() > DAUserLevel.RUN.intValue()) {
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  public void resetMinDownloadUserLevel() {
    if (this.isAutoLoginSupported() && m_userLevelBeforeAutoLogin != null) {
      try {
        // The previous level is restored with an empty password. If the device added hook is
        // running and that level is lower, login skips it and the raised level stays.
        final boolean login = this.login(m_userLevelBeforeAutoLogin, "");
        if (!login) {
          LOG.severe("Couldn't log in with remembered userlevel. Wrong password?");
        }
      }
      catch (final DAException e) {
        LOG.severe("Couldn't log in with remembered userlevel.");
      }
      finally {
        // Cleared in every case, so the restore is tried only once per ensureMinDownloadUserLevel.
        m_userLevelBeforeAutoLogin = null;
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void logout() {
    try {
      final DAUserLevel oldUserLevel = m_authenticator.getCurrentUserLevel();
      m_authenticator.logout();
      // The event carries the level read after logout. A failure is only logged, and no event
      // fires.
      m_deviceStateListenerSupport.fireUserLevelChanged(oldUserLevel, m_authenticator.getCurrentUserLevel());
    }
    catch (final DAException e) {
      LOG.log(Level.SEVERE, "Logout failed.", e);
    }

  }

  /** {@inheritDoc} */
  @Override
  public Long getUID() {
    return m_uid;
  }

  /** {@inheritDoc} */
  @Override
  public InputStream getCID() {
    return m_cidProvider.getCid();
  }

  /** {@inheritDoc} */
  @Override
  public void obtainExclusiveAccess() throws DAException {
    m_authenticator.obtainExclusiveAccess();
    // Reports the state read back from the authenticator, not an assumed true.
    this.fireExclusiveAccessChanged(this.hasExclusiveAccess());
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasExclusiveAccess() {
    return m_authenticator.hasExclusiveAccess();
  }

  /** {@inheritDoc} */
  @Override
  public void releaseExclusiveAccess() throws DAException {
    m_authenticator.releaseExclusiveAccess();
    this.fireExclusiveAccessChanged(this.hasExclusiveAccess());
  }

  @Override
  public boolean isSynchron() {
    // The device counts as synchronous only while it is also online.
    if ((m_variableStateObserver.isSynchron()) && (isOnline())) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Update the synchronous state of the device.
   *
   * @param synchron
   *          The new synchronous state.
   */
  void updateSynchronState(final boolean synchron) {
    // Synchronous changes go through the base class events, while consistency changes go to the
    // local state listeners.
    this.fireSynchronChanged(synchron);
  }

  @Override
  public boolean isConsistent() {
    return m_variableStateObserver.isConsistent();
  }

  /**
   * Updates the consistent state of the device.
   *
   * @param consistent
   *          The new consistent state.
   */
  void updateConsistentState(final boolean consistent) {
    m_deviceStateListenerSupport.fireConsistentChanged(consistent);
  }

  @Override
  public DownloadMode getDownloadMode() {
    return m_downloadMode;
  }

  @Override
  public void setDownloadMode(final DownloadMode downloadMode) {
    final DownloadMode oldDownloadMode = m_downloadMode;
    m_downloadMode = downloadMode;
    // Fires even when the mode did not change.
    m_deviceStateListenerSupport.fireDownloadModeChanged(oldDownloadMode, downloadMode);
  }

  /**
   * {@inheritDoc}
   *
   * @see de.galrivio.sopas.framework.device.model.api.ICoreDevice#getUserLevels()
   */
  @Override
  public List<DAUserLevel> getUserLevels() {
    return m_authenticator.getSupportedUserLevels();
  }

  @Override
  public ICola2DeviceInfo.DeviceStatus getDeviceStatus() {
    return m_deviceStatus;
  }

  @Override
  public List<Integer> getHubAddress() {
    return m_hubAddress;
  }

  /**
   * Set the hub address
   *
   * @param hubAddress
   *          The hub address.
   */
  protected void setHubAddress(final List<Integer> hubAddress) {
    m_hubAddress = hubAddress;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IVariantFilter getVariantFilter() {
    return m_coreItemFactory.getDescription().getVariantFilter();
  }

  /**
   * Read out the available user-levels and return them in an <b>int</b>[]
   *
   * @return int array of user levels
   */
  protected int[] getListOfUserLevels() {
    final List<DAUserLevel> supportedLevels = this.getUserLevels();
    final int[] ret = new int[supportedLevels.size()];
    // The array keeps the order of getUserLevels. For example, levels with intValue 1 and 4 give
    // {1, 4}.
    for (int i = 0; i < ret.length; i++) {
      ret[i] = supportedLevels.get(i).intValue();
    }
    return ret;

  }

  /** Listener support for this class. */
  protected class DeviceStateListenerSupport extends ListenerSupport<IDeviceStateListener> {

    /**
     * Delegates to listeners and generates incoming events if user level change.
     *
     * @param oldUserLevel
     *          The old user level.
     * @param newUserLevel
     *          The new user level.
     */
    void fireUserLevelChanged(final DAUserLevel oldUserLevel, final DAUserLevel newUserLevel) {
      // oldUserLevel must not be null. Local listeners are called before the base class event.
      if (!oldUserLevel.equals(newUserLevel)) {
        // Fire event only if levels are different.
        for (final IDeviceStateListener listener : getListeners()) {
          listener.userLevelChanged(CoreDevice.this, oldUserLevel, newUserLevel);
        }
        CoreDevice.this.fireUserLevelChanged(newUserLevel);
      }
    }

    /**
     * Fire an event if the consistent state changed.
     *
     * @param isConsistent
     *          The new consistent state.
     */
    void fireConsistentChanged(final boolean isConsistent) {
      for (final IDeviceStateListener listener : getListeners()) {
        listener.consistentChanged(CoreDevice.this, isConsistent);
      }
    }

    /**
     * Fires an event if the download mode changed.
     *
     * @param oldDownloadMode
     *          The old download mode.
     * @param newDownloadMode
     *          The new download mode.
     */
    void fireDownloadModeChanged(final DownloadMode oldDownloadMode,
      final DownloadMode newDownloadMode) {
      for (final IDeviceStateListener listener : getListeners()) {
        listener.downloadModeChanged(CoreDevice.this, oldDownloadMode, newDownloadMode);
      }
    }

  }

  /** Listener support for this class. */
  private class DeviceStatusListenerSupport extends ListenerSupport<IDeviceStatusListener> {

    /**
     * Delegates to listeners and generates incoming events.
     *
     * @param oldDeviceStatus
     *          the old Device status.
     * @param newDeviceStatus
     *          the new Device status.
     *
     */
    void fireDeviceStatusChanged(final ICola2DeviceInfo.DeviceStatus oldDeviceStatus,
      final ICola2DeviceInfo.DeviceStatus newDeviceStatus) {
      // A null old status always fires. A null new status fires whenever the old status is not
      // null.
      if (null == oldDeviceStatus || !oldDeviceStatus.equals(newDeviceStatus)) {
        // Fire event only if the statuses are different.
        for (final IDeviceStatusListener listener : getListeners()) {
          listener.deviceStatusChanged(CoreDevice.this, oldDeviceStatus, newDeviceStatus);
        }
      }
    }

  }

  /** {@inheritDoc} */
  @Override
  public Collection<? extends IDAJob> executeJobs(final Collection<? extends IDAJob> jobs, DAProgressListener progressListener)
      throws DAException {
    // The device path needs a communicator, an SCL device behind it, and an online state. An
    // unmapped or offline device, replay included, falls through to the offline branch, which
    // writes into the model items instead.
    if ((m_communicator != null) && (m_communicator.getSclDevice() != null) && (isOnline())) {
      final Collection<? extends IDAJob> result = m_communicator.getSclDevice().executeJobs(jobs,
        progressListener);

      // Results are read from the submitted job objects, not from the returned collection. Only
      // jobs whose own result is SUCCESS are mirrored into the model. Failed jobs leave the model
      // untouched.
      for (final IDAJob job : jobs) {

        if (job.getResult().getJobState() == IDAJobResult.JobState.SUCCESS) {
          if (job.isWriteVariableJob()) {

            // A successful write is mirrored into the local model, stamped with the current time.
            // The name is resolved through getVariable, so file variables are found as well. A
            // variable that is not an ICoreVariable is not mirrored.
            final IDAVariable variable = getVariable(job.toWriteVariableJob().getVariable().getName());
            if (variable instanceof ICoreVariable) {
              ((ICoreVariable) variable).setValue(job.toWriteVariableJob().getValue(), System.currentTimeMillis());
            }

          }
          else if (job.isWriteFileJob()) {
            // The file name must be a key of m_files, or file is null and the stream setup throws
            // NullPointerException.
            final ICoreFile file = m_files.get(job.toWriteFileJob().getFile().getName());
            try (InputStream in = job.toWriteFileJob().getInputStream();
                OutputStream out = file.createUploadedDataConsumer()) {

              ByteStreams.copy(in, out);

            }

            catch (final IOException e) {
              // A failed copy is only logged at INFO. The job keeps its SUCCESS result and the
              // loop goes on with the next job.
              LOG.info("Error on loading the file " + file.getName() + "!\n" + e.getMessage());
            }

          }
        } // else do nothing.

      }
      return result;
    }
    else {
      // Offline execution of jobs
      for (final IDAJob job : jobs) {

        if (job.isWriteVariableJob()) {
          // Offline, the result is set through a cast to DAWriteVariableJob, so a job of another
          // implementation class raises ClassCastException. A DAException from the write is stored
          // in the job result and is not thrown. Jobs that are neither variable nor file writes
          // get no result here.
          final IDAWriteVariableJob writeVariableJob = job.toWriteVariableJob();
          try {
            writeVariableJob.getVariable().write(writeVariableJob.getValue());
            ((DAWriteVariableJob) writeVariableJob)
                .setResult(new DAJobResult(null));
          }
          catch (final DAException e) {
            ((DAWriteVariableJob) writeVariableJob)
                .setResult(new DAJobResult(e));
          }
        }
        else if (job.isWriteFileJob()) {
          final IDAWriteFileJob writeFileJob = job.toWriteFileJob();
          try {
            // Data is copied in 16 KiB chunks. Both the output stream and the job's input stream
            // are closed on every path.
            try (InputStream in = writeFileJob.getInputStream();
                OutputStream file = writeFileJob.getFile().createOutputStream()) {
              final byte[] buf = new byte[16 * 1024];
              int read = -1;
              while ((read = in.read(buf)) != -1) {
                file.write(buf, 0, read);
              }
            }
            ((DAWriteFileJob) writeFileJob).setResult(new DAJobResult(null));
          }
          catch (final IOException e) {
            LOG.severe(e.getMessage());
            ((DAWriteFileJob) writeFileJob).setResult(new DAJobResult(e));
          }

        }

      }
      // Offline returns the same collection it received, with results set on the job objects
      // themselves.
      return jobs;
    }
  }

  @Override
  public Synchronizer doSyncCheck() throws DAException {
    final Synchronizer synchronizer = new Synchronizer(this, new IMessageListener() {
      @Override
      public void receive(final IMessage message) {
      }

      @Override
      public void progress(final long done, final long total) {
      }
    });
    // Needs a mapping, since m_communicator is used without a check. Messages and progress from
    // the synchronizer are discarded.
    synchronizer.synchronize(m_communicator.getSclDevice());
    return synchronizer;
  }

  @Override
  public boolean isReplayActive() {
    return m_replayActive;
  }

  @Override
  public void setReplayActive(final boolean replayActive) {
    m_replayActive = replayActive;
  }

  /** Observes the offline/online state of the communicator. */
  private class CommStateObserver implements ISCLCommunicatorListener {

    /** {@inheritDoc} */
    @Override
    public void stateChanged(final CommState oldState, final CommState newState) {
      try {
        switch (newState) {
        case ONLINE:
          // Fired on every ONLINE notification, with no comparison to the old state.
          CoreDevice.this.fireOnlineChanged(true);
          break;

        // Every state other than ONLINE, including repeated ones, fires an offline change.
        default:
          // Every other state counts as offline.
          CoreDevice.this.fireOnlineChanged(false);
        }
      }
      catch (final IllegalStateException e) {
        // An IllegalStateException from the online listeners is printed, not passed back to the
        // communicator.
        System.err.println(e);
      }

    }

    @Override
    public void deviceMatchTypeChanged(final IDeviceCommunicator.DeviceMatchType oldMatchType,
      final IDeviceCommunicator.DeviceMatchType newMatchType) {
    }
  }

  /** {@inheritDoc} */
  @Override
  public void setDeviceAddedHookRunning(final boolean running) {
    m_deviceAddedHookRunning = running;
  }

  @Override
  public void setAdditionalTimeout(final int timeout) {
    m_additionalTimeout = timeout;
    // The timeout is stored even without a communicator.
    if (m_communicator != null) {
      m_communicator.setAdditionalTimeout(timeout);
    }
  }

  @Override
  public int getAdditionalTimeout() {
    if (m_communicator != null) {
      // While mapped, the value is read back from the communicator. While unmapped, the last
      // stored value is returned.
      m_additionalTimeout = m_communicator.getAdditionalTimeout();
    }
    return m_additionalTimeout;
  }

  @Override
  public boolean isSyncAfterReconnect() {
    return m_isSyncAfterReconnect;
  }

  @Override
  public void setDeviceMode(final DADeviceMode mode) throws DAException {
    if (this.isOnline()) {
      // Offline the mode change is silently skipped.
      this.getCommunicator().getSclDevice().setDeviceMode(mode);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean changePassword(final DAUserLevel userLevel, final String oldPassword, final String newPassword) throws DAException {
    return this.getAuthenticator().changePassword(userLevel, oldPassword, newPassword);
  }

}
