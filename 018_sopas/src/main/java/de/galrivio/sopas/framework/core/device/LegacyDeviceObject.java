/*
 * Merges one or more device definitions, built by the subclass through createDeviceDefinitions,
 * into a single device object. Dotted names such as "Prefix.Member" are resolved to the matching
 * definition, with a fallback to the first one. The sync, consistency, conditions-enabled and
 * local-validity flags are each kept as the AND of the definitions' flags, and the device is
 * marked modified when any definition reports a modification; MyDeviceListenerAdapter re-evaluates
 * these flags as the definitions report changes. Communicator events pass through
 * DeviceCommunicatorListenerAdapter, which updates parameter state and re-fires them with this
 * object as source. The nested condition classes publish online, mapping, sync and extra-page
 * state as named conditions next to each definition's own conditions. initialize must run before
 * other members, and terminate dismantles the object in roughly reverse order.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.devices.common.DeviceBase;
import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.common.CompatibilityException;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.ICommunicatorListener;
import de.galrivio.sopas.framework.common.ICommunicatorListener2;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.MappingException;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.SyncState;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.messagelog.IMessageLog;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.communication.CommunicatorListenerSupport;
import de.galrivio.sopas.framework.core.device.communication.exceptions.DisconnectedException;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.IVirtualDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CoreVariable;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ITransferable;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManagerDecorator;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.DynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.IDynamicDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.CompatibilityManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.DefaultCompatibility;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.compatibility.ICompatibilityContext;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.refreshrelations.RefreshRelationManager;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class LegacyDeviceObject extends DeviceBase implements IInternalDeviceObject
{

  /**
   * Key read from the package properties during initialize to choose the starting download mode.
   */
  private static final String PACKAGE_PROP_DOWNLOADMODE = "DownloadMode";

  /** Limits the amount of conflicts to be included in an exception message */
  private static final int MAX_CONFLICTS = 10;

  /**
   * Combines the authenticators of the non-virtual definitions, each registered under its instance
   * name during initialize; login, logout and user-level queries in this class all go through it.
   */
  private AuthenticatorProxy m_authenticator;

  /**
   * Flag if device was loaded from older version
   */
  private boolean            m_loadedFromOldVersion;

  /**
   * One adapter instance is attached to every definition, so all their events arrive at
   * MyDeviceListenerAdapter; terminate detaches the same instance from each definition.
   */
  private IDeviceListener    m_ddListenerAdapter;

  /**
   * Device-level aggregates of the per-definition flags; they change only through
   * setConditionsEnabled and setAllLocalConditionsValid, so listeners hear each real change once.
   */
  protected boolean          _conditionsEnabled;
  private boolean            m_allLocalConditionsValid;

  protected static final Logger _log = Logger.getLogger(LegacyDeviceObject.class.getName());

  /**
   * Static counter shared by all instances; m_guid takes its next value at construction, so the
   * first object built in a JVM gets 1 and the second gets 2.
   */
  private static long        ms_iNSTANCECOUNTER = 0;

  private final long         m_guid             = ++ms_iNSTANCECOUNTER;

  /**
   * Starts as a freshly generated UID and can be replaced through setUID.
   */
  private UID                m_uid              = new UID();

  /**
   * Only stored and returned through wasOnlineWhileSaving and setWasOnlineWhileSaving.
   */
  private boolean            m_wasOnlineWhileSaving = false; 
  
  /** 
   * @return IDeviceAuthenticator
   */
  public IDeviceAuthenticator getAuthenticator() {
    // Returns the same AuthenticatorProxy as getAuthenticator0, typed as the public interface; it
    // is null before initialize and after terminate.
    return getAuthenticator0();
  }
  
  /**
   * @return IInternalDeviceAuthenticator
   */
  public IInternalDeviceAuthenticator getAuthenticator0() {
    return m_authenticator;
  }

  /**
   * Created in initialize and stopped with shutdownNow in the finally block of terminate.
   */
  public DeviceModelExecutor getDeviceModelExecutor() {
    return m_deviceModelExecutor;
  }
  
  /**
   * Listener list for one condition; fireConditionChanged reads the condition's name and state at
   * fire time, so every listener receives the state current when the event is sent, not a value
   * carried by the triggering event.
   */
  static class ConditionListenerSupport
      extends ListenerSupport<IConditionListener>
  {
    public void addConditionListener(IConditionListener listener)
    {
      this.addListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.removeListener(listener);
    }

    public void fireConditionChanged(ICondition condition)
    {
      IConditionListener l_listener;
      Iterator<?> i = this.getSafeListenerIterator();
      while(i.hasNext())
      {
        l_listener = (IConditionListener) i.next();
        l_listener.conditionChanged(condition.getName(), condition.getState());
      }
    }
  }

  /**
   * Adds a lifecycle to ICondition: initialize creates the listener list and subscribes to device
   * events, terminate unsubscribes, so listeners can only be added after initialize has run.
   */
  interface IDeviceCondition
      extends ICondition
  {
    public void initialize();

    public void terminate();
  }

  /**
   * Condition named "CurrentlyOnline" whose state mirrors isOnline; it re-fires whenever the
   * communicator reports an online-state change.
   */
  class OnlineCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private ICommunicatorListener m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new CommunicatorListenerAdapter()
      {
        public void onlineStateChanged(Object src, boolean isOnline)
        {
          // The isOnline argument of the event is ignored; fireConditionChanged calls getState,
          // which asks the device's isOnline.
          m_listeners.fireConditionChanged(OnlineCondition.this);
        }
      };
      // Registers through the device's DeviceCommunicatorListenerAdapter, which initialize builds
      // before any condition, so a condition cannot be initialized before that step.
      addCommunicatorListener(this.m_adapter);
    }

    public void terminate()
    {
      removeCommunicatorListener(this.m_adapter);
    }

    public String getName()
    {
      return "CurrentlyOnline";
    }

    public boolean getState()
    {
      return isOnline();
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }
    
    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Mirror image of OnlineCondition: named "CurrentlyOffline", true whenever isOnline is false,
   * and re-fired on the same online-state events.
   */
  class OfflineCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private ICommunicatorListener m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new CommunicatorListenerAdapter()
      {
        public void onlineStateChanged(Object src, boolean isOnline)
        {
          m_listeners.fireConditionChanged(OfflineCondition.this);
        }
      };
      addCommunicatorListener(this.m_adapter);
    }

    public void terminate()
    {
      removeCommunicatorListener(this.m_adapter);
    }

    public String getName()
    {
      return "CurrentlyOffline";
    }

    public boolean getState()
    {
      return !isOnline();
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }

    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Composite condition that is true only when the device is both mapped to a channel and offline;
   * a change reported by either part re-fires it.
   */
  class OfflineAndMappedCondition
      implements IDeviceCondition
  {
    private ConditionListenerSupport m_listeners;

    private IConditionListener m_listener;

    private final IDeviceCondition m_mappedCondition;

    private final IDeviceCondition m_offlineCondition;

    /**
     * Creates its own MappedCondition and OfflineCondition, separate from the instances stored in
     * m_deviceStateConditions, so each part subscribes to communicator events independently.
     */
    OfflineAndMappedCondition()
    {
      this.m_mappedCondition = new MappedCondition();
      this.m_offlineCondition = new OfflineCondition();
    }

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      // One forwarding listener is shared by both parts; it ignores the part's name and state and
      // fires this composite, whose getState then recomputes the conjunction.
      this.m_listener = new IConditionListener()
      {
        public void conditionChanged(String conditionName, boolean newState)
        {
          m_listeners.fireConditionChanged(OfflineAndMappedCondition.this);
        }
      };

      // Each part is initialized before the listener is attached, because a part creates its
      // listener list in initialize and addConditionListener would otherwise hit a null list.
      this.m_mappedCondition.initialize();
      this.m_mappedCondition.addConditionListener(this.m_listener);

      this.m_offlineCondition.initialize();
      this.m_offlineCondition.addConditionListener(this.m_listener);
    }

    public void terminate()
    {
      // Listeners are removed from each part before that part is terminated, the reverse of
      // initialize.
      this.m_mappedCondition.removeConditionListener(this.m_listener);
      this.m_mappedCondition.terminate();

      this.m_offlineCondition.removeConditionListener(this.m_listener);
      this.m_offlineCondition.terminate();
    }

    public String getName()
    {
      return "CurrentlyOfflineAndMapped";
    }

    public boolean getState()
    {
      // Example: mapped (channel info set) but online gives true && false, so the state is false;
      // unmapped while offline also gives false.
      if(this.m_mappedCondition.getState() && this.m_offlineCondition.getState())
      {
        return true;
      }
      return false;
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }
    
    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Condition named "DeviceMapped", true while the communicator reports non-null channel info; it
   * fires on channel-info changes only, not on online-state changes.
   */
  class MappedCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private ICommunicatorListener m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new CommunicatorListenerAdapter()
      {
        public void channelInfoChanged(Object src, ChannelInfo channelInfo)
        {
          m_listeners.fireConditionChanged(MappedCondition.this);
        }
      };
      addCommunicatorListener(this.m_adapter);
    }

    public void terminate()
    {
      removeCommunicatorListener(this.m_adapter);
    }

    public String getName()
    {
      return "DeviceMapped";
    }

    public boolean getState()
    {
      // getChannelInfo returns null when there is no communicator, so a device without one always
      // reads as unmapped.
      if(getChannelInfo() != null)
      {
        return true;
      }
      return false;
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }

    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Condition named "Synchronized" that follows isInSync and re-fires on the device's own
   * syncStateChanged events, which setInSync emits only when the aggregated flag flips.
   */
  class SynchronizedCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private IDeviceListener  m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new DeviceListenerAdapter()
      {
        public void syncStateChanged(Object src, boolean isSync)
        {
          m_listeners.fireConditionChanged(SynchronizedCondition.this);
        }
      };
      // Subscribes to the device-level listener support, not to a single definition, so it reacts
      // to the aggregated sync state.
      addDeviceListener(this.m_adapter);
    }

    public void terminate()
    {
      removeDeviceListener(this.m_adapter);
    }

    public String getName()
    {
      return "Synchronized";
    }

    public boolean getState()
    {
      return isInSync();
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }

    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Condition named "ExtraPageAvailable"; its state is derived from the combined extra parameters
   * of all definitions and is re-fired on each device-level extraPageChanged event.
   */
  class ExtraPageCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private IDeviceListener  m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new DeviceListenerAdapter()
      {
        public void extraPageChanged(Object src)
        {
          m_listeners.fireConditionChanged(ExtraPageCondition.this);
        }
      };
      addDeviceListener(this.m_adapter);
    }

    public void terminate()
    {
      removeDeviceListener(this.m_adapter);
    }

    public String getName()
    {
      return "ExtraPageAvailable";
    }

    public boolean getState()
    {
      // getExtraParameters builds a new list across every definition on each call, so each state
      // read walks all definitions.
      if(getExtraParameters().size() > 0)
      {
        return true;
      }
      return false;
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }
    
    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Same scheme as ExtraPageCondition but for project extra parameters and
   * projectExtraPageChanged, which MyDeviceListenerAdapter forwards from the definitions.
   */
  class ProjectExtraPageCondition
      implements IDeviceCondition
  {
    ConditionListenerSupport m_listeners;

    private IDeviceListener  m_adapter;

    public void initialize()
    {
      this.m_listeners = new ConditionListenerSupport();
      this.m_adapter = new DeviceListenerAdapter()
      {
        public void projectExtraPageChanged(Object src)
        {
          m_listeners.fireConditionChanged(ProjectExtraPageCondition.this);
        }
      };
      addDeviceListener(this.m_adapter);
    }

    public void terminate()
    {
      removeDeviceListener(this.m_adapter);
    }

    public String getName()
    {
      return "ProjectExtraPageAvailable";
    }

    public boolean getState()
    {
      if(getProjectExtraParameters().size() > 0)
      {
        return true;
      }
      return false;
    }

    public void addConditionListener(IConditionListener listener)
    {
      this.m_listeners.addConditionListener(listener);
    }

    public void removeConditionListener(IConditionListener listener)
    {
      this.m_listeners.removeConditionListener(listener);
    }

    public boolean isLocalCondition() {
      return false;
    }
    
    public List<?> getConditionListeners()
    {
      return this.m_listeners.getListeners();
    }

    public boolean isFrontendCondition()
    {
      return false;
    }
    
    public boolean isValidityCondition() {
      return false;
    }
    
    public boolean isWriteCondition() {
      return false;
    }
  }

  /**
   * Called once from initialize; every element is cast to DeviceDefinition, and the list order
   * decides which definition is the fallback "first" one and the order of all aggregated lists.
   */
  protected abstract List<IDeviceDefinition> createDeviceDefinitions();

  /**
   * Used for going offline, for channel info and for load; goOffline and getChannelInfo treat null
   * as no connection.
   */
  private ICommunicator2 m_communicator;

  private Ident              m_commServerIdent;

  /**
   * Set true just before the communicator is asked to go online in goDtmOnline and reset to false
   * if that raises an IOException; isOnline reports this field.
   */
  private boolean            m_isOnline             = false;

  /**
   * True only while goDtmOnline runs; DeviceCommunicatorListenerAdapter then holds back
   * online-state events, and goDtmOnline fires one final event in its finally block.
   */
  private boolean            m_goingOnline          = false;

  /**
   * Receives communicator events and also holds the device's own communicator listener list,
   * re-firing events with this object as source.
   */
  private DeviceCommunicatorListenerAdapter m_commListenerSupport;

  /**
   * Updates the read-only flag of every parameter when the authenticator reports a user-level
   * change.
   */
  private UserLevelObserver  m_userLevelObserver    = new UserLevelObserver();

  private List<IDeviceDefinition>         m_deviceDefinitions;

  /**
   * Maps each definition's instance name to the definition, used to resolve the prefix of dotted
   * names; a later definition with the same instance name replaces an earlier one.
   */
  protected HashMap<Object, Object>            _ddByName;

  /**
   * Maps the Integer sub-index of each definition to the definition, filled in the same passes as
   * _ddByName.
   */
  private HashMap<Object, Object>            m_ddBySubIndex;

  private boolean            m_modified;

  private boolean            m_sync;

  private boolean            m_consistent;

  private boolean            m_replayActive;

  /**
   * Reset to false on every online-state change; the download methods read it to choose between
   * marking the device in sync and running a sync check.
   */
  protected boolean          _performedUploadInCurrentOnlineSession;

  private boolean            m_quickStart;

  /**
   * Device-level conditions keyed by name; initialize stores seven entries, and
   * getConditionManager hands their values to every ConditionManagerDecorator it builds.
   */
  protected HashMap<Object, Object> m_deviceStateConditions;

  /**
   * Listener list for device events; it is null before initialize and after terminate, which is
   * why addDeviceListener, removeDeviceListener and setReplayActive check it.
   */
  private DeviceListenerSupport m_deviceListener;
  
  /**
   * Created in the constructor with this device and terminated in terminate after the device-level
   * conditions.
   */
  private final RefreshRelationManager m_refreshRelationManager;

  /**
   * Source of the "device.*" property events; being final and built with the object, it accepts
   * property listeners even before initialize.
   */
  protected final PropertyChangeSupport m_propertyChange = new PropertyChangeSupport(this);

  private DeviceModelExecutor m_deviceModelExecutor;

  private IMessageLog m_sysLog;
  
  /**
   * Only the refresh relation manager is created here; definitions, listener supports,
   * authenticator and conditions come from initialize, so the object is not usable until that has
   * run.
   */
  public LegacyDeviceObject() {
    m_refreshRelationManager = new RefreshRelationManager(this);
  }

  public void initialize(PackageEntityHelper resources)
  {
    super.initialize(resources);

    // Built after super.initialize, and the executor's label includes the device name.
    m_deviceModelExecutor = new DeviceModelExecutor("DeviceExecutor: " + getDeviceName());

    this.m_quickStart = false;
    this.m_deviceDefinitions = createDeviceDefinitions();
    // Both lookup maps are sized from the definition count.
    this._ddByName = new HashMap<>(this.m_deviceDefinitions.size());
    this.m_ddBySubIndex = new HashMap<>(this.m_deviceDefinitions.size());
    this.m_deviceListener = new DeviceListenerSupport();

    // The communicator adapter and the device listener support exist before any condition is
    // built, because every condition subscribes to one of them in its initialize.
    this.m_commListenerSupport = new DeviceCommunicatorListenerAdapter();

    this.m_authenticator = new AuthenticatorProxy();

    this.m_ddListenerAdapter = new MyDeviceListenerAdapter();
    // First pass over non-virtual definitions only: each is initialized with this device, gets the
    // shared adapter, is indexed by instance name and sub-index, and hands its authenticator to
    // the proxy.
    Iterator<IDeviceDefinition> l_ddIterator = this.m_deviceDefinitions.iterator();
    while(l_ddIterator.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
      if(!(dd instanceof IVirtualDeviceDefinition))
      {
        dd.initialize(this);
        dd.addDeviceListener(this.m_ddListenerAdapter);
        this._ddByName.put(dd.getInstanceName(), dd);
        this.m_ddBySubIndex.put(new Integer(dd.getSubIndex()), dd);

        m_authenticator.putAuthenticator(dd.getInstanceName(), dd.getAuthenticator());
      }
    }
    // The proxy is initialized only after all non-virtual authenticators are registered, and the
    // observer is attached afterwards so it hears later user-level changes.
    this.m_authenticator.initialize();
    this.m_authenticator.addAuthenticatorListener(this.m_userLevelObserver);

    // Second pass initializes the virtual definitions once the non-virtual ones and the
    // authenticator are ready; they are indexed the same way but register no authenticator.
    l_ddIterator = this.m_deviceDefinitions.iterator();
    while(l_ddIterator.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
      if(dd instanceof IVirtualDeviceDefinition)
      {
        dd.initialize(this);
        dd.addDeviceListener(this.m_ddListenerAdapter);
        this._ddByName.put(dd.getInstanceName(), dd);
        this.m_ddBySubIndex.put(new Integer(dd.getSubIndex()), dd);
      }
    }

    // An absent property leaves the download mode untouched; a value DownloadMode.parseString
    // cannot parse is only logged as SEVERE and initialization continues.
    String l_downloadMode = getProperty(PACKAGE_PROP_DOWNLOADMODE);
    if(l_downloadMode != null)
    {
      DownloadMode dm = DownloadMode.parseString(l_downloadMode);
      if(dm != null)
      {
        setDownloadMode(dm);
      }
      else
      {
        _log.log(Level.SEVERE, "{0} from Package.xml is not a valid DownloadMode.", l_downloadMode);
      }
    }

    // setInSync, setModified and setReplayActive fire only on a change and their fields start
    // false, so on a fresh object these calls raise no events; evaluateConsistent fires when all
    // definitions report consistent, because m_consistent starts false.
    setInSync(false);
    evaluateConsistent();

    setModified(false);
    setReplayActive(false);
    this.m_loadedFromOldVersion = false;
    this._performedUploadInCurrentOnlineSession = false;

    // Seven device-level conditions; the OfflineAndMappedCondition builds its own nested offline
    // and mapped conditions in addition to the entries at index 1 and 5.
    IDeviceCondition[] l_conditions = new IDeviceCondition[7];
    l_conditions[0] = new OnlineCondition();
    l_conditions[1] = new OfflineCondition();
    l_conditions[2] = new OfflineAndMappedCondition();
    l_conditions[3] = new SynchronizedCondition();
    l_conditions[4] = new ExtraPageCondition();
    l_conditions[5] = new MappedCondition();
    l_conditions[6] = new ProjectExtraPageCondition();

    this.m_deviceStateConditions = new HashMap<>();
    // Each condition subscribes before being stored under its name; the seven names are distinct,
    // so none replaces another in the map.
    for(int i = 0; i < l_conditions.length; i++)
    {
      l_conditions[i].initialize();
      this.m_deviceStateConditions.put(l_conditions[i].getName(), l_conditions[i]);
    }
    
    // Sets the read-only flags once for the starting user level, since the observer reacts only to
    // later changes; it needs initialized definitions and an initialized authenticator, so it runs
    // after both passes.
    m_userLevelObserver.fireState();
    
    afterInitialize();
  }
  

  public void terminate()
  {
    // beforeTerminate runs before the try, so an exception from it skips the whole teardown
    // including the finally block.
    beforeTerminate();
    try {
      
      // Listeners are told first, while definitions, conditions and the communicator are still in
      // place.
      m_deviceListener.fireTerminatingDevice(this);
  
      if(isOnline())
      {
        goOffline();
      }
  
      // A MappingException from clearing the channel info is swallowed so teardown continues.
      try
      {
        setChannelInfo(null);
      }
      catch(MappingException ex)
      {}
  
      // Each device-level condition unsubscribes before the map is cleared; the decorator cache is
      // cleared as well because every decorator holds these conditions.
      Iterator<?> l_iterator = this.m_deviceStateConditions.keySet().iterator();
      while(l_iterator.hasNext())
      {
        IDeviceCondition l_cond = (IDeviceCondition) this.m_deviceStateConditions.get(l_iterator.next());
        l_cond.terminate();
      }
      this.m_deviceStateConditions.clear();
  
      this.m_conditionManagerDecoratorsByDD.clear();
      
      m_refreshRelationManager.terminate();
  
      // Virtual definitions are terminated before the non-virtual ones, the reverse of the order
      // in initialize.
      Iterator<?> l_ddIterator = this.m_deviceDefinitions.iterator();
      while(l_ddIterator.hasNext())
      {
        DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
        if(dd instanceof IVirtualDeviceDefinition)
        {
          dd.removeDeviceListener(this.m_ddListenerAdapter);
          dd.terminate();
        }
      }
  
      l_ddIterator = this.m_deviceDefinitions.iterator();
      while(l_ddIterator.hasNext())
      {
        DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
        if(!(dd instanceof IVirtualDeviceDefinition))
        {
          dd.removeDeviceListener(this.m_ddListenerAdapter);
          dd.terminate();
        }
      }
      // From here on, members that dereference these fields without a null check throw
      // NullPointerException; getLabel, getAllParameters, addDeviceListener, removeDeviceListener
      // and goOffline check for null.
      this.m_ddListenerAdapter = null;
      this.m_communicator = null;
      this.m_commServerIdent = null;
  
      this.m_deviceListener = null;
      this.m_deviceDefinitions = null;
      this.m_ddBySubIndex = null;
      this.m_deviceStateConditions = null;
      this._ddByName = null;
    }
    finally {
      // Runs even if the teardown above throws: the executor is stopped, the base class
      // terminated, and the authenticator logged out and detached from the observer before both
      // references are dropped.
      m_deviceModelExecutor.shutdownNow();
      super.terminate();

      m_commListenerSupport = null;
      m_authenticator.logout();
      m_authenticator.removeAuthenticatorListener(m_userLevelObserver);
      m_userLevelObserver = null;
      m_authenticator = null;
    }
  }

  public void setQuickstart(boolean quickStart)
  {
    this.m_quickStart = quickStart;
  }

  public boolean getQuickstart()
  {
    return this.m_quickStart;
  }

  /**
   * An unknown or null instance name falls back to the first definition; with definitions "A" and
   * "B", "X" resolves to "A". An empty definition list throws IndexOutOfBoundsException.
   */
  public String getDeviceName(String instanceName)
  {
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(instanceName);
    if(dd == null)
    {
      dd = (DeviceDefinition) this.m_deviceDefinitions.get(0);
    }
    return dd.getDeviceName();
  }

  public String getInstanceName()
  {
    return getDeviceName();
  }

  public String getDeviceName()
  {
    return getName();
  }

  /**
   * Same fallback as getDeviceName, but returns "" once terminate has nulled the name map.
   */
  public String getLabel(String instanceName)
  {
    if(this._ddByName != null)
    {
      DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(instanceName);
      if(dd == null)
      {
        dd = (DeviceDefinition) this.m_deviceDefinitions.get(0);
      }
      return dd.getLabel();
    }
    return "";
  }

  /**
   * Uses the same first-definition fallback for unknown instance names.
   */
  public boolean isLabelChangeable(String instanceName)
  {
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(instanceName);
    if(dd == null)
    {
      dd = (DeviceDefinition) this.m_deviceDefinitions.get(0);
    }
    return dd.isLabelChangeable();
  }

  /*
   * Return the maximum length of the location name parameter
   * if there is any. If not -1 will be returned.
   * 
   * If the instance name is unknown, the locationName parameter
   * of the first DD will be used.
   */
  public int getLocationNameLength(String instanceName)
  {
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(instanceName);
    if(dd == null)
    {
      dd = (DeviceDefinition) this.m_deviceDefinitions.get(0);
    }
    if(dd.getParameter("LocationName") == null)
    {
      return -1;
    }
    else
    {
      try
      {
        // Any exception here, for instance a ClassCastException when the parameter's type is not a
        // StringType, gives -1 just like a missing parameter.
        StringType l_castedStringType = (StringType) dd.getParameter("LocationName").getType();
        return l_castedStringType.getMaxLength();
      }
      catch(Exception e)
      {
        return -1;
      }
    }
  }

  /**
   * Writes to the resolved definition (first one as fallback) and then fires "device.label";
   * PropertyChangeSupport sends nothing when old and new labels are equal and non-null.
   */
  public void setLabel(String instanceName, String label)
  {
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(instanceName);
    if(dd == null)
    {
      dd = (DeviceDefinition) this.m_deviceDefinitions.get(0);
    }
    String l_oldValue = dd.getLabel();
    dd.setLabel(label);
    m_propertyChange.firePropertyChange("device.label", l_oldValue, label);
  }

  public IMessageLog getMessageLog()
  {
    return this.m_sysLog;
  }

  public void setMessageLog(IMessageLog sysLog)
  {
    this.m_sysLog = sysLog;
  }

  public Ident getFirmwareDownloadIdent()
  {
    return super.getFirmwareDownloadIdent();
  }

  /**
   * Concatenates the parameters of all definitions in list order; returns an empty list instead of
   * failing once terminate has cleared the definitions.
   */
  public List<?> getAllParameters()
  {
    List<Object> l_allParameters = new ArrayList<>();
    if(this.m_deviceDefinitions != null)
    {
      Iterator<?> l_ddIterator = this.m_deviceDefinitions.iterator();
      while(l_ddIterator.hasNext())
      {
        DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
        l_allParameters.addAll(dd.getAllParameters());
      }
      return l_allParameters;
    }
    else
    {
      return l_allParameters;
    }
  }

  /**
   * Every element is cast to IParameter; index i of the result holds the core variable of
   * parameter i from getAllParameters.
   */
  public List<ICoreVariable> getAllCoreVariables()
  {
    List<?> l_parameters = getAllParameters();
    List<ICoreVariable> l_tmp = new ArrayList<>(l_parameters.size());
    for(int i=0 ; i<l_parameters.size();i++)
    {
      l_tmp.add(((IParameter)l_parameters.get(i)).getCoreVariable());
    }
    return l_tmp;
  }
  
  /**
   * Unlike getAllParameters this has no null check on the definition list, so it throws after
   * terminate.
   */
  public List<IEvent> getAllEvents()
  {
    List<IEvent> l_allParameters = new ArrayList<>();

    Iterator<?> l_ddIterator = this.m_deviceDefinitions.iterator();
    while(l_ddIterator.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) l_ddIterator.next();
      l_allParameters.addAll(dd.getAllEvents());
    }
    return l_allParameters;
  }
  
  /**
   * Result is index-aligned with getAllEvents.
   */
  public List<ICoreEvent> getAllCoreEvents()
  {
    List<IEvent> l_events = getAllEvents();
    List<ICoreEvent> l_tmp = new ArrayList<>(l_events.size());
    for(int i=0 ; i<l_events.size();i++)
    {
      l_tmp.add(l_events.get(i).getCoreEvent());
    }
    return l_tmp;
  }

  public List<?> getAllMethods()
  {
    List<Object> l_allMethods = new ArrayList<>();
        
    Iterator<IDeviceDefinition> i = this.m_deviceDefinitions.iterator();
    while(i.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) i.next();
      l_allMethods.addAll(dd.getAllMethods());
    }
    return l_allMethods;
  }

  public ICommunicator2 getCommunicator2()
  {
    return this.m_communicator;
  }

  /**
   * The &= asks every definition; an empty list yields true. Example: definitions reporting true,
   * true, false give false, and setInSync(false) fires only if the flag was true.
   */
  protected void evaluateSynchronized()
  {
    boolean l_sync = true;
    Iterator<?> l_iterator = getDeviceDefinitions().iterator();
    while(l_iterator.hasNext())
    {
      IDeviceDefinition dd = (IDeviceDefinition) l_iterator.next();
      l_sync &= dd.isInSync();
    }
    setInSync(l_sync);
  }

  /**
   * The short-circuit && stops asking definitions once one is inconsistent; an empty list yields
   * true.
   */
  protected void evaluateConsistent()
  {
    boolean l_consistent = true;
    Iterator<?> i = getDeviceDefinitions().iterator();
    while(i.hasNext())
    {
      IDeviceDefinition dd = (IDeviceDefinition) i.next();
      l_consistent = l_consistent && dd.isConsistent();
    }
    setConsistent(l_consistent);
  }

  /**
   * Same AND scheme as evaluateConsistent, over allLocalConditionsValid of each definition.
   */
  protected void evaluateAllLocalConditionsValid()
  {
    boolean l_allValid = true;
    Iterator<?> l_iterator = getDeviceDefinitions().iterator();
    while(l_iterator.hasNext())
    {
      IDeviceDefinition dd = (IDeviceDefinition) l_iterator.next();
      l_allValid = l_allValid && dd.allLocalConditionsValid();
    }
    setAllLocalConditionsValid(l_allValid);
  }

  /**
   * Same AND scheme over hasConditionsEnabled; setConditionsEnabled then pushes the result back to
   * the definitions that differ.
   */
  protected void evaluateConditionsEnabled()
  {
    boolean l_conditionsEnabled = true;
    Iterator<?> i = getDeviceDefinitions().iterator();
    while(i.hasNext())
    {
      IDeviceDefinition dd = (IDeviceDefinition) i.next();
      l_conditionsEnabled = l_conditionsEnabled && dd.hasConditionsEnabled();
    }
    setConditionsEnabled(l_conditionsEnabled);
  }

  /**
   * Cuts at the first dot: "Sub1.Speed" gives "Sub1", "Sub1.Block.Speed" also gives "Sub1"; a null
   * name or one without a dot gives null.
   */
  protected String getPrefix(String name)
  {
    if(name == null) { return null; }
    int d = name.indexOf('.');
    if(d == -1) { return null; }
    return (name.substring(0, d));
  }

  /**
   * Keeps everything after the first dot: "Sub1.Block.Speed" gives "Block.Speed", "Speed" stays
   * "Speed"; a null name throws NullPointerException.
   */
  protected String getSuffix(String name)
  {
    int d = name.indexOf('.');
    if(d == -1) { return name; }
    return (name.substring(d + 1));
  }

  protected DeviceDefinition getDDForSubIndex(int subIndex)
  {
    // Returns null when no definition has this sub-index.
    return ((DeviceDefinition) this.m_ddBySubIndex.get(new Integer(subIndex)));
  }

  /**
   * A name without a dot maps to the first definition; "Speed" resolves to it, while "Sub2.Speed"
   * resolves to the definition named "Sub2", or null if there is none.
   */
  protected DeviceDefinition getDDForName(String name)
  {
    String l_prefix = getPrefix(name);
    if(l_prefix == null)
    {
      return (DeviceDefinition) this.m_deviceDefinitions.get(0);
    }
    return ((DeviceDefinition) this._ddByName.get(l_prefix));
  }

  public List<IDeviceDefinition> getDeviceDefinitions()
  {
    // Returns the field itself, so callers see the live list.
    return this.m_deviceDefinitions;
  }

  public long getGUID()
  {
    return this.m_guid;
  }

  public List<?> getDeviceNames()
  {
    // Instance names in definition order, one per definition.
    List<Object> l_result = new ArrayList<>(this.m_deviceDefinitions.size());
    Iterator<?> i = getDeviceDefinitions().iterator();
    while(i.hasNext())
    {
      IDeviceDefinition dd = (IDeviceDefinition) i.next();
      l_result.add(dd.getInstanceName());
    }
    return l_result;
  }

  /*
   * Wrapper for the authenticator login to sync the device in case of
   * a userlevel change.
   */
  public void login(UserLevel userLevel, String password, IProgressListener progress) throws NapiException
  {
    // The old level is read before login so syncOnLevelChange can compare old and new; if login
    // throws, no sync is attempted.
    UserLevel l_oldLevel = getAuthenticator().getCurrentUserLevel();
    getAuthenticator().login(userLevel, password);
    syncOnLevelChange(l_oldLevel, userLevel, progress);
  }

  /*
   * Perform synchronization if user level has changed
   */
  private void syncOnLevelChange(UserLevel oldLevel, UserLevel newLevel, IProgressListener progress)
      throws NapiException
  {
    // if not already sync,
    // and if user level changes in a direction that leads to more access,
    // and if there is an active communication
    if(!newLevel.includes(oldLevel) && this.isOnline() && !this.isInSync())
    {
      // Any failure, runtime exceptions included, is logged, printed and replaced by a
      // NapiException with localized text that does not carry the original exception.
      try
      {
        this.uploadAllParameters(progress);
      }
      catch(Exception e)
      {
        _log.log(Level.SEVERE, "Error synchronizing on userlevel-change");
        e.printStackTrace();
        throw new NapiException(Resources.getText("SYNC_ON_USERLEVEL_CHANGE"));
      }
    }
  }

  /*
   * Logout of the current userlevel and sync for the resulting operator level.
   */
  public void logout(IProgressListener progress) throws NapiException
  {
    // The sync decision always targets OPERATOR, whatever level the authenticator ends on after
    // logout.
    UserLevel l_oldLevel = getAuthenticator().getCurrentUserLevel();
    getAuthenticator().logout();
    syncOnLevelChange(l_oldLevel, UserLevel.OPERATOR, progress);
  }

  public void goOnline() throws NapiException
  {
    // Convenience overload that passes no progress listener.
    goOnline(null);
  }

  public void goOnline(IProgressListener progress) throws NapiException
  {
    // Convenience overload that passes no sync-check callback.
    goOnline(progress, null);
  }

  public void goOnline(IProgressListener progress, final IDeviceObject.ISyncCheckCallback syncCallback) throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6089");
  }

  /*
   * goOnline implementation for DTMs.
   */
  public void goDtmOnline(UserLevel userLevel, String password, IProgressListener progress,
      IDeviceObject.ISyncCheckCallback syncCallback) throws NapiException
  {
    // Set before anything else and cleared in finally, so online-state events raised during the
    // sequence are not forwarded to listeners one by one.
    this.m_goingOnline = true;

    try
    {
      try
      {
        // isOnline already reports true while the communicator connects; an IOException resets the
        // flag and is rethrown as DisconnectedException.
        this.m_isOnline = true;
        this.m_communicator.goOnline();
      }
      catch(IOException e1)
      {
        LegacyDeviceObject._log.log(Level.WARNING, "Failed to set Communicator online.");
        this.m_isOnline = false;
        throw new DisconnectedException(e1);
      }

      try
      {
        // Compatibility is established without a progress listener; a NapiException from it or
        // from login makes the device go offline before being rethrown.
        establishCompatibility(null);
        login(userLevel, password, progress);
      }
      catch(NapiException ex)
      {
        LegacyDeviceObject._log.log(Level.SEVERE, "Error while going online, returning to Offline state.", ex);
        goOffline();
        throw ex;
      }

      // The inner try logs sync-check failures; the outer catches then decide:
      // CompatibilityException and ErrorTelegramException are rethrown with the device left
      // online, any other NapiException goes offline first, which depends on their being tested
      // before the general NapiException branch.
      try
      {
        try
        {
          doSyncCheck(progress, syncCallback);
        }
        catch(NapiException e)
        {
          LegacyDeviceObject._log.log(Level.SEVERE, "Sync Check failed:", e);
          throw e;
        }
      }
      catch(CompatibilityException ex)
      {
        LegacyDeviceObject._log.log(Level.SEVERE, "Compatibility-Problem while uploading data.", ex);
        throw ex;
      }
      catch(ErrorTelegramException e)
      {
        // don't return to offline state
        throw e;
      }
      catch(NapiException ex)
      {
        LegacyDeviceObject._log.log(Level.SEVERE, "Error while going online, returning to Offline state.", ex);
        goOffline();
        throw ex;
      }
    }
    finally
    {
      this.m_goingOnline = false;
      // One final online event is fired whether the sequence succeeded or failed; the flag it
      // carries is whether the communicator's getState() equals 0.
      this.m_commListenerSupport.fireOnlineStateChanged(this, this.m_communicator.getState() == 0);
    }
  }

  private void establishCompatibility(IProgressListener progress) throws NapiException
  {
    List<Object> l_compatibleDDs = new ArrayList<>();
    List<Object> l_perfectMatches = new ArrayList<>();

    Iterator<?> i = getDeviceDefinitions().iterator();
    // With no definitions at all the device cannot be mapped, and a MappingException is thrown
    // before any preparation.
    if(!i.hasNext())
    {
      LegacyDeviceObject._log.log(Level.SEVERE, "The physical device is incompatible with the DeviceObject");
      throw new MappingException(Resources.getText("MAPPING_NOT_COMPATIBLE"));
    }

    // Conflicts from all prepared definitions are merged into one map; switching happens only when
    // the merged map is empty, so a conflict in one definition blocks the switch of all others.
    Map<Object, Object> l_switchConflicts = new HashMap<>();
    Iterator<?> l_defaultsIterator = l_perfectMatches.iterator();
    while(l_defaultsIterator.hasNext())
    {
      IDynamicDeviceDefinition l_ddd = (IDynamicDeviceDefinition) l_defaultsIterator.next();

      l_ddd.prepareCompatibility(DefaultCompatibility.getInstance());
      Map<Object, Object> l_conflicts = l_ddd.getCompatibilityConflicts();
      l_switchConflicts.putAll(l_conflicts);
    }

    Iterator<?> l_compatiblityIterator = l_compatibleDDs.iterator();
    while(l_compatiblityIterator.hasNext())
    {
      IDynamicDeviceDefinition l_ddd = (IDynamicDeviceDefinition) l_compatiblityIterator.next();

      ICompatibilityContext l_compatibilityContext = CompatibilityManager.getCompatibilityContext(
          (DynamicDeviceDefinition) l_ddd,
          progress);
      l_ddd.prepareCompatibility(l_compatibilityContext);
      Map<Object, Object> l_conflicts = l_ddd.getCompatibilityConflicts();
      l_switchConflicts.putAll(l_conflicts);
    }

    if(l_switchConflicts.isEmpty())
    {
      boolean l_extraPageChanged = false;

      l_defaultsIterator = l_perfectMatches.iterator();
      while(l_defaultsIterator.hasNext())
      {
        IDynamicDeviceDefinition l_ddd = (IDynamicDeviceDefinition) l_defaultsIterator.next();
        if(l_ddd.isPreparedForCompatibility())
        {
          l_ddd.switchToCompatibility();
          l_extraPageChanged = true;
        }
      }

      l_compatiblityIterator = l_compatibleDDs.iterator();
      while(l_compatiblityIterator.hasNext())
      {
        IDynamicDeviceDefinition l_ddd = (IDynamicDeviceDefinition) l_compatiblityIterator.next();
        if(l_ddd.isPreparedForCompatibility())
        {
          l_ddd.switchToCompatibility();
          l_extraPageChanged = true;

          // The statistics walk every parameter, so they are built only when INFO is loggable.
          if(_log.isLoggable(Level.INFO))
          {
            switchStat(l_ddd);
          }
        }
      }

      // A single extraPageChanged event is fired after all switches, and only if at least one
      // definition switched.
      if(l_extraPageChanged)
      {
        this.m_deviceListener.fireExtraPageChanged(this);
      }
    }
    else
    {
      // The merged conflicts are reported through the message key
      // "COMPATIBILITY_CID_SWITCH_CONFLICTS_1".
      throwConflictsException("COMPATIBILITY_CID_SWITCH_CONFLICTS_1", l_switchConflicts);
    }
  }

  /**
   * Example: 120 parameters with 8 unavailable and 5 on the extra page log "8/120 parameters have
   * become unavailable." and "5 parameters have been added to the extra page."
   */
  private void switchStat(IDynamicDeviceDefinition dd)
  {
    DynamicDeviceDefinition l_ddd = (DynamicDeviceDefinition) dd;
    StringBuffer l_stat = new StringBuffer();
    l_stat.append("Switched DD (").append(l_ddd.getDeviceName()).append(", ").append(l_ddd.getInstanceName())
        .append("):\n");

    List<?> l_params = l_ddd.getAllParameters();
    int l_total = l_params.size();
    int l_extra = l_ddd.getExtraParameters().size();
    int l_unavail = 0;
    for(int i = 0; i < l_params.size(); i++)
    {
      IDeviceParameter p = (IDeviceParameter) l_params.get(i);
      if(!p.isAvailable())
      {
        l_unavail++;
      }
    }
    l_stat.append(l_unavail).append("/").append(l_total).append(" parameters have become unavailable.\n");
    l_stat.append(l_extra).append(" parameters have been added to the extra page.");

    _log.log(Level.INFO, l_stat.toString());
  }

  private void throwConflictsException(String baseMessage, Map<?, ?> conflictMap) throws CompatibilityException
  {
    // An empty conflict map returns without effect.
    if(!conflictMap.isEmpty())
    {
      StringBuffer l_messages = new StringBuffer();

      List<?> l_paramList = new ArrayList<>(conflictMap.keySet());

      class MyParamComparator
          implements Comparator<Object>
      {
        public int compare(Object arg0, Object arg1)
        {
          if(arg0 instanceof IParameter && arg1 instanceof IParameter)
          {
            IParameter l_param0 = (IParameter) arg0;
            IParameter l_param1 = (IParameter) arg1;
            return l_param0.getVarIndex() - l_param1.getVarIndex();
          }
          return 0;
        }
      }

      Collections.sort(l_paramList, new MyParamComparator());

      int l_count = 0;
      Iterator<?> l_paramIterator = conflictMap.entrySet().iterator();
      // At most MAX_CONFLICTS lines; only parameters visible at SERVICE level are printed and
      // counted, so 15 conflicts with 4 hidden give 10 lines, taken in the map's iteration order.
      while(l_paramIterator.hasNext() && l_count < MAX_CONFLICTS)
      {
        Map.Entry<?, ?> l_entry = (Map.Entry<?, ?>) l_paramIterator.next();
        // Keys must be CoreVariable and values String, otherwise the casts throw
        // ClassCastException.
        IParameter l_param = ((CoreVariable) l_entry.getKey()).getParameter();

        if(UserLevel.SERVICE.includes(l_param.getVisibilityUserLevel()))
        {
          if(l_messages.length() > 0)
          {
            l_messages.append('\n');
          }

          String l_msg = (String) l_entry.getValue();

          l_messages.append(l_param.getName());
          l_messages.append(": ");
          l_messages.append(l_msg);

          l_count++;
        }

      }

      String l_conflicts = l_messages.toString();

      // The raw conflict list is logged as SEVERE, the final localized message as WARNING, and
      // that message becomes the exception text.
      _log.log(Level.SEVERE, "Compatibility conflicts occurred:\n{0}", l_conflicts);

      String l_msg = Resources.getMessage(baseMessage, l_conflicts);

      _log.log(Level.WARNING, l_msg);

      throw new CompatibilityException(l_msg);
    }
  }

  public void goOffline()
  {
    // Without a communicator this does nothing.
    if(getCommunicator2() != null)
    {
      getCommunicator2().goOffline();
    }
  }

  public boolean isOnline()
  {
    return this.m_isOnline;
  }

  @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "UG_SYNC_SET_UNSYNC_GET")
  public ChannelInfo getChannelInfo()
  {
    // Null without a communicator; MappedCondition relies on that to read as unmapped.
    if(getCommunicator2() != null)
    {
      return getCommunicator2().getChannelInfo();
    }
    else
    {
      return null;
    }
  }

  public synchronized void setChannelInfo(ChannelInfo channelInfo) throws MappingException
  {
    throw new UnsupportedOperationException();
  }


  public boolean checkCompatibility() throws NapiException
  {
    return true;
  }

  public void addCommunicatorListener(ICommunicatorListener listener)
  {
    // Listeners are stored in DeviceCommunicatorListenerAdapter and receive events with this
    // device as source.
    this.m_commListenerSupport.addCommunicatorListener(listener);
  }

  public void removeCommunicatorListener(ICommunicatorListener listener)
  {
    this.m_commListenerSupport.removeCommunicatorListener(listener);
  }

  public boolean isConsistent()
  {
    return this.m_consistent;
  }

  /**
   * The device listener is told first, then "device.consistent"; the old value is the negation of
   * the new one because only real changes reach this point.
   */
  protected void setConsistent(boolean consistent)
  {
    if(this.m_consistent != consistent)
    {
      this.m_consistent = consistent;
      this.m_deviceListener.fireConsistentStateChanged(this, this.m_consistent);
      m_propertyChange.firePropertyChange("device.consistent", !this.m_consistent, this.m_consistent);
    }
  }

  public boolean isModified()
  {
    return this.m_modified;
  }

  /**
   * Clearing the flag propagates to every definition; setting it true leaves the definitions
   * untouched, since a definition's own modification reaches the device through
   * MyDeviceListenerAdapter.
   */
  public void setModified(boolean modified)
  {
    if(this.m_modified != modified)
    {
      this.m_modified = modified;
      this.m_deviceListener.fireModifiedStateChanged(this, this.m_modified);
      m_propertyChange.firePropertyChange("device.modified", !this.m_modified, modified);
      if(!modified)
      {
        Iterator<IDeviceDefinition> l_iterator = this.m_deviceDefinitions.iterator();
        while(l_iterator.hasNext())
        {
          DeviceDefinition dd = (DeviceDefinition) l_iterator.next();
          dd.setModified(modified);
        }
      }
    }
  }

  public boolean isInSync()
  {
    return this.m_sync;
  }

  /**
   * Fires syncStateChanged and "device.sync" only on a real change, which in turn drives
   * SynchronizedCondition.
   */
  protected void setInSync(boolean syncState)
  {
    if(this.m_sync != syncState)
    {
      this.m_sync = syncState;
      this.m_deviceListener.fireSyncStateChanged(this, this.m_sync);
      m_propertyChange.firePropertyChange("device.sync", !this.m_sync, syncState);
    }
  }

  /** @deprecated */
  public SyncState getSyncState()
  {
    // Maps the boolean sync flag onto the two SyncState values.
    if(isInSync())
    {
      return SyncState.IN_SYNC;
    }
    else
    {
      return SyncState.OUT_OF_SYNC;
    }
  }

  public boolean allLocalConditionsValid()
  {
    return this.m_allLocalConditionsValid;
  }

  /**
   * Fires only on a change and emits no property event, unlike the other flags.
   */
  protected void setAllLocalConditionsValid(boolean allLocalConditionsValid)
  {
    if(this.m_allLocalConditionsValid != allLocalConditionsValid)
    {
      this.m_allLocalConditionsValid = allLocalConditionsValid;
      this.m_deviceListener.fireAllLocalConditionsValidChanged(this, this.m_allLocalConditionsValid);
    }
  }

  public boolean hasConditionsEnabled()
  {
    return this._conditionsEnabled;
  }

  protected void setConditionsEnabled(boolean conditionsEnabled)
  {
    // The field is assigned before the loop, so a definition that reports the change back through
    // MyDeviceListenerAdapter finds the values equal and triggers no re-evaluation; only
    // definitions whose flag differs are updated.
    if(this._conditionsEnabled != conditionsEnabled)
    {
      this._conditionsEnabled = conditionsEnabled;

      Iterator<?> i = getDeviceDefinitions().iterator();
      while(i.hasNext())
      {
        DeviceDefinition dd = (DeviceDefinition) i.next();
        if(dd.hasConditionsEnabled() != conditionsEnabled)
        {
          dd.setConditionsEnabled(conditionsEnabled);
        }
      }

      this.m_deviceListener.fireConditionsEnabledStateChanged(this, this._conditionsEnabled);
    }
  }

  /**
   * Cache of decorators keyed by the resolved definition, filled lazily by getConditionManager and
   * cleared in terminate.
   */
  Map<Object, Object>                   m_conditionManagerDecoratorsByDD = new HashMap<Object, Object>();

  public static final String SERVICENAME_STARTUPCHECK      = "StartupCheck";
  /**
   * The decorator combines the definition's own condition manager with all device-level
   * conditions, so names such as "CurrentlyOnline" are found through the manager of any
   * definition; it is built once per definition and then reused.
   */
  public IConditionManager getConditionManager(String prefix)
  {
    DeviceDefinition l_ddForPrefix = getDDForName(prefix);
    IConditionManager l_conditionManager = (IConditionManager) this.m_conditionManagerDecoratorsByDD.get(l_ddForPrefix);
    if(l_conditionManager == null)
    {
      IConditionManager l_internalConditionManager = l_ddForPrefix.getConditionManager();
      Collection<?> l_deviceConditions = this.m_deviceStateConditions.values();
      l_conditionManager = new ConditionManagerDecorator(
          l_internalConditionManager,
          l_deviceConditions);
      this.m_conditionManagerDecoratorsByDD.put(l_ddForPrefix, l_conditionManager);
    }
    return l_conditionManager;
  }

  public IDeviceParameter getParameter(String name)
  {
    // Example "Sub1.Reset.MethodArg": the name is cut at the last dot to "Sub1.Reset", resolved
    // with getMethod, and that method's argument register from RegisterManager is returned;
    // ".MethodResult" returns the result register the same way.
    if(name.endsWith(".MethodArg"))
    {
      String l_methName = name.substring(0, name.lastIndexOf('.'));
      IMethod l_method = (IMethod) getMethod(l_methName);
      return RegisterManager.getMethodContext(l_method).getArgsRegister();
    }
    if(name.endsWith(".MethodResult"))
    {
      String l_methName = name.substring(0, name.lastIndexOf('.'));
      IMethod l_method = (IMethod) getMethod(l_methName);
      return RegisterManager.getMethodContext(l_method).getResultRegister();
    }

    // Other names resolve through the prefix and suffix; an unknown prefix gives null instead of
    // throwing.
    DeviceDefinition l_dd = getDDForName(name);
    if(l_dd != null)
    {
      return l_dd.getParameter(getSuffix(name));
    }
    else
    {
      return null;
    }
  }

  public IDeviceEvent getEvent(String name)
  {
    // An unknown prefix leaves dd null and the call throws NullPointerException; getMethod and
    // getBlock behave the same way.
    DeviceDefinition dd = getDDForName(name);
    return dd.getEvent(getSuffix(name));
  }

  public IDeviceMethod getMethod(String name)
  {
    DeviceDefinition dd = getDDForName(name);
    return dd.getMethod(getSuffix(name));
  }

  public ICondition getCondition(String name)
  {
    // The full name is looked up in the decorator obtained for the name's prefix.
    return getConditionManager(getPrefix(name)).getConditionByName(name);
  }

  public ICIDBlock getBlock(String name)
  {
    DeviceDefinition dd = getDDForName(name);
    return dd.getBlock(getSuffix(name));
  }

  public boolean wasLoadedFromOldVersion()
  {
    return this.m_loadedFromOldVersion;
  }

  public void setWasLoadedFromOldVersion(boolean loadedFromOldVersion)
  {
    this.m_loadedFromOldVersion = loadedFromOldVersion;
  }

  public boolean wasOnlineWhileSaving()
  {
    return m_wasOnlineWhileSaving;
  }
  
  public void setWasOnlineWhileSaving(boolean wasOnline)
  {
    m_wasOnlineWhileSaving = wasOnline;
  }

  /** @deprecated use the other callMethod() */
  final public Object callMethod(IDeviceMethod method, Object args, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException
  {
    // The credential arguments are ignored and the call goes to the two-argument overload.
    return this.callMethod(method, args);
  }
  /** @deprecated use the other callMethod() */
  synchronized public Object callMethod(IDeviceMethod method, Object args) throws NapiException, TypeCheckException
  {
    // Synchronized on the device, so two-argument calls through this object run one at a time; the
    // single-argument overload is not synchronized.
    return method.call(args);
  }
  
  public Object callMethod(IDeviceMethod method) throws NapiException, TypeCheckException
  {
    return method.call();
  }

  /** @deprecated use the other callMethod() */
  public Object callMethod(IDeviceMethod method, UserLevel userLevel, String password, boolean storePW) throws NapiException, TypeCheckException
  {
    // The credential arguments are ignored.
    return this.callMethod(method);
  }
  
  public IMethodContext getMethodContext(IDeviceMethod method)
  {
    // Same RegisterManager context that getParameter uses for ".MethodArg" and ".MethodResult"
    // names.
    return RegisterManager.getMethodContext((IMethod) method);
  }

  public void uploadAllParameters(IProgressListener progress) throws NapiException
  {    
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  /*
   * Upload a list of parameters from the physical
   * device to the DeviceObject
   */
  public void uploadParameterList(List<?> parameters, IProgressListener progress) throws NapiException
  {
    // Each ITransferable is turned into its core variable, in an unmodifiable list, before
    // uploading.
    uploadVariableList((List) transferableList2variableList(parameters), progress);
  }

  public void uploadVariableList(List<ICoreVariable> variables, IProgressListener progress) throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  public void uploadParameter(IParameter parameter)
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  public void doSyncCheck(IProgressListener progress) throws NapiException
  {
    doSyncCheck(progress, null);
  }

  public void doSyncCheck(final IProgressListener progress, final IDeviceObject.ISyncCheckCallback syncCallback) throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  public void downloadSingleParameter(IParameter parameter) throws NapiException
  {
    // Routed through the deprecated overload with no progress listener, DEFAULT level and no
    // password, which drops the credentials again.
    downloadParameterList(Collections.singletonList(parameter), null, UserLevel.DEFAULT, null, false);
  }

  /** @deprecated use downloadWritableParameters(progress) instead */
  final public int downloadWritableParameters(IProgressListener progress, UserLevel userLevel, String password,
      boolean storePW) throws NapiException
  {
    return this.downloadWritableParameters(progress);
  }

  public int downloadWritableParameters(IProgressListener progress) throws NapiException
  {
    // Requires the online state; otherwise a DisconnectedException is thrown before anything is
    // collected.
    if(!isOnline()) { throw new DisconnectedException(); }

    List<Object> l_paramList = new ArrayList<>();

    Iterator<?> i = this.m_deviceDefinitions.iterator();
    while(i.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) i.next();
      // The current user level is read per definition, so each definition contributes the
      // parameters writable at that level.
      UserLevel l_userLevel = getAuthenticator().getCurrentUserLevel();
      List<?> l_ddParams = dd.getWritableParametersForUserlevel(l_userLevel);
      if(l_ddParams != null && !l_ddParams.isEmpty())
      {
        l_paramList.addAll(l_ddParams);
      }
    }

    // Example: definitions returning 3 and an empty list download 3 parameters and the method
    // returns 3; if an upload already ran in this online session the device is then marked in
    // sync, otherwise a sync check runs.
    downloadParameterList(l_paramList, progress);

    if(this._performedUploadInCurrentOnlineSession)
    {
      setInSync(true);
    }
    else
    {
      doSyncCheck(progress);
    }

    return l_paramList.size();
  }

  /** @deprecated use downloadModifiedParameters(progress) instead */
  final public int downloadModifiedParameters(IProgressListener progress, UserLevel userLevel, String password,
      boolean storePW) throws NapiException
  {
    return this.downloadModifiedParameters(progress);
  }

  public int downloadModifiedParameters(IProgressListener progress) throws NapiException
  {
    // Collects parameters not in sync for the current user level; there is no online check here,
    // and an earlier upload in this session only skips the sync check without marking the device
    // in sync.
    List<Object> l_paramList = new ArrayList<>();
    Iterator<?> i = this.m_deviceDefinitions.iterator();
    while(i.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) i.next();
      UserLevel l_userLevel = getAuthenticator().getCurrentUserLevel();
      List<?> l_ddParams = dd.getNotSyncParametersForUserLevel(l_userLevel);
      if(l_ddParams != null && !l_ddParams.isEmpty())
      {
        l_paramList.addAll(l_ddParams);
      }
    }
    downloadParameterList(l_paramList, progress);

    if(!this._performedUploadInCurrentOnlineSession)
    {
      doSyncCheck(progress);
    }

    return l_paramList.size();
  }

  /** @deprecated use the other downloadParameterList() */
  public void downloadParameterList(List<?> parameters, IProgressListener progress, UserLevel userLevel,
      String password, boolean storePW) throws NapiException
  {
    // The credential arguments are ignored.
    this.downloadParameterList(parameters, progress);
  }
  
  public void downloadParameterList(List<?> parameters, IProgressListener progress) throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  private static List<?> transferableList2variableList(List<?> transferables)
  {
    // Every element must be an ITransferable; the result is unmodifiable.
    List<Object> l_variables = new ArrayList<>(transferables.size());
    Iterator<?> it = transferables.iterator();
    while(it.hasNext())
    {
      l_variables.add(((ITransferable) it.next()).getCoreVariable());
    }
    return Collections.unmodifiableList(l_variables);
  }



  /**
   * Per sub-index keeps the level that includes the others seen so far: a later level replaces the
   * stored one when it includes it. Example: on sub-index 0, L1 then L2 with L2.includes(L1) gives
   * {0: L2}; if L2 does not include L1, L1 stays, so the first wins when neither includes the
   * other.
   */
  protected HashMap<?, ?> determineUnlockLevels(List<?> parameters)
  {
    HashMap<Object, Object> l_unlocks = new HashMap<>();
    Iterator<?> i = parameters.iterator();
    while(i.hasNext())
    {
      IParameter l_param = (IParameter) i.next();
      Integer l_subIndexKey = new Integer(l_param.getSubIndex());
      UserLevel l_level = l_param.getUserLevel();
      UserLevel l_oldLevel = (UserLevel) l_unlocks.get(l_subIndexKey);
      if(l_oldLevel == null || l_level.includes(l_oldLevel))
      {
        l_unlocks.put(l_subIndexKey, l_level);
      }
    }
    return l_unlocks;
  }

  /**
   * Receives the events of every definition and folds them into the device-level flags and events.
   */
  protected class MyDeviceListenerAdapter
      extends DeviceListenerAdapter
  {
    public void terminatingDevice(Object src)
    {
    }

    public void modifiedStateChanged(Object src, boolean isModified)
    {
      // Only a modification propagates upward; a definition becoming unmodified does not clear the
      // device flag.
      if(isModified)
      {
        setModified(true);
      }
    }

    public void syncStateChanged(Object src, boolean isSync)
    {
      // Example: device in sync and one definition reports false, so the values differ,
      // evaluateSynchronized ANDs all definitions to false and setInSync(false) fires; a
      // definition reporting true while the device is out of sync turns the device true only if
      // all definitions are.
      if(isSync != isInSync())
      {
        evaluateSynchronized();
      }
    }

    public void consistentStateChanged(Object src, boolean isConsistent)
    {
      if(isConsistent != isConsistent())
      {
        evaluateConsistent();
      }
    }

    public void conditionsEnabledStateChanged(Object src, boolean conditionsEnabled)
    {
      if(conditionsEnabled != _conditionsEnabled)
      {
        evaluateConditionsEnabled();
      }
    }

    public void allLocalConditionsValidChanged(Object src, boolean allLocalConditionsValid)
    {
      if(allLocalConditionsValid != allLocalConditionsValid())
      {
        evaluateAllLocalConditionsValid();
      }
    }

    /**
     * Definition extra-page events are not forwarded; the device fires its own extraPageChanged in
     * establishCompatibility.
     */
    public void extraPageChanged(Object src)
    {
    }

    public void projectExtraPageChanged(Object src)
    {
      // Forwarded with the device as source, which drives ProjectExtraPageCondition.
      m_deviceListener.fireProjectExtraPageChanged(LegacyDeviceObject.this);
    }

    public void replayActiveStateChanged(Object src, boolean replayActive)
    {
    }

    @Override
    public void labelChanged(Object src, String newLabel, String instanceName)
    {
      // Forwarded with the device as source and the definition's instance name.
      m_deviceListener.fireLabelChanged(LegacyDeviceObject.this, newLabel, instanceName);
    }
  }

  /**
   * Keeps each parameter's read-only flag in line with the current user level.
   */
  private class UserLevelObserver
      implements IAuthenticatorListener
  {
    void fireState()
    {
      Iterator<?> it = getAllParameters().iterator();
      while(it.hasNext())
      {
        IParameter l_parameter = (IParameter) it.next();

        UserLevel l_parameterUserLevel = l_parameter.getUserLevel();
        UserLevel l_currentUserLevel = getAuthenticator().getCurrentUserLevel();

        // A parameter whose level compares above the current level is read-only; an equal or lower
        // level, or a null parameter level, leaves it writable. The current level is read again
        // for each parameter.
        boolean l_readOnly = l_parameterUserLevel != null
            && l_parameterUserLevel.compareTo(l_currentUserLevel) > 0;

        ((CoreVariable) l_parameter.getCoreVariable()).setReadOnly(l_readOnly);
      }
    }

    public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel)
    {
      fireState();
    }

    public void hasExclusiveAccessChanged(boolean hasExclusiveAccess)
    {
    }
  }

  public void addDeviceListener(IDeviceListener listener)
  {
    if(m_deviceListener != null)
    {
      this.m_deviceListener.addDeviceListener(listener);
    }
  }

  public void removeDeviceListener(IDeviceListener listener)
  {
    if(m_deviceListener != null)
    {
      this.m_deviceListener.removeDeviceListener(listener);
    }
  }
  
  protected class DeviceCommunicatorListenerAdapter 
      extends CommunicatorListenerSupport 
      implements ICommunicatorListener2 {

    /**
     * On going offline every parameter is marked out of sync, and any transition resets the
     * per-session upload flag.
     */
    public void onlineStateChanged(Object src, boolean isOnline)
    {
      if(!isOnline)
      {
        Iterator<?> i = getAllParameters().iterator();
        while(i.hasNext())
        {
          IParameter p = (IParameter) i.next();
          p.setInSync(false);
        }
      }
  
      _performedUploadInCurrentOnlineSession = false;
  
      // Held back during goDtmOnline, which fires one event itself at the end.
      if(!m_goingOnline)
      {
        fireOnlineStateChanged(LegacyDeviceObject.this, isOnline);
      }
      // The property event and the modified flag are set on every transition, even during
      // goDtmOnline.
      m_propertyChange.firePropertyChange("device.online", !isOnline, isOnline);
      setModified(true);
    }
  
    public void channelInfoChanged(Object src, ChannelInfo channelInfo)
    {
      fireChannelInfoChanged(LegacyDeviceObject.this, channelInfo);
      // The old value is passed as null, so PropertyChangeSupport always fires this event.
      m_propertyChange.firePropertyChange("device.mapping", null, channelInfo);
      setModified(true);
    }
  
    public void goingOffline(Object src)
    {
      fireGoingOffline(LegacyDeviceObject.this);
    }
  
    public void connectionLost(Object src)
    {
      fireConnectionLost(LegacyDeviceObject.this, null);
    }
  
    public boolean continueGoingOffline(Object src, NapiException reason)
    {
      // The listeners' answer decides whether going offline continues.
      return fireContinueGoingOffline(LegacyDeviceObject.this, reason);
    }
  
    public void connectionLost(Object src, NapiException reason)
    {
      fireConnectionLost(LegacyDeviceObject.this, reason);
    }
  }


  public DownloadMode getDownloadMode()
  {
    throw new UnsupportedOperationException();
  }

  public void setDownloadMode(DownloadMode downloadMode)
  {
    throw new UnsupportedOperationException();
  }

  public List<?> getExtraParameters()
  {
    List<Object> l_extraParams = new ArrayList<>();
    Iterator<?> i = this.m_deviceDefinitions.iterator();
    while(i.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) i.next();
      List<?> l_ddExtras = dd.getExtraParameters();
      if(l_ddExtras != null)
      {
        l_extraParams.addAll(l_ddExtras);
      }
    }
    return l_extraParams;
  }

  public List<?> getProjectExtraParameters()
  {
    List<Object> l_extraParams = new ArrayList<>();
    Iterator<?> i = this.m_deviceDefinitions.iterator();
    while(i.hasNext())
    {
      DeviceDefinition dd = (DeviceDefinition) i.next();
      List<?> l_ddExtras = dd.getProjectExtraParameters();
      if(l_ddExtras != null)
      {
        l_extraParams.addAll(l_ddExtras);
      }
    }
    return l_extraParams;
  }

  public List<?> getExtraParameters(String subDevicePrefix)
  {
    List<IParameter> r = new ArrayList<>(0);
    // A null prefix with exactly one definition returns that definition's list; a known prefix
    // returns that definition's list; otherwise the empty list stays. HashMap accepts the null key
    // lookup and normally finds nothing.
    if(subDevicePrefix == null && this.m_deviceDefinitions.size() == 1)
    {
      r = ((DeviceDefinition) this.m_deviceDefinitions.get(0)).getExtraParameters();
    }
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(subDevicePrefix);
    if(dd != null)
    {
      r = dd.getExtraParameters();
    }
    return r;
  }

  public List<?> getProjectExtraParameters(String subDevicePrefix)
  {
    List<IParameter> r = new ArrayList<>(0);
    // Same resolution as getExtraParameters(String), for project extra parameters.
    if(subDevicePrefix == null && this.m_deviceDefinitions.size() == 1)
    {
      r = ((DeviceDefinition) this.m_deviceDefinitions.get(0)).getProjectExtraParameters();
    }
    DeviceDefinition dd = (DeviceDefinition) this._ddByName.get(subDevicePrefix);
    if(dd != null)
    {
      r = dd.getProjectExtraParameters();
    }
    return r;
  }

  /** @deprecated */
  public int getCSLoad()
  {
    return getCommunicator2().getLoad();
  }

  public boolean isReplayActive()
  {
    return this.m_replayActive;
  }

  public void setReplayActive(boolean replayActive)
  {
    // Turning replay off clears the replay flag on every parameter; turning it on while online
    // goes offline first; the event is fired only while the listener support exists.
    if(replayActive != this.m_replayActive)
    {
      this.m_replayActive = replayActive;
      if(!replayActive)
      {
        Iterator<?> i = getAllParameters().iterator();
        while(i.hasNext())
        {
          IParameter p = (IParameter) i.next();
          p.setReplayActive(false);
        }
      }
      else if(isOnline())
      {
        goOffline();
      }
      if(this.m_deviceListener != null)
      {
        this.m_deviceListener.fireReplayActiveStateChanged(this, replayActive);
      }
    }
  }

  public void yield(UserLevel userLevel) throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  public void reclaim() throws NapiException
  {
    throw new UnsupportedOperationException("SOPASET-6844");
  }

  public void setUID(UID uid)
  {
    m_uid = uid;
  }
  
  public UID getUID()
  {
    return m_uid;
  }
  
  public Ident getCommServerIdent()
  {
    return m_commServerIdent;
  }
  @SuppressWarnings("unchecked")
  @Override
  public Collection<?> getAllConditions()
  {
    // Concatenates only the definitions' conditions; the device-level conditions in
    // m_deviceStateConditions are not part of the result.
    ArrayList<Object> r = new ArrayList();
    for (Iterator<?> it = m_deviceDefinitions.iterator(); it.hasNext();)
    {
      r.addAll(((DeviceDefinition)it.next()).getAllConditions());
    }
    return r;
  }

  /**
   * Events fired by this class use the names "device.label", "device.consistent",
   * "device.modified", "device.sync", "device.online" and "device.mapping".
   */
  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_propertyChange.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    m_propertyChange.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_propertyChange.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    m_propertyChange.removePropertyChangeListener(propertyName, listener);
  }
}
