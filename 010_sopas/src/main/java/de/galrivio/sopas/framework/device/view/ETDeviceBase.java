/*
 * Wraps one managed device as a set of observable JavaFX properties (UID, ident, driver ident,
 * type, version, user level, core device, scan result, hub address, remote path, connection key,
 * settings) plus a DeviceModelStateMachine. Getters read the properties directly, while every
 * setter hands its write to FXUtil.runLaterAndWait instead of setting the property itself. The
 * inner StateMachineImpl routes four lifecycle callbacks (up, new created, existing created,
 * zombie) to abstract hooks of the subclass and all others to the model context from getContext().
 * Some values depend on others: setIdent also fills type, version and the first driver ident, and
 * updateConnectionKey reads settings, hub address and remote path.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.core.DeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.IModelContextBase;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.tasks.devicetasks.DeviceTaskFactoryBase;
import de.galrivio.sopas.etlogic.tasks.devicetasks.IDeviceTaskFactory;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyLongProperty;
import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;

/**
 * ETDeviceBase is the base-class of all devices managed by the ET. It adds some functionality to
 * the Selectable-class:
 * - holds a reference to the device model context
 * - holds the device model state machine
 * - holds a reference to the CoreDevice object (optional)
 * - holds the selected settings for the device
 *
 * @see ICoreDevice
 */
public abstract class ETDeviceBase extends Selectable implements IETDeviceBase
{

    /**
     * Used only by the constructor's state listener, which logs each transition at FINE level.
     */
    private static final Logger LOG = Logger.getLogger(ETDeviceBase.class.getName());

    /**
     * Wrapper fields keep write access inside this class hierarchy; the typed property accessors
     * hand out these objects for observers to bind to.
     */
    private final ReadOnlyLongWrapper m_uidProperty;
    private final ReadOnlyObjectWrapper<Ident> m_identProperty;
    private final ReadOnlyObjectWrapper<Ident> m_driverIdentProperty;
    private final ReadOnlyStringWrapper m_typeProperty;
    private final ReadOnlyStringWrapper m_versionProperty;
    private final ReadOnlyObjectWrapper<DAUserLevel> m_userLevelProperty;
    private final ReadOnlyObjectWrapper<ICoreDevice> m_coreDeviceProperty;
    /**
     * Scan result, connection key and settings are plain ObjectProperty fields rather than
     * read-only wrappers; scanResultProperty returns this writable property as it is.
     */
    private final ObjectProperty<IScannedDevice> m_scanResultProperty;
    private final ReadOnlyObjectWrapper<List<Integer>> m_hubAddressProperty;
    private final ReadOnlyObjectWrapper<List<RemotePath>> m_remotePathProperty;
    private final ObjectProperty<ConnectionKey> m_connectionKeyProperty;
    private final ObjectProperty<Settings> m_settingsProperty;

    /**
     * Created once in the constructor and never replaced, so listeners added to its currentState
     * property stay valid for the whole device lifetime.
     */
    private final DeviceModelStateMachine m_stateMachine;

    /**
     * Not set by the constructor; setOperationFactory dereferences it, so setTaskFactory has to be
     * called first.
     */
    private DeviceTaskFactoryBase m_taskFactory;
    private IOperationFactory m_operationFactory;

    /**
     * Constructor for devices.
     * Initializes the properties and the state machine.
     *
     * @param uid unique ET device identification number
     */
    protected ETDeviceBase(long uid)
    {
        // The initial 0 is replaced a few lines below by the uid argument.
        m_uidProperty = new ReadOnlyLongWrapper(0);
        m_identProperty = new ReadOnlyObjectWrapper<>(null);
        m_driverIdentProperty = new ReadOnlyObjectWrapper<>(null);
        m_typeProperty = new ReadOnlyStringWrapper(null);
        m_versionProperty = new ReadOnlyStringWrapper(null);
        m_userLevelProperty = new ReadOnlyObjectWrapper<>(null);
        m_coreDeviceProperty = new ReadOnlyObjectWrapper<>(null);
        m_scanResultProperty = new SimpleObjectProperty<>(null);
        m_hubAddressProperty = new ReadOnlyObjectWrapper<>(null);
        m_remotePathProperty = new ReadOnlyObjectWrapper<>(null);
        // No initial value is passed, so the key starts as null until updateConnectionKey runs.
        m_connectionKeyProperty = new SimpleObjectProperty<>();
        m_settingsProperty = new SimpleObjectProperty<>(null);

        // The UID is written directly here, not through setUID, so construction does not go
        // through FXUtil.runLaterAndWait.
        m_uidProperty.set(uid);

        // The constructor neither starts the machine nor triggers a transition; that is left to
        // the creating code. Because the callbacks call getContext(), a subclass must have its
        // context ready before any transition is triggered.
        m_stateMachine = new StateMachineImpl();
        // Logs every transition with the label from Selectable, e.g. "State change [X]: A -> B".
        m_stateMachine.currentState().addListener((prop, oldState, newState) -> {
            LOG.fine("State change [" + getLabel() + "]: " + oldState + " -> " + newState);
        });
    }

    /**
     * Returns the model context of this device.
     *
     * @return the model context
     */
    public abstract IModelContextBase getContext();

    /**
     * These four hooks are reached only through StateMachineImpl when the matching state callback
     * fires.
     */
    protected abstract void onUp();

    protected abstract void onNewCreated();

    protected abstract void onExistingCreated();

    protected abstract void onZombie();

    @Override
    public final ReadOnlyObjectProperty<ModelState> modelStateProperty()
    {
        return m_stateMachine.currentState();
    }

    @Override
    public final ModelState getModelState()
    {
        return m_stateMachine.getCurrentState();
    }

    /**
     * Return the device model state machine.
     *
     * @return model state machine
     */
    protected final DeviceModelStateMachine getStateMachine()
    {
        return m_stateMachine;
    }

    @Override
    public ReadOnlyLongProperty uidProperty()
    {
        return m_uidProperty;
    }

    @Override
    public Long getUID()
    {
        return m_uidProperty.get();
    }

    protected void setUID(Long deviceId)
    {
        // The boxed Long is passed as it is to setValue; getUID boxes the primitive value again on
        // read.
        FXUtil.runLaterAndWait(() -> m_uidProperty.setValue(deviceId));
    }

    @Override
    public ReadOnlyObjectProperty<Ident> identProperty()
    {
        return m_identProperty;
    }

    @Override
    public Ident getIdent()
    {
        return m_identProperty.get();
    }

    /**
     * ident must not be null, because its name and version are read right after the first write.
     * Type and version are each written in a separate runLaterAndWait call, after the ident.
     */
    protected void setIdent(Ident ident)
    {
        FXUtil.runLaterAndWait(() -> m_identProperty.setValue(ident));
        setType(ident.getName());
        setVersion(ident.getVersion());

        // set driver ident if not yet set
        if(getDriverIdent()==null){
            setDriverIdent(ident);
        }
    }

    @Override
    public ReadOnlyObjectProperty<Ident> driverIdentProperty()
    {
        return m_driverIdentProperty;
    }

    @Override
    public Ident getDriverIdent()
    {
        return m_driverIdentProperty.get();
    }

    protected void setDriverIdent(Ident ident)
    {
        FXUtil.runLaterAndWait(() -> m_driverIdentProperty.setValue(ident));
    }

    @Override
    public ReadOnlyStringProperty typeProperty()
    {
        // Returns the read-only view, so callers can observe but not change the type.
        return m_typeProperty.getReadOnlyProperty();
    }

    /**
     * Gives subclasses the writable wrapper, for example to bind it, without going through
     * setType.
     */
    protected ReadOnlyStringWrapper getTypeWrapper()
    {
        return m_typeProperty;
    }

    @Override
    public String getType()
    {
        return m_typeProperty.get();
    }

    protected void setType(String deviceType)
    {
        FXUtil.runLaterAndWait(() -> m_typeProperty.setValue(deviceType));
    }

    @Override
    public ReadOnlyStringProperty versionProperty()
    {
        return m_versionProperty.getReadOnlyProperty();
    }

    protected ReadOnlyStringWrapper getVersionWrapper()
    {
        return m_versionProperty;
    }

    @Override
    public String getVersion()
    {
        return m_versionProperty.get();
    }

    protected void setVersion(String deviceVersion)
    {
        FXUtil.runLaterAndWait(() -> m_versionProperty.setValue(deviceVersion));
    }

    @Override
    public ReadOnlyObjectProperty<DAUserLevel> userLevelProperty()
    {
        return m_userLevelProperty.getReadOnlyProperty();
    }

    @Override
    public DAUserLevel getUserLevel()
    {
        return m_userLevelProperty.get();
    }

    protected void setUserLevel(DAUserLevel userLevel)
    {
        FXUtil.runLaterAndWait(() -> m_userLevelProperty.setValue(userLevel));
    }

    @Override
    public ReadOnlyObjectProperty<ICoreDevice> coreDeviceProperty()
    {
        // Read-only view; the value changes only through setCoreDevice.
        return m_coreDeviceProperty.getReadOnlyProperty();
    }

    @Override
    public ICoreDevice getCoreDevice()
    {
        return m_coreDeviceProperty.get();
    }

    @Override
    public ObjectProperty<IScannedDevice> scanResultProperty()
    {
        return m_scanResultProperty;
    }

    @Override
    public void setScanResult(IScannedDevice scanResult)
    {
        FXUtil.runLaterAndWait(() -> m_scanResultProperty.setValue(scanResult));
    }

    @Override
    public IScannedDevice getScanResult()
    {
        return m_scanResultProperty.get();
    }

    @Override
    public ReadOnlyObjectProperty<List<Integer>> hubAddressProperty()
    {
        return m_hubAddressProperty.getReadOnlyProperty();
    }

    @Override
    public List<Integer> getHubAddress()
    {
        // An unset hub address reads as an empty list, never null, so ConnectionKey and other
        // callers can iterate it without a null check.
        if (m_hubAddressProperty.get() == null)
        {
            return Collections.emptyList();
        }

        return m_hubAddressProperty.get();
    }

    @Override
    public List<RemotePath> getRemotePath()
    {
        // Same rule as getHubAddress: an unset remote path reads as an empty list.
        if (m_remotePathProperty.get() == null)
        {
            return Collections.emptyList();
        }

        return m_remotePathProperty.get();
    }

    protected void setHubAddress(List<Integer> hubAddress)
    {
        FXUtil.runLaterAndWait(() -> m_hubAddressProperty.setValue(hubAddress));
    }

    protected void setRemotePath(List<RemotePath> remotePath)
    {
        FXUtil.runLaterAndWait(() -> m_remotePathProperty.setValue(remotePath));
    }

    @Override
    public ReadOnlyObjectProperty<ConnectionKey> connectionKeyProperty()
    {
        return m_connectionKeyProperty;
    }

    @Override
    public ConnectionKey getConnectionKey()
    {
        return m_connectionKeyProperty.get();
    }

    /**
     * Not called by any setter in this class, so the key goes out of date until a subclass calls
     * this after changing settings, hub address or remote path.
     */
    protected void updateConnectionKey()
    {
        Settings l_settings = getSettings();
        // With no settings the key becomes null. Otherwise it is built from the current settings,
        // the hub address and the remote path, where unset lists come in as empty lists. The value
        // is computed on the calling thread before the write is handed off, which is why it is
        // held in a final local.
        final ConnectionKey l_connectionKey = l_settings != null ?
                new ConnectionKey(l_settings, getHubAddress(), getRemotePath()) :
                null;
        FXUtil.runLaterAndWait(() -> m_connectionKeyProperty.setValue(l_connectionKey));
    }

    @Override
    public ReadOnlyObjectProperty<Settings> settingsProperty()
    {
        return m_settingsProperty;
    }

    /**
     * Writable access for subclasses; setSettings itself is abstract and left to each device type.
     */
    protected ObjectProperty<Settings> getSettingsWrapper()
    {
        return m_settingsProperty;
    }

    @Override
    public Settings getSettings()
    {
        return m_settingsProperty.get();
    }

    @Override
    public IDeviceTaskFactory getTaskFactory()
    {
        return m_taskFactory;
    }

    /**
     * Only stores the factory; an operation factory set earlier is not passed on to it.
     */
    public void setTaskFactory(DeviceTaskFactoryBase factory)
    {
        this.m_taskFactory = factory;
    }

    @Override
    public IOperationFactory getOperationFactory()
    {
        return m_operationFactory;
    }

    @Override
    public void setOperationFactory(IOperationFactory operationFactory)
    {
        // The field is stored before the forward, so getOperationFactory already returns the new
        // value even if the task factory is null and the next line throws.
        this.m_operationFactory = operationFactory;
        this.m_taskFactory.setOperationFactory(this.m_operationFactory);
    }

    protected abstract void setSettings(Settings settings);

    /**
     * Called only from setCoreDevice, which decides when each of these two hooks runs.
     */
    protected abstract void initialize(ICoreDevice device) throws DeviceModelBindings.DeviceModelBindingException;

    protected abstract void terminate(ICoreDevice device);

    /**
     * Sets the core device that describes the remote hardware that will be handled by this ETDevice. If this instance
     * of ETDevice already contains a core device instance then the existing core device is replaced by the new one. If
     * the parameter is null then only the old core is cleared but not replaced.
     *
     * @param device the core device
     * @throws DeviceModelBindings.DeviceModelBindingException
     */
    void setCoreDevice(ICoreDevice device) throws DeviceModelBindings.DeviceModelBindingException
    {
        // There are four cases: a new device with none stored is initialized; a new device with
        // one stored terminates the old and initializes the new; null with one stored only
        // terminates; null with none stored calls no hook. In each case the property is written
        // afterwards.
        if ((device != null) && (getCoreDevice() == null))
        {
            // Setting a core device but there is none.
            initialize(device);
        } else if ((device != null) && (getCoreDevice() != null))
        {
            // Setting a new core device but there is an old one.
            terminate(getCoreDevice());
            // Termination comes first, so the old device is released before the new one is
            // initialized. If initialize throws, the property is not written and keeps the old
            // reference.
            initialize(device);
        } else if ((device == null) && (getCoreDevice() != null))
        {
            // Removing the current core device
            terminate(getCoreDevice());
        }

        // Written only after the hooks return, so observers see the new core device only once
        // initialize has completed.
        FXUtil.runLaterAndWait(() -> m_coreDeviceProperty.setValue(device));
    }

    /**
     * Bridges state callbacks to this device. getContext() is looked up again on every callback
     * rather than cached.
     */
    private class StateMachineImpl extends DeviceModelStateMachine
    {

        @Override
        protected void onUp()
        {
            ETDeviceBase.this.onUp();
        }

        @Override
        protected void onNewCreated()
        {
            ETDeviceBase.this.onNewCreated();
        }

        @Override
        protected void onExistingCreated()
        {
            ETDeviceBase.this.onExistingCreated();
        }

        @Override
        protected void onRunning()
        {
            // This callback and the ones after it up to onDestroy forward directly to the model
            // context's method of the same name.
            ETDeviceBase.this.getContext().onRunning();
        }

        @Override
        protected void onConfigure()
        {
            ETDeviceBase.this.getContext().onConfigure();
        }

        @Override
        protected void onSetCommunication()
        {
            ETDeviceBase.this.getContext().onSetCommunication();
        }

        @Override
        protected void onRemoveCommunication()
        {
            ETDeviceBase.this.getContext().onRemoveCommunication();
        }

        @Override
        protected void onGoingOnline()
        {
            ETDeviceBase.this.getContext().onGoingOnline();
        }

        @Override
        protected void onGoingOnlineFailed()
        {
            ETDeviceBase.this.getContext().onGoingOnlineFailed();
        }

        @Override
        protected void onOnline()
        {
            ETDeviceBase.this.getContext().onOnline();
        }

        @Override
        protected void onGoingOffline()
        {
            ETDeviceBase.this.getContext().onGoingOffline();
        }

        @Override
        protected void onOffline()
        {
            ETDeviceBase.this.getContext().onOffline();
        }

        @Override
        protected void onCheckConnection()
        {
            ETDeviceBase.this.getContext().onCheckConnection();
        }

        @Override
        protected void onCheckConnectionSucceeded()
        {
            ETDeviceBase.this.getContext().onCheckConnectionSucceeded();
        }

        @Override
        protected void onCheckConnectionFailed()
        {
            ETDeviceBase.this.getContext().onCheckConnectionFailed();
        }

        @Override
        protected void onDestroy()
        {
            ETDeviceBase.this.getContext().onDestroy();
        }

        @Override
        protected void onZombie()
        {
            // Like onUp and the two created callbacks, zombie goes to the subclass hook, not to
            // the context.
            ETDeviceBase.this.onZombie();
        }
    }
}
