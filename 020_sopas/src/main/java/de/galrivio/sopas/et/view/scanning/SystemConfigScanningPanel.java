/*
 * Scanning panel for the system configuration view: the user assigns one scanned device to the
 * slot currently selected in a separate slot model. Each list cell drags a scan result out of the
 * list, and a per-device registry keeps a device shown by at most one cell at a time.
 * wireSelectedSlotWithSelectedScanresult joins the slot selection and the device selection into
 * one boolean, which gates the Enter key here and the assign controls in the menu and toolbar. The
 * host must call initSystemScanningPanel and wireSelectedSlotWithSelectedScanresult, and it must
 * call setSystem before an assignment runs. assignScannedDeviceToSlot queues the work as a task
 * and clears the slot selection.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.systemconfig.SlotSelectionModel;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultIdentifier;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.system.AddScannedDeviceToSlotTask;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.fx.controls.common.Type;
import de.galrivio.sopas.one.fx.controls.notice.Notice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class SystemConfigScanningPanel extends ScanningPanel {

    //------------------------------ Custom ScanPlateCell for drag & drop ----------------------------------------------

    private class SystemConfigScanPlateCell extends ListCell<IScannedDevice> {

        /**
         * One plate per cell, reused for every item the cell shows. Only its item and drag handler
         * change.
         */
        private final ScanPlate m_scanPlate;
        /**
         * The device this cell last registered. It is needed to remove that device's registry
         * entry when the cell is given another item.
         */
        private IScannedDevice m_item;

        private SystemConfigScanPlateCell() {
            m_scanPlate = new ScanPlate(getResources());
        }

        @Override
        protected void updateItem(final IScannedDevice item, final boolean empty) {

            // super.updateItem must run first, because the setId call below reads getItem(), which
            // then returns the new item.
            super.updateItem(item, empty);

            //unregister the item previously bound to this cell
            if(m_item != null) {
                // The removal is keyed by device only, so it drops that device's entry whichever
                // cell the entry points to.
                m_scanPlateRegistry.remove(m_item);
            }
            m_item = item;
            
            if(item == null || empty) {
                // Empty cells drop their drag handler, so no drag can start from a blank row.
                m_scanPlate.setOnDragDetected(null);
                setGraphic(null);
            }
            else {
                //if other cell already holds this item: free that cell explicitely 
                final SystemConfigScanPlateCell previousCell = m_scanPlateRegistry.get(item);
                
                // Example: cell A shows device D and cell B is now given D. B finds A in the
                // registry and calls A.updateItem(null, true). That call removes D's entry and
                // blanks A. B then registers D below, so D ends up on a single cell.
                if(previousCell != null)
                    previousCell.updateItem(null, true);
                
                m_scanPlateRegistry.put(item, this);
                
                // Each fill installs a new handler that captures this item. The handler replaces
                // the previous one, so a recycled cell never drags its old device.
                m_scanPlate.setOnDragDetected(new EventHandler<MouseEvent>() {

                    @Override
                    public void handle(MouseEvent event) {
                        // The payload is built from the list's selected device. The project check
                        // below uses this cell's own item.
                        IScannedDevice l_selectedDevice = getScanResultListView().getSelectionModel().getSelectedItem();
                        
                        // The drag is refused when nothing is selected, when the selection is a
                        // system, or when the project already contains this cell's device.
                        // Consuming the event stops it from going any further.
                        if(l_selectedDevice == null || l_selectedDevice.isSystem() ||
                           AppContext.getBean("Project",Project.class).contains(item)){
                            
                            event.consume();
                            return;
                        }
                            
                        Dragboard l_db = m_scanPlate.startDragAndDrop(TransferMode.ANY);

                        Map<DataFormat, Object> l_content = new HashMap<DataFormat, Object>();
  
                        // The dragboard carries only a ScanResultIdentifier under the
                        // ET_SELECTED_SCAN_RESULT format, not the device object itself. A drop
                        // target has to recognise that format.
                        l_content.put(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT, new ScanResultIdentifier(l_selectedDevice));

                        l_db.setContent(l_content);
                    }
                });
             
                setGraphic(m_scanPlate);
                // The id is built from the serial number, so two cells showing devices with equal
                // serial numbers get equal ids.
                setId("scannedDevice-sn-" + getItem().getSerialNumber());
            }

            // The plate is updated on both paths, including with null when the cell becomes empty.
            m_scanPlate.updateItem(item, empty);
        }

    }

    //----------------------------------- End custom ScanPlateCell ---------------------------------------------------

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SystemConfigScanningPanel.class);
    /**
     * True means the current selection cannot be assigned. It starts true, so nothing is
     * assignable until wireSelectedSlotWithSelectedScanresult binds it.
     */
    private final ReadOnlyBooleanWrapper m_noAssignableItemSelectedProperty;

    /**
     * Creates the scanning panel used within the system configuration.
     * 
     * @param scanResultRepository the Repository to gather all scan results
     * @param scanJobRepository an repository which is holding the scanjobs
     */
    public SystemConfigScanningPanel(final ScanResultRepository scanResultRepository, final IScanJobRepository scanJobRepository) {
        super(scanResultRepository, scanJobRepository);
        m_noAssignableItemSelectedProperty = new ReadOnlyBooleanWrapper(true);
    }

    public void initSystemScanningPanel() {

        // doInitialize runs before the list view's selection mode is changed and before the filter
        // and notice are added.
        doInitialize();

        // Single selection matches the assign rule, which needs exactly one selected device, and
        // the drag, which reads one selected item.
        getScanResultListView().getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // An event filter sees the key press before child controls do. Enter therefore assigns
        // even while the list has focus, but only when the property allows it.
        addEventFilter(KeyEvent.KEY_PRESSED, new javafx.event.EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent event) {
                if(event.getCode() == KeyCode.ENTER && !m_noAssignableItemSelectedProperty.get()) {
                    assignScannedDeviceToSlot();
                }
            }
        });

        /* information to show when no matching devices were found */
        final Notice l_noMatchingDeviceInformation = new Notice();
        final Text l_noMatchingDeviceContent = new Text(RES.getString("notice.nomatchingdevices.text"));
        // A fixed wrapping width, in pixels, so the notice text breaks into lines instead of
        // growing the panel sideways.
        l_noMatchingDeviceContent.setWrappingWidth(245);

        l_noMatchingDeviceInformation.initialize(RES.getString("notice.nomatchingdevices.title"),
                                                 Type.INFORMATION,
                                                 new VBox(10, l_noMatchingDeviceContent));

        // The listed dependencies are the observables whose changes make the binding recompute.
        // Any new condition added to call() needs its observable listed here too.
        FXUtil.bindManagedAndVisible(Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The notice shows only when no task is submitted, the repository holds results,
                // and the filter leaves none of them. An empty repository therefore shows no
                // notice, and neither does a running scan.
                if(!getTaskDisplay().submittedProperty().get() && !getScanResultRepository().getScanResults().isEmpty()
                   && getScanResultRepositoryFilter().getFilteredScanResults().isEmpty()){
                    
                    return true;
                }
                else {
                    return false;
                }
            }

        }, getTaskDisplay().submittedProperty(), getScanResultRepository().getScanResults().emptyProperty(), getScanResultRepositoryFilter()
                                                                                                           .filteredScanResultsProperty()
                                                                                                           .emptyProperty()),
                                     l_noMatchingDeviceInformation);

        addNotice(l_noMatchingDeviceInformation);
    }

    @Override
    protected Callback<ListView<IScannedDevice>, ListCell<IScannedDevice>> createScanPanelCellFactory() {
        return new Callback<ListView<IScannedDevice>, ListCell<IScannedDevice>>() {
            @Override
            public ListCell<IScannedDevice> call(final ListView<IScannedDevice> param) {
                // Every cell the list view asks for is a drag-capable cell that takes part in the
                // shared registry.
                return new SystemConfigScanPlateCell();
            }
        };
    }

    /**
     * Maintain a relation between a {@link IScannedDevice} and its {@link SystemConfigScanPlateCell}.
     */
    private Map<IScannedDevice, SystemConfigScanPlateCell> m_scanPlateRegistry = new WeakHashMap<>();
    /**
     * Stays null until wireSelectedSlotWithSelectedScanresult is called. assignScannedDeviceToSlot
     * reads it.
     */
    private SlotSelectionModel m_slotSelectionModel;
    /**
     * Stays null until setSystem is called. It is passed unchanged to the task.
     */
    private IETSystem m_system;

    /**
     * Wires the currently selected slot with the selected element within this panel. The property will be updated
     * as soon as the slot selection or the device selection within this panel changes.
     * 
     * @param slotSelectionModel the model holding the slot selection
     */
    public void wireSelectedSlotWithSelectedScanresult(final SlotSelectionModel slotSelectionModel) {
        m_slotSelectionModel = slotSelectionModel;
        // bind replaces any earlier binding, so calling this again rewires the property to the new
        // slot model.
        m_noAssignableItemSelectedProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                // Any count other than exactly one falls through to true. For example, zero or two
                // selected devices make the selection not assignable.
                final int l_selectedItemCount = getSelectedDevices().size();

                if(l_selectedItemCount == 1){
                    IDFXSystemSlot l_selectedSlot = m_slotSelectionModel.selectedItemProperty().get();
                    IScannedDevice l_selectedScanresult = getSelectedDevices().get(0);

                    // Example: one device is selected, it is not a system, its connection is
                    // valid, an unassigned slot is selected, and the slot's matcher accepts the
                    // device's type and version. The result is false, which enables the assign
                    // controls. Failing any single check gives true.
                    if(l_selectedSlot != null && l_selectedScanresult != null && !l_selectedScanresult.isSystem() && !l_selectedScanresult
                                                                                                                 .connectionInvalidProperty()
                                                                                                                 .get() && !l_selectedSlot
                                                                                                                                           .isAssigned() && l_selectedSlot
                                                                                                                                                                                    .getMatcher()
                                                                                                                                                                                    .matches(l_selectedScanresult
                                                                                                                                                                                                                   .getType(),
                                                                                                                                                                                             l_selectedScanresult
                                                                                                                                                                                                                   .getVersion())){
                        
                        return false;
                    }
                }
                // The binding depends on the slot selection and the selected-devices list, so it
                // recomputes when either one changes.
                return true;
            }
        }, m_slotSelectionModel.selectedItemProperty(), getSelectedDevices()));
    }

    /**
     * Property indicating that the current selection cannot be assigned to the selected slot.
     * <p>
     * This could happen by the following reasons:
     * <ul>
     * <li>not exactly one scanned device is selected</li>
     * <li>no slot is selected or the selected slot is already assigned</li>
     * <li>selected scanned device is a system or its connection is invalid</li>
     * <li>selected scanned device does not match the selected slot</li>
     * </ul>
     * 
     * @return the read-only property
     */
    ReadOnlyBooleanProperty noAssignableItemSelectedProperty() {
        return m_noAssignableItemSelectedProperty.getReadOnlyProperty();
    }

    /**
     * Assigns the current selected scanresult to current slot.
     */
    void assignScannedDeviceToSlot() {

        // Preconditions: exactly one device is selected (get(0) throws on an empty list), the slot
        // model is wired, and the panel is in a window so that the message handler has an owner.
        // Callers guard this with noAssignableItemSelectedProperty.
        final AddScannedDeviceToSlotTask l_addToSlotTask = new AddScannedDeviceToSlotTask(m_system,
                                                                                          getSelectedDevices().get(0),
                                                                                          m_slotSelectionModel.getSelectedItem(),
                                                                                          new FXMessageBoxHandler(getScene().getWindow()));
        // The task is only queued here. It runs later under the global task manager, so the slot
        // is not yet assigned when this method returns.
        AppContext.getBean("GlobalTaskManager",IGlobalTaskManager.class).enqueue(l_addToSlotTask);
        // Clearing the slot selection changes one of the binding's dependencies. The binding then
        // yields true while no slot is selected, which disables assigning again until a slot is
        // chosen.
        m_slotSelectionModel.clearSelection();

    }

    /**
     * Sets the system to which the devices should be added.
     * 
     * @param system the system
     */
    public void setSystem(final IETSystem system) {
        m_system = system;
    }

}
