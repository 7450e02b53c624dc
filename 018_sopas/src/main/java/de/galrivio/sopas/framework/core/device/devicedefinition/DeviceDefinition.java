/*
 * Abstract base for a device definition (DD) that is bound to one device object and supplies the
 * behaviour all DDs share: looking up parameters, events, methods and blocks in a CID structure
 * built by the subclass, tracking the DD-wide in-sync and modified flags, handling conditions and
 * making authenticated method calls. initialize must run before most other calls. It creates the
 * listener support, builds the CID, attaches a listener and a value-update verifier to every
 * available parameter, installs the method calling strategy, and then creates the condition
 * manager and the authenticator. Variable events go through the inner adapters into the condition
 * manager and the DD flags, and flag changes reach device listeners through the listener support.
 * terminate reverses these steps and drops the CID, so getCID throws afterwards.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.framework.core.device.RegisterManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.automation.LocationNameAdapter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDEntity;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.CIDStructure;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.DeviceMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IStrategyMethodCalling;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICallable;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Condition;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ConditionManager;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.IConditionManagerListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.IParameterResolver;
import de.galrivio.sopas.framework.core.device.model.ICoreMethod;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.model.IValueUpdateVerifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DD is identified by an instance name, and a subIndex.<br>
 * <br>
 * The class itself contains general methods, for all DD's, in order to avoid
 * replicating functionality into every single DD.
 */
public abstract class DeviceDefinition implements IDeviceDefinition
{

    private static final Logger LOG = Logger.getLogger(DeviceDefinition.class.getName());


    /**
     * VariableListener implementation
     */
    private class DDVariableListenerAdapter extends DAVariableListener
    {

        /**
         * Passes every value change of a watched variable to the condition manager and does
         * nothing when the DD has none. The cast holds because the listener is only registered on
         * core variables in registerParameterListeners.
         */
        @Override
		public void valueChanged(IDAVariable source, IDANode value)
        {
            if (getConditionManager() != null)
            {
                getConditionManager().variableChanged((ICoreVariable) source);
            }
        }


        @Override
		public void modifiedChanged(IDAVariable source, boolean isModified)
        {
            // Only a change to modified is passed up. A parameter that becomes unmodified never
            // clears the DD flag; that happens only through setModified(false), which also resets
            // every parameter.
            if (isModified)
            {
                setModified(true);
            }
        }


        @Override
		public void synchronChanged(IDAVariable source, boolean isSynchron)
        {
            // Acts only when the parameter's state differs from the DD state. One parameter going
            // out of sync puts the whole DD out of sync at once. A parameter coming back into sync
            // only may restore sync, so the dirty flag is set and all sync-relevant parameters are
            // rescanned. For example, if the DD is out of sync and parameter A reports true while
            // B is still false, the DD stays out of sync.
            if (isSynchron != isInSync())
            {
                if (isSynchron)
                {
                    m_syncIsDirty = true;
                    evaluateSynchronized();
                }
                else
                {
                    setInSync(false);
                }
            }
        }
    }

    /**
     * Installed on each parameter's core variable and consulted before a new value is applied; it
     * can change the device download mode and the variable's sync flag.
     */
    private class UpdateVerifier implements IValueUpdateVerifier
    {


        @Override
		public void beforeValueUpdate(ICoreVariable src, IDANode newValue) throws NapiException, TypeCheckException
        {
            boolean l_newConfigValid;
            // Without a condition manager, every new value counts as valid.
            l_newConfigValid = (getConditionManager() == null) ? true : getConditionManager().validateVariableChanged(src, newValue);
            // When the device is offline, the verifier changes nothing.
            boolean l_deviceIsOnline = getDevice().isOnline();
            if (l_deviceIsOnline)
            {
                boolean l_downloadModeIsImmediate = getDevice().getDownloadMode().equals(DownloadMode.IMMEDIATE);
                // When online, an invalid configuration or any download mode other than IMMEDIATE
                // switches the device to ON_DEMAND and marks the variable as not synchronous.
                // Example: online, IMMEDIATE and valid leaves everything as it is; online,
                // IMMEDIATE and invalid switches to ON_DEMAND.
                if (!l_newConfigValid || !l_deviceIsOnline || !l_downloadModeIsImmediate)
                {
                    // set download mode to ON_DEMAND
                    getDevice().setDownloadMode(DownloadMode.ON_DEMAND);
                    src.setSynchron(false);
                }
            }
        }

    }

    /**
     * The Adapter for the ConditionManagerListeners we add to the
     * ConditionManager.
     * 
     */
    private class ConditionManagerAdapter implements IConditionManagerListener
    {
        @Override
		public void consistentStateChanged(boolean isConsistent)
        {
            // Ignores the argument and re-reads isConsistent(), so listeners receive the value the
            // DD itself reports.
            m_listenerSupport.fireConsistentStateChanged(DeviceDefinition.this, isConsistent());
        }


        @Override
		public void allLocalConditionsValidChanged(boolean localConditionViolated)
        {
            // As above, the argument is ignored and allLocalConditionsValid() is queried for the
            // value that is fired.
            m_listenerSupport.fireAllLocalConditionsValidChanged(DeviceDefinition.this, allLocalConditionsValid());
        }


        public void enabledStateChanged(boolean enabled)
        {
            // Reports hasConditionsEnabled() rather than the passed flag.
            m_listenerSupport.fireConditionsEnabledStateChanged(DeviceDefinition.this, hasConditionsEnabled());
        }


        /**
         * Validity changes of single conditions are not forwarded to device listeners.
         */
        public void validityChanged(Collection<String> relatedConditions)
        {
        }

    }

    /**
     * MethodCallingStrategy implementation. <br>
     * Resolves the method context from the actual DeviceObject.
     */


    class DDMethodCallingStrategy implements IStrategyMethodCalling
    {

        /**
         * Calling a method through this strategy always throws an unsupported-operation exception,
         * and so does terminating one.
         */
        public IDANode callMethod(ICoreMethod method, IDANode args) throws NapiException, TypeCheckException
        {
            throw new javax.help.UnsupportedOperationException("SOPASET-6844");
        }


        public void terminateMethod(ICoreMethod method) throws NapiException
        {
            throw new javax.help.UnsupportedOperationException("SOPASET-6844");
        }


        /**
         * Looks up the device's method with the same full name and asks RegisterManager for that
         * method's context, so the context comes from the method registered on the device object.
         */
        public IMethodContext getContext(IMethod method)
        {
            IMethod l_method = (IMethod) getDevice().getMethod(method.getFullName());
            return RegisterManager.getMethodContext(l_method);
        }
    }

    /**
     * Cache of the parameters that were available when getAllParameters first ran; it is cleared
     * and set to null in terminate.
     */
    protected List<IParameter> m_availableParameters;

    private String m_deviceName;

    private String m_label;

    private LegacyDeviceObject m_device;

    private final String m_instanceName;

    private final int m_subIndex;

    /**
     * DD-wide sync flag; it is changed only through setInSync, so that listeners are notified.
     */
    private boolean m_synchronized;

    private boolean m_modified;

    private Authenticator m_authenticator;

    /**
     * Created in initialize or initAlternate, so the state setters and listener methods need one
     * of these to have run first.
     */
    protected DeviceListenerSupport m_listenerSupport;

    private CIDStructure m_cid;

    private ConditionManager m_conditionManager;

    protected DDVariableListenerAdapter m_variableListenerAdapter;
    protected IValueUpdateVerifier m_valueUpdateVerifier;


    protected DDMethodCallingStrategy m_methodCallingStrategy;

    /**
     * While true, sync re-evaluation is postponed and only the dirty flag is recorded.
     */
    private boolean m_isAdjusting;

    /** The isSyncDirty flag is set when the isSync state of a parameter changes */
    private boolean m_syncIsDirty;

    /**
     * Starts as an immutable empty list and is replaced by a mutable copy in
     * setProjectExtraParameters.
     */
    private List<IParameter> m_projectExtraParameters = Collections.emptyList();

    /**
     * While this adapter is active, the label cannot be set through setLabel.
     */
    private final LocationNameAdapter m_locationNameAdapter;

    private ConditionManagerAdapter m_conditionManagerAdapter;
    
    protected LocationNameAdapter getLocationNameAdapter()
    {
        return m_locationNameAdapter;
    }

    /**
     * Subclass hook called during initialization; returning null is allowed and only logs a
     * warning.
     */
    protected abstract Authenticator getDefaultAuthenticator();


    /**
     * Returns the authenticator stored during initialization instead of calling the factory again.
     */
    public Authenticator getDefaultAuthenticator0()
    {
        return m_authenticator;
    }

    /**
     * Subclass hook; it is called on every initialize or initAlternate, so each call builds a
     * fresh CID.
     */
    protected abstract CIDStructure createCIDStructure();


    /**
     * Default factory for the condition manager; overrides may return null, which the rest of the
     * class tolerates.
     */
    protected ConditionManager createConditionManager()
    {
        return ConditionManager.createConditionManager(getDevice(), getInstanceName());
    }


    /**
     * Sets only identity, the strategy and the location adapter; everything that depends on a
     * device waits for initialize.
     */
    public DeviceDefinition(final String deviceName, final String instanceName, final int subIndex)
    {
        m_deviceName = deviceName;
        m_instanceName = instanceName;
        m_subIndex = subIndex;
        m_methodCallingStrategy = new DeviceDefinition.DDMethodCallingStrategy();
        m_locationNameAdapter = new LocationNameAdapter();
    }


    /**
     * The order matters: the CID must exist before registerParameterListeners and
     * setMethodCallingStrategy read its parameters and methods. The condition manager is created
     * afterwards, and its resolver calls back into getParameter. The authenticator comes last
     * because it needs the device communicator and the SetPassword method index from the CID.
     */
    public void initialize(final LegacyDeviceObject device)
    {
        m_listenerSupport = new DeviceListenerSupport();
        m_device = device;
        m_cid = createCIDStructure();
        getCID().initialize(device);
        m_synchronized = false;
        m_isAdjusting = false;
        m_locationNameAdapter.initialize(this);
        registerParameterListeners();
        setMethodCallingStrategy(m_methodCallingStrategy);
        
        m_conditionManager = createConditionManager();
        if (m_conditionManager != null)
        {
            m_conditionManagerAdapter = new ConditionManagerAdapter();
            m_conditionManager.addConditionManagerListener(m_conditionManagerAdapter);
            m_conditionManager.initialize(getDevice(), new IParameterResolver()
            {
                public IDeviceParameter resolveParameter(String parameterName)
                {
                    // Resolves condition parameter names against this DD's CID, so conditions see
                    // the same parameter objects the DD watches.
                    return getParameter(parameterName);
                }
            });
        }
        else
        {
            LOG.log(Level.WARNING, "The DD {0} has no ConditionManager !", getInstanceName());
        }

        m_authenticator = getDefaultAuthenticator();
        if (m_authenticator != null)
        {
            m_authenticator.initialize(getSubIndex(), getDDId());
            m_authenticator.setCommunicator(getDevice().getCommunicator2());
            // If the CID defines a SetPassword method, its index is passed to the authenticator;
            // otherwise no index is set.
            IMethod l_setPasswordMethod = (IMethod) getMethod("SetPassword");
            if (l_setPasswordMethod != null)
            {
                m_authenticator.setSetPasswordMethodIndex(l_setPasswordMethod.getMethodIdentifier().getIndex());
            }
        }
        else
        {
            LOG.log(Level.WARNING, "The DD {0} has no Authenticator !", getInstanceName());
        }
        
    }

    protected String getDDId()
    {
        // Builds the id from the device UID and the instance name joined by a dot; with instance
        // name "Main" it is the UID followed by ".Main".
        return getDevice().getUID().toString() + "." + getInstanceName();
    }


    /**
     * Initialize the alternate DeviceDefinition without installing listeners.
     */
    public void initAlternate(final LegacyDeviceObject device)
    {
        // Repeats the first steps of initialize but attaches no parameter listeners, installs no
        // calling strategy and creates no condition manager, so condition queries return their
        // defaults unless a manager was set earlier.
        m_listenerSupport = new DeviceListenerSupport();
        m_device = device;
        m_cid = createCIDStructure();
        getCID().initialize(device);
        m_synchronized = false;
        m_isAdjusting = false;
        m_locationNameAdapter.initialize(this);
        
        m_authenticator = getDefaultAuthenticator();
        if (m_authenticator != null)
        {
            m_authenticator.initialize(getSubIndex(), getDDId());
            m_authenticator.setCommunicator(getDevice().getCommunicator2());
            IMethod l_setPasswordMethod = (IMethod) getMethod("SetPassword");
            if (l_setPasswordMethod != null)
            {
                m_authenticator.setSetPasswordMethodIndex(l_setPasswordMethod.getMethodIdentifier().getIndex());
            }
        }
        else
        {
            LOG.log(Level.WARNING, "The DD {0} has no Authenticator !", getInstanceName());
        }
    }


    protected void setMethodCallingStrategy(final IStrategyMethodCalling strategy)
    {
        // Sets the strategy on every method of the CID; terminate passes null to detach it. Each
        // ICallable is cast to IMethod.
        List<ICallable> l_methods = getAllMethods();
        Iterator<ICallable> l_paramIterator = l_methods.iterator();
        while (l_paramIterator.hasNext())
        {
            IMethod m = (IMethod) l_paramIterator.next();
            m.setStrategy(strategy);
        }
    }


    private void registerParameterListeners()
    {
        // A single adapter and a single verifier are shared by all parameters. Because
        // getAllParameters caches its result here, only parameters available at this moment get
        // them.
        m_variableListenerAdapter = new DDVariableListenerAdapter();
        m_valueUpdateVerifier = new UpdateVerifier();

        List<IParameter> l_parameters = getAllParameters();
        Iterator<IParameter> l_paramIterator = l_parameters.iterator();
        while (l_paramIterator.hasNext())
        {
            IParameter p = l_paramIterator.next();
            p.getCoreVariable().addVariableListener(m_variableListenerAdapter);
            p.getCoreVariable().setValueUpdateVerifier(m_valueUpdateVerifier);
        }

    }


    private void unregisterParameterListeners()
    {
        // Walks the same cached parameter list as the registration, so it has to run before
        // terminate clears that cache.
        List<IParameter> l_parameters = getAllParameters();
        Iterator<IParameter> l_paramIterator = l_parameters.iterator();
        while (l_paramIterator.hasNext())
        {
            IParameter p = l_paramIterator.next();
            p.getCoreVariable().removeVariableListener(m_variableListenerAdapter);
            p.getCoreVariable().setValueUpdateVerifier(null);
        }
        m_variableListenerAdapter = null;
        m_valueUpdateVerifier = null;
    }


    /**
     * Notifies a DD that it will not be used anymore.<br>
     * A DD can then de-initialize stuff, that it should have allocated
     * itself, and the DD should call terminate on all of its members, to
     * free up any resources, that might still be used by the DD.
     */
    public void terminate()
    {
        // In terminate, listeners are removed before the parameter cache is cleared, and the
        // strategy is removed before the CID is terminated, because both steps read from those
        // structures.
        m_locationNameAdapter.terminate();
        unregisterParameterListeners();
        m_availableParameters.clear();
        m_availableParameters = null;
        if (m_conditionManager != null)
        {
            m_conditionManager.removeConditionManagerListener(m_conditionManagerAdapter);
            m_conditionManagerAdapter = null;
            m_conditionManager.terminate();
            m_conditionManager = null;
        }
        m_authenticator = null;
        // Must come before getCID().terminate() and m_cid = null, because setMethodCallingStrategy
        // reads the method list from the CID.
        setMethodCallingStrategy(null);
        getCID().terminate();
        m_cid = null;
        m_methodCallingStrategy = null;
    }


    public String getInstanceName()
    {
        return m_instanceName;
    }


    public String getDeviceName()
    {
        return m_deviceName;
    }

    /**
     * the device specific subIndex.
     */
    public int getSubIndex()
    {
        return m_subIndex;
    }


    public ConditionManager getConditionManager()
    {
        return m_conditionManager;
    }


    public IDeviceAuthenticator getAuthenticator()
    {
     return getAuthenticator0();
    }
    
    public IAuthenticator getAuthenticator0()
    {
        return m_authenticator;
    }


    public CIDStructure getCID()
    {
        // Before initialize or after terminate, getCID logs a severe message and throws
        // ApplicationException instead of returning null.
        if (m_cid == null)
        {
            LOG.log(Level.SEVERE, "CID of DD {0} ({1}) is null !", new Object[] { getInstanceName(), new Integer(getSubIndex()) });
            throw new ApplicationException();
        }
        return m_cid;
    }


    public ICommunicator2 getCommunicator()
    {
        // Returns null while no device is attached.
        if (getDevice() == null)
        {
            return null;
        }
        return getDevice().getCommunicator2();
    }


    public IDeviceParameter getParameter(final String name)
    {
        return getCID().getParameterByName(name);
    }


    public IDeviceEvent getEvent(final String name)
    {
        return getCID().getEventByName(name);
    }


    public IDeviceMethod getMethod(final String name)
    {
        return getCID().getMethodByName(name);
    }


    public ICIDBlock getBlock(final String name)
    {
        ICIDBlock l_result = null;
        // Returns null when no block has the name, and also when the entity found is not an
        // ICIDBlock.
        CIDEntity l_cidEntity = getCID().getBlockByName(name);
        if (l_cidEntity instanceof ICIDBlock)
        {
            l_result = (ICIDBlock) l_cidEntity;
        }
        
        return l_result;
    }


    public ICondition getCondition(String name)
    {
        // Without a condition manager, every lookup returns null.
        if (m_conditionManager == null)
        {
            return null;
        }
        else
        {
            // Accepts names qualified with the instance name: for instance "Main", "Main.Limit"
            // becomes "Limit", and an unqualified "Limit" passes unchanged.
            String l_prefix = getInstanceName() + ".";
            if (name.startsWith(l_prefix))
            {
                name = name.substring(l_prefix.length());
            }
            return m_conditionManager.getCondition(name);
        }
    }


    public List<IParameter> getAllParameters()
    {
        // Built only on the first call: CID parameters come first, then extra parameters, and only
        // those reporting isAvailable() are kept. Later calls return the same list without
        // re-checking availability.
        if (m_availableParameters == null)
        {
            m_availableParameters = new ArrayList<IParameter>();
            List<IParameter> l_allParameters = new ArrayList<IParameter>(0);
            l_allParameters.addAll(getCID().getParameters());
            l_allParameters.addAll(getCID().getExtraParameters());
            Iterator<IParameter> l_iterator = l_allParameters.iterator();
            while (l_iterator.hasNext())
            {
                IParameter l_param = l_iterator.next();
                if (l_param.isAvailable())
                {
                    m_availableParameters.add(l_param);
                }
            }
        }
        return m_availableParameters;
    }
    
    public List<IEvent> getAllEvents()
    {
        return getCID().getEvents();
    }


    public List<ICallable> getAllMethods()
    {
        return getCID().getMethods();
    }


    @SuppressWarnings("unchecked")
	public List<ICIDBlock> getAllBlocks()
    {
        // Keeps only the entries that are ICIDBlock and returns them as an unmodifiable copy.
        List<ICIDBlock> l_result = new ArrayList<ICIDBlock>();
        for (Object l_cidEntity : getCID().getBlocks())
        {
            if (l_cidEntity instanceof ICIDBlock)
            {
                l_result.add((ICIDBlock) l_cidEntity);
            }
        }
        return Collections.unmodifiableList(l_result);
    }


    public List<IParameter> getNotSyncParametersForUserLevel(final UserLevel userLevel)
    {
        List<IParameter> l_notSyncParameters = new ArrayList<IParameter>();
        Iterator<IParameter> l_iterator = getAllParameters().iterator();
        while (l_iterator.hasNext())
        {
            IParameter l_param = l_iterator.next();
            // A parameter is listed only when it is sync-relevant, currently out of sync and its
            // user level is included in the given level.
            if (l_param.isSyncRelevant() 
                    && !l_param.isInSync() 
                    && userLevel.includes(l_param.getUserLevel()))
            {
                l_notSyncParameters.add(l_param);
            }
        }
        return l_notSyncParameters;
    }


    public List<IParameter> getWritableParametersForUserlevel(final UserLevel userLevel)
    {
        List<IParameter> l_writableParameters = new ArrayList<IParameter>();
        Iterator<IParameter> l_iterator = getAllParameters().iterator();
        while (l_iterator.hasNext())
        {
            IParameter l_param = l_iterator.next();
            // Lists the writable parameters whose user level is included in the given level.
            if (userLevel.includes(l_param.getUserLevel()) 
                    && l_param.isWritable()) 
            {
                l_writableParameters.add(l_param);
            }
        }
        return l_writableParameters;
    }


    public boolean isConsistent()
    {
        // Without a condition manager, the DD always counts as consistent.
        if (m_conditionManager == null)
        {
            return true;
        }
        return m_conditionManager.isConfigValid();
    }


    public boolean isInSync()
    {
        return m_synchronized;
    }


    public void setInSync(final boolean syncState)
    {
        // Fires only on a real change, so repeated calls with the same state stay silent.
        if (m_synchronized != syncState)
        {
            m_synchronized = syncState;

            m_listenerSupport.fireSyncStateChanged(this, m_synchronized);

        }
    }


    public boolean isModified()
    {
        return m_modified;
    }


    public void setModified(final boolean modified)
    {
        // Nothing happens when the flag already has the requested value. Setting true leaves the
        // parameters untouched; only clearing walks them.
        if (m_modified != modified)
        {
            if (!modified)
            {
                /* Must be set for each parameter, because else those parameters
                 * which have not been edited cannot recognize, that the DD has been
                 * modified.
                 */
                Iterator<IParameter> l_paramIterator = getAllParameters().iterator();
                while (l_paramIterator.hasNext())
                {
                    IParameter p = l_paramIterator.next();
                    p.setModified(false);
                }
            }
            m_modified = modified;

            m_listenerSupport.fireModifiedStateChanged(this, m_modified);
        }
    }


    public boolean hasConditionsEnabled()
    {
        // The defaults without a condition manager: conditions count as disabled, enabling is
        // ignored and all local conditions count as valid.
        if (m_conditionManager != null)
        {
            return m_conditionManager.isEnabled();
        }
        return false;
    }


    public void setConditionsEnabled(boolean b)
    {
        if (m_conditionManager != null)
        {
            m_conditionManager.setEnabled(b);
        }
    }


    public boolean allLocalConditionsValid()
    {
        if (m_conditionManager != null)
        {
            return m_conditionManager.allLocalConditionsValid();
        }

        return true;
    }


    public List<?> getPublishedTransferables(final List<?> transferables)
    {

        // Delegates to the CID field directly rather than through getCID.
        return m_cid.getPublishedTransferables(transferables);
    }


    /**
     * @param method the method to call.
     * @param args the arguments.
     */
    public Object callMethod(final IDeviceMethod method, final Object args) throws NapiException, TypeCheckException
    {
        // Casts to DeviceMethod to read the required user level. It unlocks to that level, and the
        // finally block re-locks with the returned cookie even when the call throws.
        DeviceMethod m = (DeviceMethod) method;

        int l_lock = unlock(m.getUserLevel());
        try
        {
            return method.call(args);
        }
        finally
        {
            lock(l_lock);
        }
    }


    
    public int unlock(final UserLevel userLevel, final String password, final boolean storePW, final UserLevel minUserLevel) throws NapiException
    {
        // The user level, password and store flag are not used here; only minUserLevel is passed
        // on to the single-argument unlock.
        return unlock(minUserLevel);
    }

    /**
     * Without an authenticator nothing is unlocked and 0 is returned, as the Authenticator does.
     */
    public int unlock(final UserLevel minUserLevel) throws NapiException
    {
        if (getAuthenticator0() != null)
        {
            // The returned cookie must be given back to lock to restore the previous state.
            return getAuthenticator0().unlock(minUserLevel);
        }
        return 0;
    }
    
    public void lock(final int cookie) throws NapiException
    {
        // Without an authenticator the cookie is ignored, which matches the 0 returned by unlock.
        if (getAuthenticator0() != null)
        {
            getAuthenticator0().lock(cookie);
        }
    }

    public synchronized void addDeviceListener(final IDeviceListener listener)
    {
        // Synchronized on this DD, so adding and removing listeners do not overlap.
        m_listenerSupport.addDeviceListener(listener);
    }


    public synchronized void removeDeviceListener(final IDeviceListener listener)
    {
        m_listenerSupport.removeDeviceListener(listener);
    }


    public List<IParameter> getExtraParameters()
    {
        return m_cid.getExtraParameters();
    }


    public IDeviceParameter getExtraParameter(final String name)
    {
        return m_cid.getExtraParameter(name);
    }


    public List<IParameter> getProjectExtraParameters()
    {
        return Collections.unmodifiableList(m_projectExtraParameters);
    }


    public void setProjectExtraParameters(final List<IParameter> parameters)
    {
        // Copies the list so later changes by the caller do not affect the DD. The change event
        // fires on every call, even when the content is the same.
        m_projectExtraParameters = new ArrayList<IParameter>(parameters);
        m_listenerSupport.fireProjectExtraPageChanged(this);
    }


    public String getLabel()
    {
        return m_label;
    }


    public void setLabel(final String label)
    {
        // While the location name adapter is active, the request is only logged as severe; no
        // exception is thrown and the label is kept.
        if (isLabelChangeable())
        {
            setLabelInternal(label, true);
        }
        else
        {
            LOG.log(Level.SEVERE, "Trying to change devicelabel while it is synchronized with LocationName");
        }
    }


    public void setLabelInternal(final String label, final boolean updateModifiedFlag)
    {
        // Compares in a null-safe way: null to null and "A" to "A" change nothing, while "A" to
        // null, null to "A" and "A" to "B" all update the label and fire the event.
        if ((label != null && !label.equals(m_label)) 
                || (m_label != null && !m_label.equals(label)))
        {
            m_label = label;
            // With updateModifiedFlag false, the label changes and listeners are told without the
            // DD becoming modified.
            if (updateModifiedFlag)
            {
                setModified(true);
            }
            m_listenerSupport.fireLabelChanged(this, label, getInstanceName());
        }
    }


    public boolean isLabelChangeable()
    {
        return !m_locationNameAdapter.isActive();
    }


    public LegacyDeviceObject getDevice()
    {
        return m_device;
    }

    public boolean isAdjusting()
    {
        return m_isAdjusting;
    }


    public void setAdjusting(final boolean adjusting)
    {
        // Leaving the adjusting state runs evaluateSynchronized. Entering it marks sync as dirty,
        // so the check at the end always runs even if no parameter reported a change while
        // adjusting.
        if (m_isAdjusting != adjusting)
        {
            m_isAdjusting = adjusting;
            if (!adjusting)
            {
                evaluateSynchronized();
            }
            else
            {
                m_syncIsDirty = true;
            }
        }
    }


    protected void evaluateSynchronized()
    {
        // Runs only when not adjusting and something marked sync as dirty. It walks the cached
        // parameters and stops at the first sync-relevant one that is out of sync; parameters that
        // are not sync-relevant are skipped. If there are none, the DD counts as in sync. The
        // dirty flag is then cleared.
        if (!m_isAdjusting && m_syncIsDirty)
        {
            boolean l_sync = true;
            Iterator<IParameter> l_iterator = getAllParameters().iterator();
            while (l_iterator.hasNext() && l_sync)
            {
                IParameter l_param = l_iterator.next();
                if (l_param.isSyncRelevant())
                {
                    l_sync &= l_param.isInSync();
                }
            }
            setInSync(l_sync);
            m_syncIsDirty = false;
        }
    }


    public Collection<Condition> getAllConditions()
    {
        // Returns a new mutable list, which is empty when there is no condition manager.
        ArrayList<Condition> l_ret = new ArrayList<Condition>();
        if (m_conditionManager != null)
        {
            l_ret.addAll(m_conditionManager.getAllConditions());
        }
        return l_ret;
    }
}
