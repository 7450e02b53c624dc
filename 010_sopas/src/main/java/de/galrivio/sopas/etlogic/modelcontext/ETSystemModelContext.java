/*
 * Serves as the model context for a system device: it connects the system's core device with its
 * DFX system model and builds one slot model context per slot definition from the driver package.
 * The state machine is expected to call onRunning before onConfigure, because onConfigure reads
 * the device context that onRunning attaches to the model. During configuration each slot gets a
 * context menu and shared listeners, and its id is written into the system's slotConfig array at
 * the slot's position. A controller slot also has its slotConfig and LocationName variables bound
 * both ways to the system model's variables. onDestroy detaches the listeners, moves every slot to
 * DESTROYED and releases the device context; read requests become upload tasks that are either
 * queued globally or run on the device model executor.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.driver.IDriver;
import de.galrivio.sopas.driver.SopasDrivers;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSlot;
import de.galrivio.sopas.etlogic.tasks.system.RemoveAssignmentFromSlotTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.CoreVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.ETSystem;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.binding.api.DFXDeviceContextFactory;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.IDFXDeviceContext;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.units.DFXUnitSystem;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXOnChangeUpdating;
import de.galrivio.sopas.idefix.binding.api.updating.IDFXUpdatingManager;
import de.galrivio.sopas.idefix.model.api.DFXBlobCallback;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXModelState;
import de.galrivio.sopas.idefix.model.api.DFXSystemModel;
import de.galrivio.sopas.idefix.model.api.IDFXDriverIdent;
import de.galrivio.sopas.idefix.model.api.IDFXReadRequestResult;
import de.galrivio.sopas.idefix.model.api.concurrent.DFXTaskBase;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemModelContext;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.MenuItem;

/**
 * Represents the DFX System Model.
 */
public class ETSystemModelContext extends ModelContextBase implements IDFXSystemModelContext {

    private static final Logger LOG = Logger.getLogger(ETSystemModelContext.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ETSystemModelContext.class);

    private final IETSystem m_etSystem; // The DA System
    private final DFXSystemModel m_dfxSystemModel; // The DFX System model

    /**
     * Set only in the constructor from the system's driver ident; checkCompatibility compares
     * against this value.
     */
    private final ReadOnlyObjectWrapper<IDFXDriverIdent> m_driverIdentProperty;
    /**
     * Bound in the constructor to the system's user level, so it cannot be set directly; read it
     * through userLevelProperty.
     */
    private final ReadOnlyObjectWrapper<DFXUserLevel> m_userLevelProperty;

    private IDFXOnChangeUpdating m_locationNameUpdating;
    /**
     * Stays null until onConfigure or setSystemSlots runs; its order follows the driver's slot
     * definitions and matches the positions in the slotConfig array.
     */
    private List<ETSlotModelContext> m_systemSlots;
    /**
     * Created once in onConfigure and added to every slot's core device; onDestroy removes the
     * same instance, so it must not be replaced in between.
     */
    private DADeviceListener m_deviceListener;
    /**
     * One lambda shared by all slots' assigned properties; removal in onDestroy depends on this
     * exact instance.
     */
    private ChangeListener<Boolean> m_assignmentListener;
    /**
     * Optional; when null, findUid returns null and slots are created without a UID.
     */
    private ETDeviceInfo m_deviceInfo;
    private final IContextFactory m_contextFactory;
    /**
     * Assigned only when a controller slot is configured; onDestroy removes it from the controller
     * slot's LocationName variable.
     */
    private SystemLocationNameVariableListener m_systemLocationNameVariableListener;

    public ETSystemModelContext(IETSystem etSystem, IDeviceModelStateMachine stateMachine, DFXSystemModel dfxSystemModel) {
        // Public entry point that takes the context factory, task manager and unit system switch
        // from the application context; the package-private constructor lets these be passed in
        // directly.
        this(etSystem, stateMachine, dfxSystemModel, ContextFactory.getInstance(), AppContext.getBean("GlobalTaskManager",
                IGlobalTaskManager.class), AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class));

    }

    ETSystemModelContext(IETSystem etSystem, IDeviceModelStateMachine stateMachine, DFXSystemModel dfxSystemModel,
            IContextFactory contextFactory, IGlobalTaskManager globalTaskManager, UnitSystemSwitch unitSystemSwitch) {
        super(stateMachine, globalTaskManager, unitSystemSwitch);
        this.m_etSystem = etSystem;
        this.m_dfxSystemModel = dfxSystemModel;
        this.m_contextFactory = contextFactory;

        // Starts at OPERATOR and is then bound, so the value is recomputed each time the system's
        // userLevelProperty changes.
        m_userLevelProperty = new ReadOnlyObjectWrapper<>(DFXUserLevel.OPERATOR);
        m_userLevelProperty.bind(Bindings.createObjectBinding(() -> {
            try {
                // A DA level that fromDA cannot map throws IllegalArgumentException, which the
                // catch below turns into OPERATOR instead of breaking the binding.
                return DFXUserLevel.fromDA(etSystem.getUserLevel());
            } catch (IllegalArgumentException e) {
                // Fall back to operator when the level cannot be mapped.
                return DFXUserLevel.OPERATOR;
            }
        }, etSystem.userLevelProperty()));

        m_driverIdentProperty = new ReadOnlyObjectWrapper<>(new ETDriverIdent(etSystem.getDriverIdent()));
    }

    @Override
    public ReadOnlyObjectProperty<IDFXDriverIdent> driverIdentProperty() {
        return m_driverIdentProperty.getReadOnlyProperty();
    }

    @Override
    public DFXSystemModel getModel() {
        return m_dfxSystemModel;
    }

    /**
     * Enqueues a task {@link DFXTaskBase} in the global task manager.
     *
     * @param <T>
     *            The Type of the return value of the callee
     * @param title
     *            the title of the task to be shown in the UI
     * @param callee
     *            a {@link DFXTaskBase} with the task to execute
     */
    @Override
    public <T> void enqueueAsTask(String title, DFXTaskBase<? extends DFXModel, T> callee) {
        // The callee is wrapped together with the system and only queued; the global task manager
        // decides when it runs.
        WrappingDFXTask<T> l_deviceTask = new WrappingDFXTask<>(m_etSystem, title, callee);
        getGlobalTaskManager().enqueue(l_deviceTask);
    }

    /**
     * Enqueues a task {@link Callable} to be executed sequentially on the device model executor.
     *
     * @param <T>    The Type of the return value of the callee
     * @param callee a {@link Callable} with the task to execute
     */
    @Override
    public <T> void invokeLater(Callable<T> callee) {
        m_etSystem.getCoreDevice().getDeviceModelExecutor().invokeLater(callee);
    }

    @Override
    public final List<IDFXSystemSlot> getSystemSlots() {
        // Returns a read-only view that wraps the field rather than a copy, so later slot list
        // changes show through; before slots are set the field is null and the wrapper call
        // throws.
        return Collections.unmodifiableList(m_systemSlots);
    }

    /**
     * Set the system slots.
     *
     * @param slots
     *            list of Slot Model Contexts
     */
    void setSystemSlots(List<ETSlotModelContext> slots) {
        // Stores the given list as is; a later onConfigure replaces it with a new list.
        this.m_systemSlots = slots;
    }

    /**
     * Set the location name on change updating.
     *
     * @param updating
     *            on change updating for the location name
     */
    public void setLocationNameUpdating(IDFXOnChangeUpdating updating) {
        // Set by onConfigure when on-change updating is supported; onDestroy unregisters it only
        // if it is non-null.
        this.m_locationNameUpdating = updating;
    }

    /**
     * Get the location name on change updating.
     * 
     * @return on change updating for the location name
     */
    public IDFXOnChangeUpdating getLocationNameUpdating() {
        return m_locationNameUpdating;
    }

    /**
     * Must be set before onConfigure, because findUid reads it while the slot contexts are
     * created.
     */
    public void setDeviceInfo(ETDeviceInfo deviceInfo) {
        m_deviceInfo = deviceInfo;
    }

    @Override
    public void onRunning() {
        // The model gets this context first, then a device context obtained for the core device
        // and its executor; onConfigure later relies on getDeviceContext() returning this one.
        getModel().setModelContext(this);
        IDFXDeviceContext l_deviceContext = this.obtainDeviceContext();
        this.getModel().setDeviceContext(l_deviceContext);
    }

    @Override
    public void onConfigure() {
        // The stream is closed by try-with-resources, even when parsing or slot setup throws.
        try (InputStream l_packageXml = this.getCoreDevice().getSddAccess().openFile("Package.xml")) {
            // Only the first parsed driver is used; an empty driver list throws, and the outer
            // catch logs this and rethrows it.
            IDriver l_driver = SopasDrivers.parseDrivers(l_packageXml).get(0);
            this.m_deviceListener = new SlotListener();
            // Any change to a slot's assigned flag makes the system recompute its assignments; the
            // cast requires the system to be an ETSystem.
            m_assignmentListener = (observable, oldValue, newValue) -> ((ETSystem) m_etSystem).updateAssignments();
            this.m_systemSlots = new ArrayList<>();
            // The slotConfig array is resized to the number of slot definitions and written back
            // before the loop, so each index written later exists; for example, three definitions
            // give positions 0 to 2.
            IDAVariable l_slotConfigVariable = this.getCoreDevice().getVariable("slotConfig");
            IDANode l_slotConfigNode = l_slotConfigVariable.read();
            l_slotConfigNode.setArrayLength(l_driver.toSystemDriver().getSlots().size());
            l_slotConfigVariable.write(l_slotConfigNode);
            // Index of the current slot in both the slotConfig array and m_systemSlots; it is
            // incremented once per definition.
            int l_writePosition = 0;
            for (SlotDefType l_slotDefinition : l_driver.toSystemDriver().getSlots()) {
                ETSlotModelContext l_slotModelContext;
                // A slot found in the device info is created with its stored UID; otherwise the
                // factory overload without a UID is used.
                Long l_slotUid = findUid(l_slotDefinition.getId());
                if (l_slotUid == null) {
                    l_slotModelContext = this.m_contextFactory.createSlotModelContext(this.m_etSystem, l_slotDefinition);
                } else {
                    l_slotModelContext = this.m_contextFactory.createSlotModelContext(this.m_etSystem, l_slotDefinition, l_slotUid);
                }
                /* Create context menu for slot */
                ObservableList<MenuItem> l_ctxMenu = FXCollections.observableArrayList();
                // Queues a task that removes the slot's assignment; each loop pass creates its own
                // handler bound to that pass's slot context.
                MenuItem l_removeSlotAssignment = new MenuItem(RES.getString("slotctxmenu.item.label.removeassignment"));
                l_removeSlotAssignment.setId("removeSlotAssignment");
                l_removeSlotAssignment.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        RemoveAssignmentFromSlotTask l_task = new RemoveAssignmentFromSlotTask(m_etSystem, l_slotModelContext);
                        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
                    }
                });
                // Recomputed whenever the slot's model state property changes, but its value comes
                // from the state machine's current state.
                BooleanBinding l_slotOnlineBinding = Bindings.createBooleanBinding(
                        () -> l_slotModelContext.getStateMachine().getCurrentState().equals(ModelState.ONLINE),
                        l_slotModelContext.modelStateProperty());
                // The item is enabled only when the slot is assigned and not online; for example,
                // an assigned slot in ONLINE gives true or true, so the item is disabled.
                l_removeSlotAssignment.disableProperty().bind(l_slotModelContext.assignedProperty().not().or(l_slotOnlineBinding));
                l_ctxMenu.add(l_removeSlotAssignment);
                MenuItem l_canSetup = new MenuItem("CAN Setup");
                l_canSetup.setId("canSetup");
                l_canSetup.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        RemoveAssignmentFromSlotTask l_task = new RemoveAssignmentFromSlotTask(m_etSystem, l_slotModelContext);
                        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
                    }
                });
                // Uses the same enable rule as the remove-assignment item.
                l_canSetup.disableProperty().bind(l_slotModelContext.assignedProperty().not().or(l_slotOnlineBinding));
                l_ctxMenu.add(l_canSetup);
                l_slotModelContext.setContextMenu(l_ctxMenu);
                // Needed to run the SlotModelContext until CONFIGURED
                l_slotModelContext.getStateMachine().triggerTransition(ModelState.RUNNING);
                l_slotModelContext.getStateMachine().triggerTransition(ModelState.CONFIGURED);
                try {
                    // The slot's id goes into the child at the current position, and the whole
                    // node is written back each time; any failure is wrapped with the slot id,
                    // then logged and wrapped again by the outer catch.
                    IDANode l_slot = l_slotConfigNode.getChildren().get(l_writePosition);
                    l_slot.getChild("slotId").setString(l_slotModelContext.getId());
                    l_slotConfigVariable.write(l_slotConfigNode);
                } catch (Exception e) {
                    throw new RuntimeException("Error while loading SlotModelContext for slot: " + l_slotDefinition.getId(), e);
                }

                // The shared listeners are added only after the slot has reached CONFIGURED and
                // its id has been written.
                l_slotModelContext.getCoreDevice().addDeviceListener(this.m_deviceListener);
                l_slotModelContext.assignedProperty().addListener(m_assignmentListener);
                // Add the SlotModel to list of Slot Models
                this.m_systemSlots.add(l_slotModelContext);
                l_writePosition++;

                // For a controller slot, the edit model's slotConfig and LocationName values stay
                // in sync with the system model in both directions; this needs the system device
                // context set by onRunning.
                if (l_slotModelContext.isController()) {
                    // Bind the edit model slotConfig to the system slotConfig.
                    IDFXVariable l_controllerSlotConfig = l_slotModelContext.getSlotDeviceContext().getDevice().getVariable("slotConfig");
                    IDFXVariable l_systemSlotConfig = this.getModel().getDeviceContext().getDevice().getVariable("slotConfig");
                    l_controllerSlotConfig.valueProperty().bindBidirectional(l_systemSlotConfig.valueProperty());
                    // Controller slot is up. Bind the edit model locationName variable to the system locationName variable.
                    IDFXVariable l_controllerLocationName = l_slotModelContext.getSlotDeviceContext().getDevice().getVariable("LocationName");
                    IDFXVariable l_systemLocationName = this.getModel().getDeviceContext().getDevice().getVariable("LocationName");
                    l_controllerLocationName.valueProperty().bindBidirectional(l_systemLocationName.valueProperty());
                    // Copies LocationName changes from the controller slot's core device into the
                    // system core device (see SystemLocationNameVariableListener).
                    m_systemLocationNameVariableListener = new SystemLocationNameVariableListener();
                    l_slotModelContext.getCoreDevice().getVariable("LocationName").addVariableListener(m_systemLocationNameVariableListener);
                }
            }
            this.getCoreDevice().getAuthenticator().getHighestOfflineLevel();
        } catch (Exception e) {
            // Any failure while building the slots is logged as SEVERE and rethrown, so the
            // updating registration and model initialisation below do not run.
            LOG.log(Level.SEVERE, "Error while loading the slot definitions from the SOPAS System Driver.", e);
            throw new RuntimeException(e);
        }

        // On-change updating is registered only when the system has a LocationName variable and
        // the updating manager supports it; otherwise m_locationNameUpdating stays null.
        IDFXVariable l_variable = this.getModel().getDevice().getVariable("LocationName");
        IDFXUpdatingManager l_updatingManager = this.getModel().getDeviceContext().getUpdatingManager();
        if (l_variable != null && l_updatingManager.isOnChangeUpdatingSupported(l_variable)) {
            IDFXOnChangeUpdating l_updating = l_updatingManager.registerOnChangeUpdating(l_variable);
            this.setLocationNameUpdating(l_updating);
        }
        // Runs after all slots exist: the model is initialised, its features are built with the
        // system feature factory into the inherited m_features, and then the system configuration
        // to-do list is updated.
        this.getModel().initialize();
        this.m_features = this.getModel().initFeatures(new SystemFeatureFactory());
        this.getModel().updateSystemConfigTodoList();
    }

    /**
     * Linear search by slot id that returns the UID of the first match; it returns null when there
     * is no device info or no slot matches, for example searching "B" among slots A and B returns
     * B's UID.
     */
    private Long findUid(String slotId) {
        if (m_deviceInfo == null)
            return null;
        for (ETSlot l_slot : m_deviceInfo.getSlots()) {
            if (l_slot.getId().equals(slotId))
                return l_slot.getUID();
        }

        return null;
    }

    @Override
    public void onCheckConnectionFailed() {
        // Online slots go through GOING_OFFLINE and then COMMUNICATION_SET; slots still checking
        // their connection go straight to COMMUNICATION_SET; slots in any other state are left
        // alone.
        for (ETSlotModelContext l_slotModelContext : this.m_systemSlots) {
            if (l_slotModelContext.getModelState().equals(DFXModelState.ONLINE)) {
                l_slotModelContext.getStateMachine().triggerTransition(ModelState.GOING_OFFLINE);
                l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
            } else if (l_slotModelContext.getModelState().equals(DFXModelState.CHECK_CONNECTION)) {
                l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The model is terminated first; the slots are then taken from the system's slot list and
        // cast, so each entry must be an ETSlotModelContext or the cast throws.
        this.getModel().terminate();

        for (IDFXSystemSlot l_systemSlot : this.m_etSystem.getSystemSlots()) {
            ETSlotModelContext l_slotModelCtx = (ETSlotModelContext) l_systemSlot;
            if (l_slotModelCtx.isController()) {
                l_slotModelCtx.getCoreDevice().getVariable("LocationName").removeVariableListener(m_systemLocationNameVariableListener);
            }
            // Both shared listeners are removed before the slot is moved to DESTROYED.
            l_slotModelCtx.getCoreDevice().removeDeviceListener(this.m_deviceListener);
            l_slotModelCtx.assignedProperty().removeListener(m_assignmentListener);
            l_slotModelCtx.getStateMachine().triggerTransition(ModelState.DESTROYED);
        }
        // The location name updating is unregistered while the device context still exists, and
        // the context is released just before the model is disposed.
        IDFXOnChangeUpdating l_updating = this.getLocationNameUpdating();
        if (l_updating != null) {
            this.getModel().getDeviceContext().getUpdatingManager().unregisterOnChangeUpload(l_updating);
        }
        this.releaseDeviceContext(this.getModel().getDeviceContext());
        this.getModel().dispose();
    }

    private ICoreDevice getCoreDevice() {
        return this.m_etSystem.getCoreDevice();
    }

    /**
     * The same executor serves invokeLater, the device context and the completable read requests.
     */
    private SingleThreadedExecutor getDeviceExecutor() {
        return this.m_etSystem.getCoreDevice().getDeviceModelExecutor();
    }

    private IDFXDeviceContext obtainDeviceContext() {
        UnitSystemSwitch l_unitSystemSwitch = AppContext.getBean("UnitSystemSwitch", UnitSystemSwitch.class);
        // If the unit system switch bean is missing, a null global unit system property is passed
        // to the factory.
        ReadOnlyObjectProperty<DFXUnitSystem> l_globalUnitSystemProperty = l_unitSystemSwitch != null ? l_unitSystemSwitch.globalDFXUnitSystemProperty() : null;
        return DFXDeviceContextFactory.obtainDeviceContext(this.getCoreDevice(), this.getDeviceExecutor(), l_globalUnitSystemProperty);
    }

    private void releaseDeviceContext(IDFXDeviceContext deviceContext) {
        DFXDeviceContextFactory.releaseDeviceContext(deviceContext);
    }

    @Override
    public ReadOnlyBooleanProperty busyProperty() {
        return null;
    }

    @Override
    public ReadOnlyObjectProperty<DFXUserLevel> userLevelProperty() {
        return m_userLevelProperty.getReadOnlyProperty();
    }

    @Override
    public void setBlobCallback(DFXBlobCallback blobCallback) {
    }

    @Override
    public void requestReadAllFromDevice() {
        // Builds a manual upload of all variables and queues it; the call returns at once without
        // a result.
        UploadVariablesTask l_uploadVariablesTask = this.m_etSystem.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
                this.m_etSystem.getMessageBoxHandler());
        this.getGlobalTaskManager().enqueue(l_uploadVariablesTask);
    }

    @Override
    public CompletableFuture<IDFXReadRequestResult> requestReadAllFromDeviceCompletable() {
        // Builds the same manual upload but runs it through runUploadCompletable on the device
        // model executor, so the caller gets the read result from the returned future.
        return runUploadCompletable(this.m_etSystem.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
                this.m_etSystem.getMessageBoxHandler()), this.m_etSystem.getCoreDevice().getDeviceModelExecutor());
    }

    @Override
    public void requestReadFromDevice(String... itemNames) {
        // Limits the manual upload to the named items, passed as a fixed-size list built from the
        // varargs array.
        UploadVariablesTask l_uploadVariablesTask = this.m_etSystem.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
                this.m_etSystem.getMessageBoxHandler(), Arrays.asList(itemNames));
        this.getGlobalTaskManager().enqueue(l_uploadVariablesTask);
    }

    @Override
    public CompletableFuture<IDFXReadRequestResult> requestReadFromDeviceCompletable(String... itemNames) {
        return runUploadCompletable(this.m_etSystem.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD,
                this.m_etSystem.getMessageBoxHandler(), Arrays.asList(itemNames)), this.m_etSystem.getCoreDevice().getDeviceModelExecutor());
    }

    @Override
    public IDFXConfigurationManager getConfigurationManager() {
        return null;
    }

    @Override
    public boolean checkCompatibility(IDFXDriverIdent driverIdent) {
        // The base class compares this context's fixed driver ident with the given one.
        return super.checkCompatibility(this.m_driverIdentProperty.get(), driverIdent);
    }

    @Override
    public IntegerProperty processDataPollingIntervalProperty() {
        return new SimpleIntegerProperty();
    }

    @Override
    public ReadOnlyObjectProperty<DFXUnitSystem> currentUnitSystemProperty() {
        // Taken from the unit system property of the base class; getCurrentUnitSystem reads its
        // current value.
        return getUnitSystemProperty();
    }

    @Override
    public DFXUnitSystem getCurrentUnitSystem() {
        return currentUnitSystemProperty().getValue();
    }

    /**
     * Added to every slot's core device; a change in any slot's synchron state makes the system
     * recompute its overall sync state.
     */
    private class SlotListener extends DADeviceListener {

        @Override
        public void synchronChanged(IDADevice source, boolean isSynchron) {
            ((ETSystem) m_etSystem).updateSyncState();
        }
    }

    /**
     * Synchronized on the listener instance; each new controller LocationName value is written
     * into the system core device's variable with the current time as its timestamp.
     */
    private class SystemLocationNameVariableListener extends DAVariableListener {

        @Override
        public synchronized void valueChanged(IDAVariable source, IDANode newValue) {
            ((CoreVariable) getCoreDevice().getVariable("LocationName")).setValue(newValue, System.currentTimeMillis());
        }
    }

}
