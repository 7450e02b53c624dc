/*
 * Represents one slot of a system device: it builds a sub-device from the slot's description,
 * publishes the slot's state as JavaFX properties, and reacts to lifecycle callbacks driven by a
 * device-model state machine. The callbacks depend on state left by earlier ones: creation fills
 * m_coreDevice, onRunning builds the slot device context from it, and onConfigure and onDestroy
 * use that context. Communication settings are stored by setCommunicationSettings and applied by
 * onSetCommunication, which also flips the assigned flag and recomputes the connection key. Every
 * device method call goes through a wrapper that requires both the slot and the parent to be
 * online, and reports start and end to the model on the parent's executor.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.model.IMethodCaller;
import de.galrivio.sopas.framework.device.model.MethodCaller;
import de.galrivio.sopas.framework.device.model.SystemSubdeviceFactory;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.model.api.ISCLCommunicatorListener;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.ETSystem;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.provider.DescriptionCache;
import de.galrivio.sopas.idefix.binding.api.DFXDeviceContextFactory;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;
import de.galrivio.sopas.idefix.model.api.DFXSystemModel;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.systems.DFXSlotDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;

/**
 * Signals: <li>{@link de.galrivio.sopas.etlogic.signals.Signal#CONFIGURE}</li> <li>
 * {@link de.galrivio.sopas.etlogic.signals.Signal#SET_COMMUNICATION}</li><li>
 * {@link de.galrivio.sopas.etlogic.signals.Signal#REMOVE_COMMUNICATION}</li><li>
 * {@link de.galrivio.sopas.etlogic.signals.Signal#GOING_ONLINE} / FAIL</li><li>
 * {@link de.galrivio.sopas.etlogic.signals.Signal#GOING_OFFLINE}</li><li>
 * {@link de.galrivio.sopas.etlogic.signals.Signal#CHECK_CONNECTION} / FAIL /
 * SUCCEEDED</li>
 */
public class ETSlotModelContext extends ModelContextBase implements
        IETSystemSlot {

    /**
     * Logs failures of the model's start and end callbacks around method calls.
     */
    private static final Logger LOG = Logger.getLogger(ETSlotModelContext.class
            .getName());

    /**
     * Source of the slot id, type and version patterns, the mandatory and controller flags, and
     * the CID snippet the sub-device is built from.
     */
    private final SlotDefType m_slotDescription;

    /**
     * Empty until onUp copies the slot id into it, so getId returns null before then.
     */
    private final ReadOnlyStringWrapper m_idProperty;

    /**
     * Holds the matcher deciding which device type and version fit this slot; onUp installs a
     * default one, and setMatcher replaces it.
     */
    private final ObjectProperty<DFXSlotDeviceMatcher> m_slotDeviceMatcherProperty;

    private final StringProperty m_labelProperty;

    /**
     * Only exposed through selectedProperty; nothing in this class reads or writes it.
     */
    private final BooleanProperty m_selected = new SimpleBooleanProperty(false);

    /**
     * Null until onRunning obtains the slot device context; getSlotDeviceContext reads from here.
     */
    private final ReadOnlyObjectWrapper<IDFXDeviceContext> m_deviceContextProperty;

    /**
     * True from onSetCommunication until onRemoveCommunication; it is only written on the FX
     * thread.
     */
    private final ReadOnlyBooleanWrapper m_assignedProperty;

    /**
     * Follows the sub-device's synchron state, updated on the FX thread by the device listener
     * installed in onRunning.
     */
    private final ReadOnlyBooleanWrapper m_synchronProperty;

    private final ReadOnlyObjectWrapper<List<Integer>> m_hubAddressProperty = new ReadOnlyObjectWrapper<>(
            null);

    /**
     * Derived from m_settings and m_hubAddress by updateConnectionKey; null while no settings are
     * stored.
     */
    private final ReadOnlyObjectWrapper<ConnectionKey> m_connectionKeyProperty = new ReadOnlyObjectWrapper<>();

    private final ReadOnlyObjectWrapper<Image> m_imageProperty = new ReadOnlyObjectWrapper<>(
            null);

    private final ReadOnlyListWrapper<MenuItem> m_slotContextMenu = new ReadOnlyListWrapper<>(
            FXCollections.observableArrayList());

    /**
     * Taken from the description, defaulting to true when the description leaves it unset.
     */
    private final boolean m_mandatory;

    /**
     * Taken from the description, defaulting to false when the description leaves it unset.
     */
    private final boolean m_isController;

    /**
     * Null until onNewCreated or onExistingCreated runs loadDeviceDescription; most lifecycle
     * callbacks assume it is set.
     */
    private ICoreDevice m_coreDevice;

    /**
     * Handle for the LocationName on-change updating; stays null when the variable is absent or
     * not supported, and onDestroy checks for that.
     */
    private IDFXOnChangeUpdating m_locationNameUpdating;

    /**
     * Kept so onDestroy can remove the same listener instance from the assigned property.
     */
    private InvalidationListener m_assigmentListener;

    private DADeviceListener m_dadeviceListener;

    /**
     * Non-null only between onOnline and onGoingOffline or onCheckConnectionFailed.
     */
    private ISCLCommunicatorListener m_commStateListener;

    /**
     * A null value here makes updateConnectionKey publish a null key.
     */
    private Settings m_settings;

    /**
     * May be null; getHubAddress then returns an empty list.
     */
    private List<Integer> m_hubAddress;

    /**
     * Passed to the sub-device only when a mapping is first created; reset to 0 by
     * clearCommunicationSettings.
     */
    private int m_additionalTimeout;

    private final IETSystem m_parent;

    /**
     * Passed to the sub-device factory when the device is created from the description.
     */
    private long m_uid;

    /**
     * @return the parent
     */
    public IETSystem getParent() {
        return m_parent;
    }

    /**
     * Only creates the properties in their empty or false state; the id, label, matcher and device
     * are filled by the later lifecycle callbacks.
     */
    public ETSlotModelContext(final long uid, final IETSystem parent,
            final IDeviceModelStateMachine stateMachine,
            final SlotDefType slotDescription,
            final IGlobalTaskManager globalTaskManager,
            final IMessageBoxHandler messageBoxHandler,
            final UnitSystemSwitch unitSystemSwitch) {
        super(stateMachine, globalTaskManager, unitSystemSwitch);
        m_uid = uid;
        m_parent = parent;
        m_slotDescription = slotDescription;
        m_idProperty = new ReadOnlyStringWrapper();
        m_slotDeviceMatcherProperty = new SimpleObjectProperty<>();
        m_labelProperty = new SimpleStringProperty();
        m_deviceContextProperty = new ReadOnlyObjectWrapper<>(null);
        m_assignedProperty = new ReadOnlyBooleanWrapper(false);
        m_synchronProperty = new ReadOnlyBooleanWrapper(false);
        // The description returns a Boolean that may be null; for example, an unset mandatory flag
        // gives true and an unset controller flag gives false.
        m_mandatory = slotDescription.isMandatory() == null ? true : slotDescription
                .isMandatory();
        m_isController = slotDescription.isIsController() == null ? false : slotDescription
                .isIsController();
    }

    /**
     * Only stores the values; nothing is applied and no property changes until onSetCommunication
     * reads them.
     */
    public void setCommunicationSettings(final Settings settings,
            final List<Integer> hubAddress, final int additionalTimeout) {
        m_settings = settings;
        m_hubAddress = hubAddress;
        m_additionalTimeout = additionalTimeout;
    }

    /**
     * Called by onRemoveCommunication after the mapping is removed, so that the next connection
     * key becomes null.
     */
    public void clearCommunicationSettings() {
        m_settings = null;
        m_hubAddress = null;
        m_additionalTimeout = 0;
    }

    @Override
    public DFXSystemModel getModel() {
        // The slot has no model of its own; it shares the model of its parent system.
        return m_parent.getModelContext().getModel();
    }

    public ICoreDevice getCoreDevice() {
        return m_coreDevice;
    }

    public void onUp() {
        m_idProperty.set(m_slotDescription.getId());
        m_labelProperty.set(getModel().localizeSlotLabel(getId()));

        // Default matcher; a slot without a type or version pattern accepts any value.
        // String.matches must match the whole string, so the pattern "LMS" rejects the type
        // "LMS100" while "LMS.*" accepts it.
        m_slotDeviceMatcherProperty.set(new DFXSlotDeviceMatcher() {

            @Override
            public boolean matches(final String deviceType,
                    final String deviceVersion) {
                String l_regExType = m_slotDescription.getRegExType();
                if (l_regExType == null) {
                    l_regExType = ".*";
                }

                String l_regExVersion = m_slotDescription.getRegExVersion();
                if (l_regExVersion == null) {
                    l_regExVersion = ".*";
                }

                if (deviceType.matches(l_regExType)
                        && deviceVersion.matches(l_regExVersion)) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Any change of the assigned state makes the model rebuild its system configuration to-do
        // list.
        m_assigmentListener = new InvalidationListener() {

            @Override
            public void invalidated(final Observable observable) {
                getModel().updateSystemConfigTodoList();
            }

        };
        assignedProperty().addListener(m_assigmentListener);
    }

    /**
     * Wraps the checked IOException in a RuntimeException because this callback declares no
     * checked exceptions.
     */
    public void onNewCreated() {
        try {
            loadDeviceDescription(m_uid);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Identical to onNewCreated: both new and existing slots build their sub-device from the
     * description.
     */
    public void onExistingCreated() {
        try {
            loadDeviceDescription(m_uid);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRunning() {
        // The unit system bean may be missing; in that case null is passed to the context factory
        // in place of the global unit system property.
        final UnitSystemSwitch l_unitSystemSwitch = AppContext
                .getBean("UnitSystemSwitch", UnitSystemSwitch.class);
        final ReadOnlyObjectProperty<DFXUnitSystem> l_globalUnitSystemProperty = l_unitSystemSwitch != null ? l_unitSystemSwitch
                .globalDFXUnitSystemProperty() : null;

        // The slot's device context runs on the parent device's model executor, so the slot and
        // the system share that executor.
        final IDFXDeviceContext l_slotDeviceContext = DFXDeviceContextFactory
                .obtainDeviceContext(m_coreDevice, m_parent.getCoreDevice()
                        .getDeviceModelExecutor(), l_globalUnitSystemProperty);

        m_deviceContextProperty.set(l_slotDeviceContext);

        m_dadeviceListener = new DADeviceListener() {

            @Override
            public void synchronChanged(final IDADevice source,
                    final boolean isSynchron) {
                // The device listener may fire on a thread other than the FX thread, so the
                // property update is posted to the FX thread.
                Platform.runLater(() -> m_synchronProperty.set(isSynchron));
            }
        };
        m_coreDevice.addDeviceListener(m_dadeviceListener);
    }

    /**
     * Requires the device context from onRunning. On-change updating for LocationName is
     * registered only when the variable exists and the updating manager supports it, with an empty
     * array of extra conditions; the model then initializes the slot.
     */
    @Override
    public void onConfigure() {
        final IDFXVariable l_variable = getSlotDeviceContext().getDevice()
                .getVariable("LocationName");
        final IDFXUpdatingManager l_updatingManager = getSlotDeviceContext()
                .getUpdatingManager();

        if (l_variable != null
                && l_updatingManager.isOnChangeUpdatingSupported(l_variable)) {
            m_locationNameUpdating = l_updatingManager
                    .registerOnChangeUpdating(l_variable,
                            new ObservableBooleanValue[0]);
        }

        getModel().initializeSystemSlot(this);
    }

    @Override
    public void onSetCommunication() {
        // The mapping is created before the assigned flag changes, so listeners of the flag
        // already see a configured device.
        initializeCommunicator();
        // Blocks until the FX thread has set the flag, so the flag is set before the connection
        // key is recomputed.
        FXUtil.runLaterAndWait(() -> m_assignedProperty.set(true));
        updateConnectionKey();
    }

    @Override
    public void onRemoveCommunication() {
        // Settings are cleared after the mapping is removed and before the key update, so the
        // published connection key becomes null.
        terminateCommunicator();
        clearCommunicationSettings();
        FXUtil.runLaterAndWait(() -> m_assignedProperty.set(false));
        updateConnectionKey();
    }

    @Override
    public void onGoingOnline() {

    }

    @Override
    public void onGoingOnlineFailed() {
        // Takes the sub-device offline again after a failed attempt to go online.
        m_coreDevice.goOffline();
    }

    @Override
    public void onOnline() {
        // Forwards communication state changes to reportCommStateChange; device match type changes
        // are ignored.
        m_commStateListener = new ISCLCommunicatorListener() {

            @Override
            public void stateChanged(final CommState oldState,
                    final CommState newState) {
                reportCommStateChange(oldState, newState);
            }

            @Override
            public void deviceMatchTypeChanged(
                    final IDeviceCommunicator.DeviceMatchType oldMatchType,
                    final IDeviceCommunicator.DeviceMatchType newMatchType) {
            }
        };
        getCoreDevice().getCommunicator().addListener(m_commStateListener);
    }

    @Override
    public void onGoingOffline() {
        // Removes the listener added in onOnline and drops the reference.
        getCoreDevice().getCommunicator().removeListener(m_commStateListener);
        m_commStateListener = null;
    }

    /**
     * Casts the parent, so this and the two following callbacks require the parent to be an
     * ETSystem and otherwise throw ClassCastException.
     */
    @Override
    public void onCheckConnection() {
        ((ETSystem) m_parent).onSlotCheckConnection();
    }

    @Override
    public void onCheckConnectionSucceeded() {
        ((ETSystem) m_parent).onSlotCheckConnectionSucceeded();
    }

    @Override
    public void onCheckConnectionFailed() {
        // Removes the state listener in the same way as onGoingOffline before reporting the
        // failure to the parent.
        getCoreDevice().getCommunicator().removeListener(m_commStateListener);
        m_commStateListener = null;
        ((ETSystem) m_parent).onSlotCheckConnectionFailed();
    }

    /**
     * The model releases the slot first; the listeners come off next, the on-change updating is
     * unregistered while the device context still exists, the context is released, and the core
     * device is terminated last.
     */
    @Override
    public void onDestroy() {
        getModel().terminateSystemSlot(this);
        assignedProperty().removeListener(m_assigmentListener);
        m_coreDevice.removeDeviceListener(m_dadeviceListener);
        m_assigmentListener = null;
        m_dadeviceListener = null;
        if (m_locationNameUpdating != null) {
            getSlotDeviceContext().getUpdatingManager()
                    .unregisterOnChangeUpload(m_locationNameUpdating);
            m_locationNameUpdating = null;
        }
        DFXDeviceContextFactory.releaseDeviceContext(getSlotDeviceContext());
        getCoreDevice().terminate();
    }

    public void onZombie() {
    }

    /**
     * Builds the sub-device from the parent's SDD access and this slot's CID snippet, and
     * registers it with the parent's system core device using the mandatory flag.
     */
    private void loadDeviceDescription(final long uid) throws IOException {
        // The plain caller performs the calls, and the wrapper adds the online check and the model
        // notifications around them.
        final IMethodCaller l_internalMethodCaller = new MethodCaller();
        final IMethodCaller l_methodCaller = wrapMethodCaller(l_internalMethodCaller);

        try {
            final DescriptionCache l_cache = (DescriptionCache) AppContext
                    .getBean("DescriptionCache");
            // The sub-device ident combines the slot id with the parent's version; for example,
            // slot id "S1" under a parent with version "1.2" gives the ident ("S1", "1.2").
            final Ident l_subDeviceIdent = new Ident(m_slotDescription.getId(),
                    m_parent.getIdent().getVersion());
            m_coreDevice = SystemSubdeviceFactory.createDevice(m_parent
                    .getCoreDevice().getSddAccess(), m_slotDescription
                    .getCIDSnippet(), l_subDeviceIdent, uid, l_cache,
                    l_methodCaller, m_parent.getCoreDevice());
            m_parent.getCoreDevice().toSystemCoreDevice()
                    .addSystemSlot(m_coreDevice, m_mandatory);

        } catch (final Exception e) {
            // Any failure while creating or registering the device surfaces as one IOException
            // that keeps the cause.
            throw new IOException("Error while creating the device from the description", e);
        }
    }

    /**
     * Wraps the given caller so that each device method call is checked and reported to the model;
     * setCoreDevice passes straight through.
     */
    private IMethodCaller wrapMethodCaller(
            final IMethodCaller internalMethodCaller) {
        return new IMethodCaller() {

            @Override
            public IDANode invoke(final ICoreMethod method, final IDANode args)
                    throws DAException {
                // Calls are refused when either the slot device or the parent system is offline;
                // in that case the model gets neither a start nor an end notification.
                if (!getCoreDevice().isOnline()
                        || !m_parent.getCoreDevice().isOnline()) {
                    throw new DAConnectionException(
                            "Slot device or System not online.");
                } else {
                    // Records a DAException from the call so that the finally block can report
                    // ERROR in place of SUCCESS.
                    DAException l_exception = null;
                    try {
                        try {
                            // Runs the start notification on the parent's executor and waits for
                            // it; if it fails, the failure is only logged and the method call
                            // still proceeds.
                            m_parent
                                    .getCoreDevice()
                                    .getDeviceModelExecutor()
                                    .invokeAndWait(
                                            () -> {
                                                getModel()
                                                        .startInvokeMethod(
                                                                method.getName());
                                                return null;
                                            });
                        } catch (InterruptedException | ExecutionException e) {
                            LOG.log(Level.SEVERE, "Failed to execute "
                                    + "DFXModel.startInvokeMethod() callback.",
                                    e);
                        }

                        // The actual device call; its result is returned after the end
                        // notification in the finally block has run.
                        return internalMethodCaller.invoke(method, args);
                    } catch (final DAException ex) {
                        l_exception = ex;
                        throw ex;
                    } finally {
                        try {
                            // The result reported to the model is ERROR when a DAException was
                            // recorded, otherwise SUCCESS.
                            final DFXTaskResult l_result = (l_exception == null) ? DFXTaskResult.SUCCESS
                                    : DFXTaskResult.ERROR;
                            m_parent
                                    .getCoreDevice()
                                    .getDeviceModelExecutor()
                                    .invokeAndWait(new Callable<Void>() {

                                        @Override
                                        public Void call() throws Exception {

                                            getModel()
                                                    .endInvokeMethod(
                                                            l_result,
                                                            method.getName());

                                            return null;
                                        }
                                    });
                        } catch (InterruptedException | ExecutionException e) {
                            // A failed end notification is logged and does not replace the call's
                            // result or exception.
                            LOG.log(Level.SEVERE, "Failed to execute "
                                    + "DFXModel.endInvokeMethod() callback.", e);
                        }
                    }
                }
            }

            @Override
            public void setCoreDevice(final ICoreDevice device) {
                internalMethodCaller.setCoreDevice(device);
            }
        };
    }

    /**
     * Returns null until onUp has copied the id from the description.
     */
    @Override
    public String getId() {
        return m_idProperty.get();
    }

    public StringProperty labelProperty() {
        return m_labelProperty;
    }

    public void setLabel(final String label) {
        m_labelProperty.set(label);
    }

    @Override
    public String getLabel() {
        return m_labelProperty.get();
    }

    /**
     * Exposes a read-only view so that only the communication callbacks can change the assigned
     * state.
     */
    @Override
    public ReadOnlyBooleanProperty assignedProperty() {
        return m_assignedProperty.getReadOnlyProperty();
    }

    @Override
    public boolean isAssigned() {
        return m_assignedProperty.get();
    }

    @Override
    public IDFXDeviceContext getSlotDeviceContext() {
        return m_deviceContextProperty.get();
    }

    /**
     * Custom matcher to create a match between a system slot and a device.
     *
     * @param matcher
     *            Given slot device matcher
     */
    public void setMatcher(final DFXSlotDeviceMatcher matcher) {
        // Rejects null explicitly, because the slot always needs a matcher; a later call to onUp
        // would replace this matcher with the default one.
        if (matcher == null) {
            throw new NullPointerException("DFXSlotDeviceMatcher must not be null!");
        }
        m_slotDeviceMatcherProperty.set(matcher);
    }

    @Override
    public DFXSlotDeviceMatcher getMatcher() {
        return m_slotDeviceMatcherProperty.get();
    }

    @Override
    public boolean isMandatory() {
        return m_mandatory;
    }

    public ReadOnlyObjectProperty<List<Integer>> hubAddressProperty() {
        return m_hubAddressProperty.getReadOnlyProperty();
    }

    /**
     * Returns an empty list when no hub address is stored, so callers such as
     * initializeCommunicator never receive null.
     */
    public List<Integer> getHubAddress() {
        if (m_hubAddress == null) {
            return Collections.emptyList();
        }
        return m_hubAddress;
    }

    public ReadOnlyObjectProperty<ConnectionKey> connectionKeyProperty() {
        return m_connectionKeyProperty.getReadOnlyProperty();
    }

    public ConnectionKey getConnectionKey() {
        return m_connectionKeyProperty.get();
    }

    /**
     * Recomputes the key from the stored settings and hub address; with no settings the key is
     * null. It blocks until the FX thread has applied the value.
     */
    private void updateConnectionKey() {
        final ConnectionKey l_connectionKey = m_settings != null ? new ConnectionKey(
                m_settings, m_hubAddress, null) : null;
        FXUtil.runLaterAndWait(() -> m_connectionKeyProperty.setValue(l_connectionKey));
    }

    public Settings getSettings() {
        return m_settings;
    }

    @Override
    public boolean isSynchron() {
        // Reads the device directly, so it can lead synchronProperty, which updates later on the
        // FX thread.
        return getCoreDevice().isSynchron();
    }

    public ReadOnlyBooleanProperty synchronProperty() {
        return m_synchronProperty;
    }

    @Override
    public boolean isOnline() {
        return getCoreDevice().isOnline();
    }

    @Override
    public boolean isController() {
        return m_isController;
    }

    @Override
    public ReadOnlyObjectProperty<Image> imageProperty() {
        return m_imageProperty;
    }

    @Override
    public Image getImage() {
        return m_imageProperty.get();
    }

    public void setImage(final Image image) {
        m_imageProperty.set(image);
    }

    @Override
    public ReadOnlyListProperty<MenuItem> getContextMenu() {
        return m_slotContextMenu;
    }

    public void setContextMenu(final ObservableList<MenuItem> contextMenu) {
        // Replaces the whole list held by the wrapper instead of copying the items into it.
        m_slotContextMenu.setValue(contextMenu);
    }

    private void initializeCommunicator() {
        // Applies the settings only when the device exists and has no communicator yet; if a
        // communicator is already present, the new settings and timeout are not applied.
        if (m_coreDevice != null && m_coreDevice.getCommunicator() == null) {
            m_coreDevice.setMapping(getHubAddress(), getSettings());
            m_coreDevice.setAdditionalTimeout(m_additionalTimeout);
        }
    }

    private void terminateCommunicator() {
        // Does nothing when the sub-device was never created.
        if (m_coreDevice != null) {
            m_coreDevice.removeMapping();
        }
    }

    @Override
    public BooleanProperty selectedProperty() {
        return m_selected;
    }

    /**
     * Reads the current value node, changes its string and writes it back with the current time as
     * timestamp; a DAException leaves the variable unchanged and is swallowed.
     */
    public void setSerialNumber(final String serialNumber) {
        try {
            IDANode l_node = getCoreDevice().getVariable("SerialNumber").read();
            l_node.setString(serialNumber);
            ((ICoreVariable) getCoreDevice().getVariable("SerialNumber"))
                    .setValue(l_node, System.currentTimeMillis());
        } catch (final DAException e) {
            // ignore - if value could not read or write
        }
    }

    /**
     * Reads the DeviceIdent structure, replaces its Name and Version children, and writes the node
     * back with the current time; a DAException during reading or writing is ignored.
     */
    public void setDeviceIdent(final IDeviceIdent ident) {
        try {
            IDANode l_node = getCoreDevice().getVariable("DeviceIdent").read();
            l_node.getChild("Name").setString(ident.getName());
            l_node.getChild("Version").setString(ident.getVersion());
            ((ICoreVariable) getCoreDevice().getVariable("DeviceIdent"))
                    .setValue(l_node, System.currentTimeMillis());
        } catch (final DAException e) {
            // ignore - if value could not read or write
        }
    }
}
