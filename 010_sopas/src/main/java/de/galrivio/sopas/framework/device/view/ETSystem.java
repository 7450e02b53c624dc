package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.events.system.SystemConfigTodoEvent;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.ETSystemModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedSystem;
import de.galrivio.sopas.etlogic.settingslocalizer.SettingsLocalizer;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.SystemImportTask;
import de.galrivio.sopas.etlogic.system.SlotConfig;
import de.galrivio.sopas.etlogic.system.SlotSettings;
import de.galrivio.sopas.etlogic.system.SystemConfig;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicetasks.SystemDeviceTaskFactory;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.attachement.DataAttachment;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.idefix.model.api.DFXSystemModel;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemConfigTodo;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.VirtualSettings;
import de.galrivio.sopas.utils.HubAddress;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;

public class ETSystem extends ETDevice implements IETSystem {
    private static final Logger LOG = Logger.getLogger(ETSystem.class.getName());
    /**
     * Created in createModelContext and removed in terminate or deleteSystemConfigTodoListener; it
     * is null before a model context exists and after deletion.
     */
    private SystemConfigTodoChangeListener m_todoChangeListener;

    /**
     * Holds the controller slot chosen by initSystemController; every change runs
     * ControllerChangedListener, which rebinds the system's serial number, location name and
     * connection id to the new slot.
     */
    private final ObjectProperty<IETSystemSlot> m_controllerProperty = new SimpleObjectProperty<>(null);
    /**
     * Kept in a field because the property only holds it through a WeakChangeListener; without
     * this strong reference the listener could be garbage-collected and controller changes would
     * go unnoticed.
     */
    private final ChangeListener<IETSystemSlot> m_controllerChangeListener;

    /**
     * Keyed by slot id; a later attachment for the same id replaces the earlier one.
     */
    private final Map<String, DataAttachment> m_slotAttachments = new HashMap<>();

    /**
     * Used for newly created systems: gets a random UID and no device info.
     */
    private ETSystem(IMessageBoxHandler messageBoxHandler) {
        this(UIDGenerator.randomUID(), null, messageBoxHandler);
    }

    private ETSystem(ETDeviceInfo deviceInfo, IMessageBoxHandler messageBoxHandler) {
        this(deviceInfo.getUID(), deviceInfo, messageBoxHandler);
    }

    /**
     * Every other constructor ends here; the controller listener is attached once per instance.
     */
    private ETSystem(long uid, ETDeviceInfo deviceInfo, IMessageBoxHandler messageBoxHandler) {
        super(uid, messageBoxHandler, deviceInfo);
        m_controllerChangeListener = new ControllerChangedListener();
        m_controllerProperty.addListener(new WeakChangeListener<>(m_controllerChangeListener));
    }

    @Override
    public boolean isOnlineSwitchable() {
        // A system can only switch online when it is available and no mandatory slot is left
        // unassigned. For example, with two mandatory slots of which one is unassigned, the filter
        // returns one slot and the result is false.
        if (isAvailable()) {
            return getSystemSlots(slot -> slot.isMandatory() && !slot.isAssigned()).isEmpty();
        }
        return false;
    }

    @Override
    public boolean isSystem() {
        return true;
    }

    @Override
    public IETSystem toSystem() {
        return this;
    }

    @Override
    protected ModelContextBase createModelContext(IDeviceUI deviceUI, ClassLoader classLoader) throws ETDeviceException {
        // A null or empty class name falls through to the default model below.
        String l_deviceModelBaseClassName = deviceUI.getDeviceModelBaseClassName();
        DFXSystemModel l_model;
        if (l_deviceModelBaseClassName != null && !l_deviceModelBaseClassName.isEmpty()) {
            try {
                Class<?> l_modelClazz = classLoader.loadClass(l_deviceModelBaseClassName);
                // Loaded through the given class loader and instantiated by its no-argument
                // constructor; loading or instantiation failures are wrapped in ETDeviceException.
                l_model = (DFXSystemModel) l_modelClazz.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                throw new ETDeviceException(e);
            }
        } else {
            LOG.info("This device has no model base class. Use an empty default instead!");
            l_model = new DefaultDFXSystemModel();
        }
        m_todoChangeListener = new SystemConfigTodoChangeListener();
        l_model.getSystemConfigTodos().addListener(m_todoChangeListener);
        return new ETSystemModelContext(this, getStateMachine(), l_model);
    }

    @Override
    public void setScanResult(IScannedDevice scanResult) {
        // A null scan result is passed through, but a non-system scan result is rejected before
        // the superclass stores anything.
        if (scanResult != null && !scanResult.isSystem()) {
            throw new IllegalArgumentException("An ETSystem requires a scanned system result!");
        }
        super.setScanResult(scanResult);
    }

    @Override
    public void applySystemConfiguration(SystemConfig configuration) {
        IDeviceImageService l_imageRepository = AppContext.getBean("DeviceImageService", IDeviceImageService.class);
        // update slot configurations for all configured slots
        for (SlotConfig l_slotConfig : getScanResult().toSystem().getSystemConfig().getSlotConfigurations()) {
            // Slot configurations are read from the stored scan result's system config; unassigned
            // entries are skipped, and ids that match no slot give null and are skipped too.
            if (l_slotConfig.isAssigned()) {
                IETSystemSlot l_slot = getSlotById(l_slotConfig.getSlotId());
                if (l_slot != null) {
                    try {
                        // Steps run in order: write the assignment into the device variable, set
                        // the slot's communication settings, request its image, then move the slot
                        // to COMMUNICATION_SET. A failure is only logged, so the remaining slots
                        // are still processed.
                        addAssignmentToSlot(l_slot, l_slotConfig);
                        ETSlotModelContext l_slotModelContext = (ETSlotModelContext) l_slot;
                        l_slotModelContext.setCommunicationSettings(l_slotConfig.getSettings().getSclSettings(),
                                l_slotConfig.getSettings().getHubAddress(),
                                l_slotConfig.getSettings().getAdditionalTimeout());
                        // The image arrives through a callback, possibly after this method
                        // returns, and is scaled to the NORMAL size.
                        l_imageRepository.getImage(l_slotConfig.getIdent(), image -> {
                            l_slotModelContext.setImage(image.inSize(ImageSize.NORMAL));
                        });
                        l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, "Unable to add assignment from scanResult: " + e.getMessage());
                    }
                }
            }
        }
        // check if a controller discover result is available
        ETSlotModelContext l_controller = (ETSlotModelContext) getController();
        // The controller is filled from the system's own scan result only when no slot
        // configuration above has assigned it.
        if (l_controller != null && !l_controller.isAssigned()) {
            // Combines the scanned settings with the scan's additional timeout and hub address
            // into one SlotSettings value for the controller.
            SlotSettings l_slotSettings = new SlotSettings.Builder(getScanResult().getSettings())
                    .additionalTimeout(getScanResult().getScanResult().getScanSettings().getAdditionalTimeout())
                    .hubAddress(getScanResult().getHubAddress())
                    .build();
            // The controller config carries the controller slot id, plus the scanned device ident
            // and serial number of the system itself.
            SlotConfig l_controllerConfig = new SlotConfig.Builder(l_controller.getId(), true)
                    .ident(getScanResult().getScanResult().getDeviceIdent())
                    .serialNumber(getScanResult().getSerialNumber())
                    .settings(l_slotSettings)
                    .build();
            try {
                addAssignmentToSlot(l_controller, l_controllerConfig);
                l_controller.setCommunicationSettings(l_controllerConfig.getSettings().getSclSettings(),
                        l_controllerConfig.getSettings().getHubAddress(),
                        l_controllerConfig.getSettings().getAdditionalTimeout());
                l_imageRepository.getImage(getScanResult().getScanResult().getDeviceIdent(), image -> {
                    l_controller.setImage(image.inSize(ImageSize.NORMAL));
                });
                l_controller.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Unable to write scanResult to controller: " + e.getMessage());
            }
        }
    }

    private IETSystemSlot getSlotById(String slotId) {
        // Returns null, and logs the problem, while there is no model context or it has no slot
        // list yet.
        if (getModelContext() == null || getModelContext().getSystemSlots() == null) {
            LOG.log(Level.SEVERE, "Unable to get slot by id: ModelContext not loaded!");
            return null;
        }
        for (IDFXSystemSlot l_slot : getModelContext().getSystemSlots()) {
            // The first slot with an equal id is returned, so a null slotId matches nothing.
            if (l_slot.getId().equals(slotId)) {
                return (IETSystemSlot) l_slot;
            }
        }
        return null;
    }

    @Override
    public void terminate() {
        if (m_todoChangeListener != null && hasModelContext()) {
            getModelContext().getModel().getSystemConfigTodos().removeListener(m_todoChangeListener);
        }
        super.terminate();
    }

    public static final IETSystem createOfflineSystem(Ident ident,
                                                      IMessageListener messageListener,
                                                      IMessageBoxHandler messageBoxHandler) throws ETDeviceException {
        try {
            // Offline system for a new device with a random UID. The state machine must be started
            // before any transition is triggered.
            ETSystem l_etSystem = new ETSystem(messageBoxHandler);
            l_etSystem.getStateMachine().start();
            l_etSystem.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
            l_etSystem.setTaskFactory(new SystemDeviceTaskFactory(l_etSystem));
            // The device description must be loaded first, because initSystemController reads the
            // slots from the model context that this load creates.
            l_etSystem.loadDeviceDescription(ident, messageListener);
            l_etSystem.initSystemController();
            return l_etSystem;
        } catch (DeviceModelBindings.DeviceModelBindingException e) {
            throw new ETDeviceException(e);
        }
    }

    public static final IETSystem createOfflineSystem(Ident ident,
                                                      IMessageListener messageListener,
                                                      IMessageBoxHandler messageBoxHandler,
                                                      ETDeviceInfo deviceInfo) throws ETDeviceException {
        try {
            // Offline system for an existing device: the UID comes from the device info and the
            // start transition is EXISTING_CREATED.
            ETSystem l_etSystem = new ETSystem(deviceInfo, messageBoxHandler);
            l_etSystem.getStateMachine().start();
            l_etSystem.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
            l_etSystem.setTaskFactory(new SystemDeviceTaskFactory(l_etSystem));
            l_etSystem.loadDeviceDescription(ident, messageListener);
            l_etSystem.initSystemController();
            return l_etSystem;
        } catch (DeviceModelBindings.DeviceModelBindingException e) {
            throw new ETDeviceException(e);
        }
    }

    public static final IETSystem createWithoutSSD(IScannedSystem scanResult,
                                                   IMessageListener messageListener,
                                                   IMessageBoxHandler messageBoxHandler) {
        // Builds a system without a device description, so no model context and no controller
        // exist. Location, communication settings and ident all come from the scan result.
        ETSystem l_etSystem = new ETSystem(messageBoxHandler);
        l_etSystem.getStateMachine().start();
        l_etSystem.getStateMachine().triggerTransition(ModelState.NEW_CREATED);
        l_etSystem.setTaskFactory(new SystemDeviceTaskFactory(l_etSystem));
        l_etSystem.setScanResult(scanResult);
        l_etSystem.setLocationName(scanResult.getLocationName());
        l_etSystem.setCommunicationSettings(scanResult.getSettings(), scanResult.getHubAddress());
        // The ident uses only the scanned name and version; the remaining constructor arguments
        // are fixed values.
        l_etSystem.setIdent(new Ident(scanResult.getDeviceIdent().getName(), scanResult.getDeviceIdent().getVersion(),
                null, true, false, false));
        l_etSystem.setCommState(null, false);
        return l_etSystem;
    }

    public static final IETSystem createWithoutSDD(ETDeviceInfo deviceInfo,
                                                   IMessageListener messageListener,
                                                   IMessageBoxHandler messageBoxHandler) {
        ETSystem l_etSystem = new ETSystem(deviceInfo, messageBoxHandler);
        l_etSystem.getStateMachine().start();
        l_etSystem.getStateMachine().triggerTransition(ModelState.EXISTING_CREATED);
        l_etSystem.setTaskFactory(new SystemDeviceTaskFactory(l_etSystem));
        // Only the device name and version from the device info are copied into the ident; no scan
        // result or settings are set.
        l_etSystem.setIdent(new Ident(deviceInfo.getDeviceName(), deviceInfo.getDeviceVersion()));
        return l_etSystem;
    }

    @Override
    public final List<IETSystemSlot> getSystemSlots() {
        // Copies the model context's slots into an array-backed fixed-size list, so add or remove
        // on the result throws UnsupportedOperationException. A loaded model context is expected.
        return Arrays.asList(getModelContext().getSystemSlots().toArray(new IETSystemSlot[]{}));
    }

    @Override
    public List<IETSystemSlot> getSystemSlots(Predicate<? super IETSystemSlot> filter) {
        // Filters a snapshot of the slots and returns a new list; it is empty when nothing
        // matches.
        return getSystemSlots().stream().filter(filter).collect(Collectors.toList());
    }

    @Override
    public IETSystemSlot getController() {
        return m_controllerProperty.get();
    }

    private void initSystemController() {
        // Only the first controller slot is used; if there is none, the controller property keeps
        // its previous value.
        List<IETSystemSlot> l_controllerSlots = getSystemSlots(slot -> slot.isController());
        if (l_controllerSlots.isEmpty() == false) {
            // Set through FXUtil.runLaterAndWait, so the controller listener and its property
            // bindings run there and are in place before this method returns.
            FXUtil.runLaterAndWait(() -> m_controllerProperty.set(l_controllerSlots.get(0)));
        }
    }

    @Override
    public final ETSystemModelContext getModelContext() {
        return (ETSystemModelContext) super.getModelContext();
    }

    @Override
    public void addAssignmentToSlot(IDFXSystemSlot slot, SlotConfig config) throws Exception {
        // Assigning a slot only rewrites that slot's entry in the core device's slotConfig
        // variable.
        writeConfigToSlotConfigVariable(config, slot.getId());
    }

    @Override
    public void removeAssignmentFromSlot(IDFXSystemSlot slot) throws Exception {
        // Unassigning writes a config built by the builder with no values set, overwriting the
        // slot's ident, serial number, settings and assigned flag.
        writeConfigToSlotConfigVariable(new SlotConfig.Builder().build(), slot.getId());
    }

    private void writeConfigToSlotConfigVariable(SlotConfig config, String targetSlotId) throws Exception {
        // Reads the whole slotConfig node, changes the one matching struct and writes the whole
        // node back. If no struct matches, nothing is written and IllegalArgumentException is
        // thrown.
        IDAVariable l_slotConfigVariable = getCoreDevice().getVariable("slotConfig");
        IDANode l_slotConfigNode = l_slotConfigVariable.read();
        List<IDANode> l_slotStructs = l_slotConfigNode.getChildren();
        for (int i = 0; i < l_slotStructs.size(); i++) {
            IDANode l_singleStruct = l_slotStructs.get(i);
            IDANode l_slotId = l_singleStruct.getChild("slotId");
            // The first struct whose slotId equals the target is updated, and the write happens
            // once, right before returning.
            if (l_slotId.getString().equals(targetSlotId)) {
                l_singleStruct.getChild("ident/name").setString(config.getIdent().getName());
                l_singleStruct.getChild("ident/version").setString(config.getIdent().getVersion());
                l_singleStruct.getChild("serialnumber").setString(config.getSerialNumber());
                l_singleStruct.getChild("settingsXml").setString(config.getSettingsXml());
                l_singleStruct.getChild("assigned").setBoolean(config.isAssigned());
                l_slotConfigVariable.write(l_slotConfigNode);
                return;
            }
        }
        throw new IllegalArgumentException("Unable to write config for slot: Missing target slot " + targetSlotId);
    }

    /**
     * Synchronized like the other slot callbacks, so state transitions from different slots don't
     * interleave on this system.
     */
    public synchronized void updateAssignments() {
        try {
            // Mapping is ok when every mandatory slot has a communicator; the first mandatory slot
            // without one ends the loop.
            boolean l_mappingOk = true;
            for (IDFXSystemSlot l_slot : getSystemSlots()) {
                if (l_slot.isMandatory()) {
                    l_mappingOk &= ((ETSlotModelContext) l_slot).getCoreDevice().getCommunicator() != null;
                    if (!l_mappingOk) {
                        break;
                    }
                }
            }
            // Moves only between two states. CONFIGURED becomes COMMUNICATION_SET with
            // VirtualSettings when all mappings exist, and COMMUNICATION_SET goes back to
            // CONFIGURED with cleared settings when one is missing. Any other state is left
            // unchanged.
            if (l_mappingOk && getModelState() == ModelState.CONFIGURED) {
                getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                setSettings(new VirtualSettings());
            } else if (!l_mappingOk && getModelState() == ModelState.COMMUNICATION_SET) {
                getStateMachine().triggerTransition(ModelState.CONFIGURED);
                setSettings(null);
            }
        } catch (Exception e) {
            LOG.severe("Failed to update assignments for system: " + e.toString());
        }
    }

    public synchronized void onSlotCheckConnection() {
        // A slot's connection check only moves the system into CHECK_CONNECTION when the system is
        // ONLINE.
        if (getModelContext().getStateMachine().getCurrentState() == ModelState.ONLINE) {
            getModelContext().getStateMachine().triggerTransition(ModelState.CHECK_CONNECTION);
        }
    }

    public synchronized void onSlotCheckConnectionSucceeded() {
        // Only mandatory slots count, and all of them must be ONLINE. With no mandatory slots the
        // flag stays true and the system goes ONLINE.
        boolean l_allSlotsOnline = true;
        for (IDFXSystemSlot l_slot : getSystemSlots()) {
            if (l_slot.isMandatory()) {
                l_allSlotsOnline &= ((ETSlotModelContext) l_slot).getStateMachine().getCurrentState() == ModelState.ONLINE;
            }
        }
        if (l_allSlotsOnline) {
            getModelContext().getStateMachine().triggerTransition(ModelState.ONLINE);
        }
    }

    public synchronized void onSlotCheckConnectionFailed() {
        // A single slot's failed check sends the system to COMMUNICATION_SET whatever state it is
        // in.
        getModelContext().getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
    }

    public synchronized void handleSlotCommStateChanged(ETSlotModelContext slot, CommState oldCommState, CommState newCommState) {
        CommState l_newCommState;
        // CHECK_CONNECTION and GOING_OFFLINE still count as online for the system, so only a real
        // drop or rise across that boundary is treated as an edge below.
        boolean l_currentIsSystemOnline = getCommState() == CommState.ONLINE || getCommState() == CommState.CHECK_CONNECTION
                || getCommState() == CommState.GOING_OFFLINE;
        try {
            // Recomputed from the communicator state of every mandatory slot; the slot and state
            // arguments are only read in the final else branch.
            boolean l_newIsSystemOnline = true;
            for (IDFXSystemSlot l_slot : getSystemSlots()) {
                if (l_slot.isMandatory()) {
                    l_newIsSystemOnline &= ((ETSlotModelContext) l_slot).getCoreDevice().getCommunicator().getState() == CommState.ONLINE;
                }
            }
            // Rising edge: the core device goes online and the comm state becomes ONLINE.
            if (l_newIsSystemOnline && !l_currentIsSystemOnline) {
                getCoreDevice().goOnline();
                setCommState(CommState.ONLINE, true);
            } else if (l_currentIsSystemOnline && !l_newIsSystemOnline) {
                // Falling edge: picks the state to report from the mandatory slots. OFFLINE wins
                // at once and stops the loop. Otherwise the last CHECK_CONNECTION or GOING_OFFLINE
                // seen wins, so slots in the order GOING_OFFLINE, CHECK_CONNECTION give
                // CHECK_CONNECTION.
                l_newCommState = CommState.ONLINE;
                for (IDFXSystemSlot l_slot : getSystemSlots()) {
                    if (!l_slot.isMandatory()) {
                        continue;
                    }
                    CommState l_slotState = ((ETSlotModelContext) l_slot).getCoreDevice().getCommunicator().getState();
                    if (l_slotState == CommState.ONLINE) {
                        continue;
                    } else if (l_slotState == CommState.CHECK_CONNECTION) {
                        l_newCommState = CommState.CHECK_CONNECTION;
                    } else if (l_slotState == CommState.GOING_OFFLINE) {
                        l_newCommState = CommState.GOING_OFFLINE;
                    } else if (l_slotState == CommState.OFFLINE) {
                        l_newCommState = CommState.OFFLINE;
                        break;
                    }
                }
                setCommState(l_newCommState, true);
                // For GOING_OFFLINE the model state is left alone; the later OFFLINE callback
                // completes it through the branch at the end of this method.
                if (l_newCommState == CommState.GOING_OFFLINE) {
                    // do nothing - wait for slot to be offline!
                } else if (l_newCommState == CommState.OFFLINE) {
                    // An ONLINE model must pass through GOING_OFFLINE before it reaches
                    // COMMUNICATION_SET.
                    if (getModelContext().getStateMachine().getCurrentState().equals(ModelState.ONLINE)) {
                        getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
                    }
                    getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                } else if (l_newCommState == CommState.CHECK_CONNECTION) {
                    getStateMachine().triggerTransition(ModelState.CHECK_CONNECTION);
                }
            } else {
                // No edge: a connection check ends in ONLINE once all mandatory slots are back
                // online, and a slot that finishes going offline completes the move to
                // COMMUNICATION_SET.
                if (getCommState() == CommState.CHECK_CONNECTION && l_newIsSystemOnline) {
                    getStateMachine().triggerTransition(ModelState.ONLINE);
                } else if (oldCommState == CommState.GOING_OFFLINE && newCommState == CommState.OFFLINE) {
                    getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                }
            }
        } catch (Exception e) {
            LOG.severe("Failed to update online state for system: " + e.toString());
        }
    }

    public synchronized void updateSyncState() {
        // The system is synchron only if every mandatory slot is; the first unsynchronized one
        // ends the loop, and with no mandatory slots the result is true.
        for (IDFXSystemSlot l_slot : getSystemSlots()) {
            if (l_slot.isMandatory() && l_slot.isSynchron() == false) {
                setSynchron(false);
                return;
            }
        }
        setSynchron(true);
    }

    /**
     * Updates the device description associated with this system and accompanied slot devices using the specified identification.
     *
     * @param ident identification for the device description to update
     * @throws Exception
     */
    @Override
    public void updateDevice(Ident ident) throws Exception {
        // Snapshots the scan result and communication settings so that a failed update can restore
        // them.
        IScannedDevice l_oldScanResult = getScanResult();
        Settings l_oldSettings = getSettings();
        List<Integer> l_oldHubAddress = getHubAddress();
        int l_oldTimeout = getAdditionalTimeout();
        try {
            // Settings are cleared before the new description is loaded, and the import task then
            // runs against the new model.
            clearCommunicationSettings();
            loadDeviceDescription(ident, null);
            new SystemImportTask(this, getMessageBoxHandler()).doWork();
        } catch (Exception e) {
            // On failure the old scan result and settings are put back and the exception is
            // rethrown unchanged.
            setScanResult(l_oldScanResult);
            setCommunicationSettings(l_oldSettings, l_oldHubAddress, l_oldTimeout);
            throw e;
        }
        // After a successful import the saved scan result is set again, then the controller is
        // re-picked from the new slots.
        setScanResult(l_oldScanResult);
        // update system reference in view
        initSystemController();
        // restore assignments
        if (getScanResult() != null) {
            // Reapplies the slot assignments from the scan result to the slots of the newly loaded
            // model.
            applySystemConfiguration(getScanResult().toSystem().getSystemConfig());
        }
    }

    @Override
    public void deleteSystemConfigTodoListener() {
        // Setting the field to null afterwards makes a later terminate skip the removal.
        if (hasModelContext() && m_todoChangeListener != null) {
            getModelContext().getModel().getSystemConfigTodos().removeListener(m_todoChangeListener);
            m_todoChangeListener = null;
        }
    }

    private class SystemConfigTodoChangeListener implements ListChangeListener<IDFXSystemConfigTodo> {

        @Override
        public void onChanged(Change<? extends IDFXSystemConfigTodo> change) {
            while (change.next()) {
                change.getAddedSubList().forEach(todo -> EventBus.post(new SystemConfigTodoEvent(todo, SystemConfigTodoEvent.TodoState.NEW)));
                change.getRemoved().forEach(todo -> EventBus.post(new SystemConfigTodoEvent(todo, SystemConfigTodoEvent.TodoState.SOLVED)));
            }
        }
    }

    private class ControllerChangedListener implements ChangeListener<IETSystemSlot> {
        private ChangeListener<String> m_locationNameListener;

        @Override
        public void changed(ObservableValue<? extends IETSystemSlot> observable, IETSystemSlot oldControllerSlot,
                            IETSystemSlot newControllerSlot) {
            // Unbinding first means that a null new controller leaves both wrappers unbound,
            // instead of still following the old slot.
            getConnectionIdWrapper().unbind();
            getSerialNumberWrapper().unbind();
            if (oldControllerSlot != null) {
                // Detaches the old slot's location listener so the old controller no longer sets
                // the system's location name.
                oldControllerSlot.getSlotDeviceContext().getProperties().locationNameProperty()
                        .removeListener(m_locationNameListener);
            }
            if (newControllerSlot != null) {
                // get the serial number and connection id from the current controller
                getSerialNumberWrapper().bind(Bindings.createStringBinding(() -> {
                    String l_ret = null;
                    if (newControllerSlot.isAssigned()) {
                        String l_deviceSerialNumber = ((ETSlotModelContext) newControllerSlot).getSlotDeviceContext()
                                .getProperties().getSerialNumber();
                        if (l_deviceSerialNumber != null) {
                            String l_defaultSerialNumber =
                                    getCoreDevice().getVariable("SerialNumber").createValue().getStringAttributes()
                                            .getDefaultValue();
                            if (!l_deviceSerialNumber.equals(l_defaultSerialNumber)) {
                                l_ret = l_deviceSerialNumber;
                            }
                        }
                    }
                    return l_ret;
                }, newControllerSlot.assignedProperty(),
                        newControllerSlot.getSlotDeviceContext().getProperties().serialNumberProperty()));
                // Copies the controller's location name to the system, using null when it is
                // missing or equals the default of the "LocationName" variable. If reading the
                // default throws DAInvalidTypeException, the default stays null and any non-null
                // name is copied.
                m_locationNameListener = new ChangeListener<String>() {

                    @Override
                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        String l_ret = null;
                        String l_deviceLocationName = ((ETSlotModelContext) newControllerSlot).getSlotDeviceContext()
                                .getProperties().getLocationName();
                        if (l_deviceLocationName != null) {
                            String l_defaultLocationName = null;
                            try {
                                l_defaultLocationName = getCoreDevice().getVariable("LocationName").createValue()
                                        .getStringAttributes().getDefaultValue();
                            } catch (DAInvalidTypeException e) {
                            }
                            if (!l_deviceLocationName.equals(l_defaultLocationName)) {
                                l_ret = l_deviceLocationName;
                            }
                        }
                        setLocationName(l_ret);
                    }
                };
                // The listener only reacts to later changes; the slot's current location name is
                // not copied when the listener is attached.
                newControllerSlot.getSlotDeviceContext().getProperties().locationNameProperty()
                        .addListener(m_locationNameListener);
                // The connection id is empty unless the controller is assigned and has settings.
                // When the system's hub address is non-empty, the controller's hub address is
                // appended after a space. It depends only on the assigned property, so a settings
                // change alone does not recompute it.
                getConnectionIdWrapper().bind(Bindings.createStringBinding(() -> {
                    String l_ret = "";
                    ETSlotModelContext l_controller = (ETSlotModelContext) newControllerSlot;
                    if (newControllerSlot.isAssigned() && l_controller.getSettings() != null) {
                        l_ret = SettingsLocalizer.getConnectionId(l_controller.getSettings());
                        if (!getHubAddress().isEmpty()) {
                            // append hub address to index of selected slot device
                            l_ret = l_ret + " " + HubAddress.create(l_controller.getHubAddress()).serialize();
                        }
                    }
                    return l_ret;
                }, newControllerSlot.assignedProperty()));
            }
        }
    }

    @Override
    public void setAttachmentForSlot(String slotId, DataAttachment attachment) {
        // A later call for the same slot id replaces the stored attachment.
        m_slotAttachments.put(slotId, attachment);
    }

    @Override
    public InputStream getAttachmentForSlot(String slotId) {
        // Opens a new stream on the attachment's device data file for each call, and the caller
        // owns that stream. A missing file is logged and returns null, as does an unknown slot id.
        if (m_slotAttachments.containsKey(slotId)) {
            try {
                return new FileInputStream(m_slotAttachments.get(slotId).getDeviceData());
            } catch (FileNotFoundException e) {
                LOG.warning("FileInputStream cannot be instantiated.");
            }
        }
        return null;
    }
}
