/*
 * Shows every device of a project as a row in a multi-select JavaFX table and keeps that table in
 * step with per-device state. The constructor loads the FXML fields, restores the persisted column
 * layout, and wires the cell factories, row double-click and drag handlers, and a selection
 * listener. It also binds the column sort types to a settings object that it hands to the project
 * view settings. ProjectObserver reacts to changes in the project's device list by attaching or
 * detaching a selected-property listener, a context menu and a task display per device, stored in
 * maps keyed by device that the cells read when they render. update() rebuilds the row entries,
 * and selection is mirrored in both directions under the shared m_selectionModelChanging flag so
 * neither side echoes back into the other.
 */
package de.galrivio.sopas.et.view.list;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.OpenSingleDeviceValidator;
import de.galrivio.sopas.et.ipconfig.IPConfigController;
import de.galrivio.sopas.et.view.device.actions.DeviceContextMenu;
import de.galrivio.sopas.et.view.device.actions.DriverInstallAction;
import de.galrivio.sopas.et.view.device.actions.SystemDeviceContextMenu;
import de.galrivio.sopas.et.view.plate.DeviceErrorHelper;
import de.galrivio.sopas.etlogic.project.IConnectionKeyListener;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.OpenDeviceWindowTask;
import de.galrivio.sopas.etlogic.util.DeviceStatusHelper;
import de.galrivio.sopas.etlogic.view.list.DeviceListViewSettings;
import de.galrivio.sopas.etlogic.view.list.SortOrderResolver;
import de.galrivio.sopas.framework.device.view.AggregatedDeviceStates;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.scl.ICola2DeviceInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

/**
 * View for showing all devices of a project as a flat list (based on a {@link TableView}).
 *
 */
public class DeviceListView extends VBox implements IConnectionKeyListener {

   private static final Logger LOG = Logger.getLogger(DeviceListView.class.getName());

   /**
    * Filled by the FXML load in the constructor; each row item is a DeviceTableEntry wrapping one
    * device.
    */
   @FXML
   private TableView<DeviceTableEntry> deviceTable;

   /**
    * Both status columns use the entry itself as the cell value, so their cells get the whole
    * entry and bind to the device's live properties themselves.
    */
   @FXML
   private TableColumn<DeviceTableEntry, DeviceTableEntry> deviceStatusColumn;

   @FXML
   private TableColumn<DeviceTableEntry, DeviceTableEntry> communicationStatusColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> typeColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> nameColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> serialnumberColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> connectionColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> versionColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> firmwareColumn;

   @FXML
   private TableColumn<DeviceTableEntry, String> userlevelColumn;

   /**
    * Source of the device list, read by update() and observed through ProjectObserver.
    */
   private final Project                                 m_project;
   /**
    * Holds each device's selected-property listener so the identical instance can be passed to
    * removeListener when the device leaves the project.
    */
   private final Map<IETDevice, ChangeListener<Boolean>> m_selectionListener = new HashMap<>();
   /**
    * Task displays registered in the TaskDisplayRegistry, one per device; cells read submitted and
    * progress state from them.
    */
   private final Map<IETDevice, TableTaskDisplay>        m_taskDisplays      = new HashMap<>();
   /**
    * Context menus that BaseCell attaches to every cell of a device's row; filled and emptied by
    * ProjectObserver.
    */
   private final Map<IETDevice, DeviceContextMenuHolder> m_contextMenus      = new HashMap<>();
   /**
    * Filled only by update(); the per-device selected listeners use it to find the entry and from
    * it the row index.
    */
   private final Map<IETDevice, DeviceTableEntry>        m_entryByDevice     = new HashMap<>();
   private ListChangeListener<DeviceTableEntry>          m_tableSelectionListener;

   private final DeviceListViewSettings m_settings;
   private final TableViewPersistence<DeviceTableEntry> m_tableViewPersistence;
   /**
    * Reentrancy guard shared by the table selection listener and the per-device selected
    * listeners: while one side is pushing a selection change, the other side's listener returns at
    * once instead of writing the change back.
    */
   private boolean m_selectionModelChanging = false;

   /**
    * Creates a new view for showing all devices of a project.
    * 
    * @param project
    *           the project used to get the devices
    */
   public DeviceListView(final Project project, final ProjectViewSettings projectViewSettings) {
      setId("DeviceListView");
      m_project = project;

      try {
         // Populates the @FXML fields; every column is used right below, so a load failure is
         // rethrown unchecked rather than continuing with null fields.
         FXUtil.loadFXML(this, this);
      } catch (IOException e) {
         LOG.log(Level.SEVERE, "Couldn't load DeviceListView.fxml");
         throw new RuntimeException(e);
      }

      // The saved layout is restored before the factories and sort bindings are set up, and
      // startTracker() is only called as the constructor's last step.
      m_tableViewPersistence = new TableViewPersistence<>(deviceTable, ETPrefs.getUserPrefs("DeviceListView"));
      m_tableViewPersistence.restore();

      // Each row opens its device on a primary double click and takes part in drag and drop
      // through the row handlers.
      deviceTable.setRowFactory(tv -> {
         TableRow<DeviceTableEntry> l_row = new TableRow<DeviceTableEntry>();
         l_row.setOnMouseClicked(e -> {
            // Filler rows below the last device have a null item, so they ignore double clicks.
            if (e.getClickCount() == 2 && e.getButton() == MouseButton.PRIMARY && l_row.getItem() != null) {
               IETDevice l_device = l_row.getItem().getDevice();
               if (l_device != null) {
                  // An available device gets an open-window task queued on the global task
                  // manager; an unavailable one shows the open error for the scene's window
                  // instead.
                  if (l_device.isAvailable()) {
                     OpenDeviceWindowTask l_task = l_device.getTaskFactory().createOpenDeviceWindowTask(
                              new OpenSingleDeviceValidator(getScene().getWindow(), l_device), new FXResultHandler(),
                              false);
                     AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);                  
                  } else {
                     new DeviceErrorHelper(l_device).showErrorOnOpen(getScene().getWindow());
                  }
               }
            }
         });
         l_row.setOnDragDropped(new DeviceListRowDragDroppedHandler(this, l_row));
         l_row.setOnDragOver(new DeviceListRowDragOverHandler(l_row));
         return l_row;
      });

      deviceStatusColumn.setCellFactory(column -> new DeviceStatusCell());
      // The binding has no dependencies, so it only hands the entry to the cell once; live updates
      // come from the bindings the cells create.
      deviceStatusColumn.setCellValueFactory(c -> Bindings.createObjectBinding(() -> c.getValue()));

      communicationStatusColumn.setCellFactory(column -> new CommunicationStatusCell());
      communicationStatusColumn.setCellValueFactory(c -> Bindings.createObjectBinding(() -> c.getValue()));

      typeColumn.setCellFactory(column -> new TypeCell());
      // PropertyValueFactory finds the value by reflection on DeviceTableEntry, through a
      // typeProperty() method or else a getType() getter.
      typeColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("type"));

      // The name given to StringCell is the prefix of the cell id, e.g. "name-cell-row-3".
      nameColumn.setCellFactory(column -> new StringCell("name"));
      nameColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("locationName"));

      serialnumberColumn.setCellFactory(column -> new StringCell("serialnumber"));
      serialnumberColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("serialNumber"));

      connectionColumn.setCellFactory(column -> new StringCell("connection"));
      connectionColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("connectionId"));

      versionColumn.setCellFactory(column -> new VersionCell());
      versionColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("version"));

      firmwareColumn.setCellFactory(column -> new StringCell("firmware"));
      firmwareColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("firmware"));

      userlevelColumn.setCellFactory(column -> new StringCell("userlevel"));
      userlevelColumn.setCellValueFactory(new PropertyValueFactory<DeviceTableEntry, String>("userLevel"));

      final TableView.TableViewSelectionModel<DeviceTableEntry> l_selectionModel = deviceTable.getSelectionModel();
      l_selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
      // Mirrors table selection into the entries: removed items get setSelected(false) and added
      // items setSelected(true), and null items are skipped.
      m_tableSelectionListener = new ListChangeListener<DeviceTableEntry>() {

         @Override
         public void onChanged(final Change<? extends DeviceTableEntry> change) {
            // A set flag means a device's selected listener is changing the selection model right
            // now, so this change must not be pushed back.
            if (m_selectionModelChanging) {
               return;
            }
            // The finally block resets the flag even if setSelected throws; a flag stuck at true
            // would make both listeners ignore every later change.
            try {
               m_selectionModelChanging = true;
               while (change.next()) {
                  for (DeviceTableEntry e : change.getRemoved()) {
                     if(e != null) {
                        e.setSelected(false);
                     }
                  }
                  for (DeviceTableEntry e : change.getAddedSubList()) {
                     if(e != null) {
                        e.setSelected(true);
                     }
                  }
               }
            } finally {
               m_selectionModelChanging = false;
            }
         }
      };

      activateTableSelectionListener();

      // From here on, additions and removals in the device list drive ProjectObserver, which sets
      // up and tears down per-device listeners, menus and task displays.
      m_project.addConnectionKeyChangedListener(this);
      m_project.getDevices().addListener(new ProjectObserver());

      // Drops and drag-overs on the table area itself, outside any row, go to these table-level
      // handlers.
      deviceTable.setOnDragOver(new DeviceListViewDragOverHandler());
      deviceTable.setOnDragDropped(new DeviceListViewDragDroppedHandler(this));

      // The resolver gets the table's live sort-order list and all nine columns, in table order.
      SortOrderResolver<DeviceTableEntry> l_sortOrderResolver = new SortOrderResolver<DeviceTableEntry>(deviceTable.getSortOrder(),
            Arrays.asList(deviceStatusColumn, communicationStatusColumn, typeColumn, nameColumn, serialnumberColumn,
                  connectionColumn, versionColumn, firmwareColumn, userlevelColumn));
      m_settings = new DeviceListViewSettings();
      m_settings.setSortOrderResolver(l_sortOrderResolver);
      // These bidirectional bindings keep the seven text columns' sort directions equal to the
      // settings, in either direction of change; the two status columns have no such binding.
      m_settings.typeColumnSortTypeProperty().bindBidirectional(typeColumn.sortTypeProperty());
      m_settings.nameColumnSortTypeProperty().bindBidirectional(nameColumn.sortTypeProperty());
      m_settings.serialNumberColumnSortTypeProperty().bindBidirectional(serialnumberColumn.sortTypeProperty());
      m_settings.connectionColumnSortTypeProperty().bindBidirectional(connectionColumn.sortTypeProperty());
      m_settings.versionColumnSortTypeProperty().bindBidirectional(versionColumn.sortTypeProperty());
      m_settings.firmwareColumnSortTypeProperty().bindBidirectional(firmwareColumn.sortTypeProperty());
      m_settings.userLevelColumnSortTypeProperty().bindBidirectional(userlevelColumn.sortTypeProperty());

      projectViewSettings.setDeviceListViewSettings(m_settings);

      // Started only now, after all column and sort wiring is done.
      m_tableViewPersistence.startTracker();
   }

   private void activateTableSelectionListener() {
      deviceTable.getSelectionModel().getSelectedItems().addListener(m_tableSelectionListener);
   }
   
   private void deactivateTableSelectionListener() {
      deviceTable.getSelectionModel().getSelectedItems().removeListener(m_tableSelectionListener);
   }

   /**
    * Updates the view by (re-)reading the project's devices.
    */
   public void update() {
      try {
         // Clearing and refilling the items changes the selection model; with the listener
         // detached those changes don't reach setSelected on any entry, and finally re-attaches it
         // even if the rebuild throws.
         deactivateTableSelectionListener();
         
         // first .. remove all entries
         for (DeviceTableEntry e : m_entryByDevice.values()) {
            // Old entries are told to drop their device before the map forgets them.
            e.removeDevice();
         }
         m_entryByDevice.clear();

         // now, create new entries
         DeviceTableEntry l_root = new DeviceTableEntry(-1);
         for (IETDevice d : m_project.getDevices()) {
            DeviceTableEntry l_entry = new DeviceTableEntry(d);
            l_root.addChild(l_entry);
            m_entryByDevice.put(d, l_entry);
         }

         // Only the table mutations run inside FXUtil.runLaterAndWait; the entry map is built
         // before it.
         FXUtil.runLaterAndWait(() -> {
            // plug in new entries
            deviceTable.getItems().clear();
            // Items are added in the project's device order and are then re-sorted.
            for (IETDevice d : m_project.getDevices()) {
               deviceTable.getItems().add(m_entryByDevice.get(d));
            }

            // sort by type if no sort order is set yet
            if (deviceTable.getSortOrder().size() == 0) {
               deviceTable.getSortOrder().add(typeColumn);
            }
            deviceTable.sort();

            // now reselect selected items
            for (DeviceTableEntry e: m_entryByDevice.values()) {
               if (e.isSelected()) {
                  deviceTable.getSelectionModel().select(e);
               }
            }
         });

      } finally {
         activateTableSelectionListener();
      }                     
   }

   /**
    * Returns the {@link TableView} of the view.
    * 
    * @return the {@link TableView} of the view
    */
   public TableView<DeviceTableEntry> getTableView() {
      return deviceTable;
   }

   /**
    * Keeps the per-device maps in step with the project's device list: every added device gets a
    * selected listener, a context menu and a registered task display, and every removed device has
    * all three undone.
    */
   private class ProjectObserver implements ListChangeListener<IETDevice> {

      @Override
      public void onChanged(final Change<? extends IETDevice> change) {
         while (change.next()) {
            if (change.wasAdded()) {
               for (final IETDevice l_device : change.getAddedSubList()) {
                  // Pushes a device's selected flag into the table's selection model, the reverse
                  // direction of the table selection listener.
                  final ChangeListener<Boolean> l_selListener = new ChangeListener<Boolean>() {

                     @Override
                     public void changed(final ObservableValue<? extends Boolean> changeObject, final Boolean oldValue,
                           final Boolean newValue) {
                        if (m_selectionModelChanging){
                           return;
                        }

                        try {
                           m_selectionModelChanging = true;
                           
                           DeviceTableEntry l_entry = m_entryByDevice.get(l_device);
                           int l_index = deviceTable.getItems().indexOf(l_entry);
                           TableView.TableViewSelectionModel<DeviceTableEntry> l_selectionModel = deviceTable.getSelectionModel();
                           // The model is only touched when it differs, e.g. newValue true with
                           // that row already selected does nothing.
                           if (l_selectionModel.isSelected(l_index) != newValue) {
                              if (newValue) {
                                 l_selectionModel.select(l_index);
                              } else {
                                 l_selectionModel.clearSelection(l_index);
                              }
                           }
                        }
                        finally {
                           m_selectionModelChanging = false;
                        }
                     }
                  };
                  // The same listener instance is stored so removal can find it.
                  l_device.selectedProperty().addListener(l_selListener);
                  m_selectionListener.put(l_device, l_selListener);

                  // System devices get a SystemDeviceContextMenu, all others a DeviceContextMenu;
                  // it is bound to the device and then wrapped in a holder that carries its items.
                  DeviceContextMenu l_deviceContextMenu = createContextMenu(l_device);
                  l_deviceContextMenu.bind(l_device);
                  DeviceContextMenuHolder l_contextMenu = new DeviceContextMenuHolder(l_deviceContextMenu);
                  m_contextMenus.put(l_device, l_contextMenu);

                  // The display is registered application-wide and accepts only DeviceTask
                  // instances for this device.
                  TableTaskDisplay l_taskDisplay = new TableTaskDisplay(l_device);
                  TaskDisplayRegistry l_registry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
                  l_registry.register(l_taskDisplay);
                  m_taskDisplays.put(l_device, l_taskDisplay);
               }
            }

            if (change.wasRemoved()) {
               for (final IETDevice l_device : change.getRemoved()) {
                  DeviceContextMenuHolder l_contextMenuHolder = m_contextMenus.remove(l_device);
                  // The holder's inner menu is unbound from the device before the holder is
                  // dropped.
                  l_contextMenuHolder.m_dcm.unbind();

                  l_device.selectedProperty().removeListener(m_selectionListener.remove(l_device));

                  TaskDisplayRegistry l_registry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
                  l_registry.unregister(m_taskDisplays.remove(l_device));
               }
            }
         }
      }

      private DeviceContextMenu createContextMenu(final IETDevice device) {
         if (device.isSystem()) {
            return new SystemDeviceContextMenu(deviceTable);
         }
         return new DeviceContextMenu(deviceTable);
      }
   }

   /**
    * Common base for every column's cells: gives the cell an id and the row device's context menu,
    * disables it while a task for the device is submitted, and offers property lookups that fall
    * back to fixed values when no device or task display is found.
    */
   private class BaseCell<T> extends TableCell<DeviceTableEntry, T> {

      private final String m_name;

      protected BaseCell(final String name) {
         m_name = name;
      }

      @Override
      public void updateItem(final T item, final boolean empty) {
         super.updateItem(item, empty);

         // The device is found by row index rather than from the item, because the item type
         // differs per column.
         IETDevice l_device = getRowDevice();
         if (!empty && l_device != null) {
            // For row index 2 in the version column this gives "version-cell-row-2".
            setId(m_name + "-cell-row-" + getIndex());
            setContextMenu(m_contextMenus.get(l_device));

            final TableTaskDisplay l_taskDisplay = m_taskDisplays.get(l_device);
            if (l_taskDisplay != null) {
               // Cells are reused across rows, so the disable binding is always replaced or
               // removed to drop the one from the previous device.
               disableProperty().bind(l_taskDisplay.submittedProperty());
            } else {
               disableProperty().unbind();
            }
         } else {
            setId(null);
            setContextMenu(null);
         }
      }

      /**
       * Returns null when the index is outside the items, e.g. -1 or a filler row past the last
       * device.
       */
      protected IETDevice getRowDevice() {
         if (getIndex() >= 0 && getIndex() < getTableView().getItems().size()) {
            DeviceTableEntry l_entry = getTableView().getItems().get(getIndex());
            if (l_entry != null) {
               return l_entry.getDevice();
            }
         }

         return null;
      }

      /**
       * The fallback is a new, unbound property holding false, so anything bound to it stays
       * false.
       */
      protected BooleanProperty submittedProperty(final IETDevice device) {
         if (device != null) {
            TableTaskDisplay l_display = m_taskDisplays.get(device);
            if (l_display != null) {
               return l_display.submittedProperty();
            }
         }

         return new SimpleBooleanProperty();
      }

      protected DoubleProperty progressProperty(final IETDevice device) {
         if (device != null) {
            TableTaskDisplay l_display = m_taskDisplays.get(device);
            if (l_display != null) {
               return l_display.progressProperty();
            }
         }

         return new SimpleDoubleProperty();
      }

      /**
       * Without a device the status stays DS_UnknownState.
       */
      protected ReadOnlyObjectProperty<ICola2DeviceInfo.DeviceStatus> deviceStatusProperty(final IETDevice device) {
         return device == null ? new SimpleObjectProperty<ICola2DeviceInfo.DeviceStatus>(ICola2DeviceInfo.DeviceStatus.DS_UnknownState) : device.deviceStatusProperty();
      }

      /**
       * Builds a new property holding the traffic light for the status at call time; it does not
       * follow later status changes, so DeviceStatusCell rebuilds its graphic whenever the status
       * property changes.
       */
      protected ObservableValue<TrafficLight.Status> devStatusLightProperty(final IETDevice device) {
         return device == null ? new SimpleObjectProperty<TrafficLight.Status>(TrafficLight.Status.OFF) : new SimpleObjectProperty<TrafficLight.Status>(DeviceStatusHelper.getTrafficLightFor(device.getDeviceStatus()));
      }

      /**
       * Unlike the device status light, this returns the aggregated states' live property, so the
       * light follows changes by itself.
       */
      protected ObservableValue<TrafficLight.Status> comStatusLightProperty(final IETDevice device) {
         return device == null ? new SimpleObjectProperty<TrafficLight.Status>(TrafficLight.Status.OFF) : device.getAggregatedDeviceStates().statusLightsProperty();
      }
   }

   /**
    * Shows the device status as a tooltip text and a small traffic light, both recomputed whenever
    * the device's status property changes; with no status, neither tooltip nor graphic is shown.
    */
   private class DeviceStatusCell extends BaseCell<DeviceTableEntry> {

      protected DeviceStatusCell() {
         super("deviceStatus");
      }

      @Override
      public void updateItem(final DeviceTableEntry item, final boolean empty) {
         super.updateItem(item, empty);
         // Inline style that centers the traffic light in the cell.
         setStyle("-fx-alignment:center;");

         if (item != null && !empty) {
            tooltipProperty().bind(Bindings.createObjectBinding(new Callable<Tooltip>() {
               @Override
               public Tooltip call() throws Exception {
                  if (item.getDevice().getDeviceStatus() != null) {
                     return new Tooltip(DeviceStatusHelper.getDeviceStatusMessage(item.getDevice().getDeviceStatus()));
                  } else {
                     return null;
                  }
               }
            }, deviceStatusProperty(item.getDevice())));

            graphicProperty().bind(Bindings.createObjectBinding(new Callable<Node>() {

               @Override
               public Node call() throws Exception {
                  if (item.getDevice().getDeviceStatus() != null) {
                     TrafficLight l_statusLights = new TrafficLight();
                     // The light is fixed at 31 by 13 pixels so it fits the row height.
                     l_statusLights.setPrefHeight(13);
                     l_statusLights.setMaxHeight(13);
                     l_statusLights.setPrefWidth(31);
                     l_statusLights.setMaxWidth(31);
                     l_statusLights.statusProperty().bind(devStatusLightProperty(item.getDevice()));
                     l_statusLights.setPadding(new Insets(1, 0, 0, 0));
                     return l_statusLights;
                  }
                  return null;
               }

            }, deviceStatusProperty(item.getDevice())));
         } else {
            // A bound property can't be set in JavaFX, so each binding is removed before its value
            // is cleared.
            graphicProperty().unbind();
            setGraphic(null);
            tooltipProperty().unbind();
            setTooltip(null);
         }
      }
   }

   /**
    * Shows one graphic chosen in priority order: a progress bar while a task is submitted,
    * otherwise a clickable warning glyph when the warning binding is on, otherwise a communication
    * traffic light; the choice is recomputed when the submitted or warning value changes.
    */
   private class CommunicationStatusCell extends BaseCell<DeviceTableEntry> {

      /**
       * Handles a click on the warning glyph, and only acts while the warning is on: an
       * inaccessible device shows the open error, a reachable one without a duplicate runs the
       * driver install when its noSDD flag is set, and every other case opens the IP config
       * dialog, e.g. accessible and reachable but with a duplicate.
       */
      private class StatusClickedHandler implements EventHandler<MouseEvent> {

         private final IETDevice m_device;

         public StatusClickedHandler(final IETDevice device) {
            m_device = device;
         }

         @Override
         public void handle(final MouseEvent event) {
            final AggregatedDeviceStates l_aggregatedStates = m_device.getAggregatedDeviceStates();
            if (l_aggregatedStates.getWarningOnBinding().getValue()) {
               if (!l_aggregatedStates.getAccesibleBinding().getValue()) {
                  new DeviceErrorHelper(m_device).showErrorOnOpen(getScene().getWindow());
               } else if (l_aggregatedStates.getReachableBinding().getValue() && !l_aggregatedStates.getReachableDuplicateBinding().getValue()) {
                  if (m_device.noSDDProperty().getValue()) {
                     new DriverInstallAction(m_device).execute();
                  }
               } else {
                  new IPConfigController(m_device, getScene().getWindow()).showDialog();
               }
            }
         }
      }

      public CommunicationStatusCell() {
         super("communicationStatus");
      }

      @Override
      public void updateItem(final DeviceTableEntry item, final boolean empty) {
         super.updateItem(item, empty);
         setStyle("-fx-alignment:center;");

         if (!empty && item != null) {
            graphicProperty().bind(Bindings.createObjectBinding(new Callable<Node>() {

               @Override
               public Node call() throws Exception {
                  if (submittedProperty(item.getDevice()).get()) {
                     ProgressBar l_pb = new ProgressBar();
                     l_pb.progressProperty().bind(progressProperty(item.getDevice()));

                     return l_pb;
                  } else if (warningOnProperty(item.getDevice()).getValue()) {
                     GlyphIcon l_statusGlyph = new GlyphIcon(FontAwesomeGlyphs.WARNING);
                     if (item.getDevice() != null) {
                        l_statusGlyph.setOnMouseClicked(new StatusClickedHandler(item.getDevice()));
                        l_statusGlyph.setCursor(Cursor.HAND);

                        // The tooltip text is read once when the glyph is built and is only
                        // refreshed when the graphic binding recomputes.
                        l_statusGlyph.setTooltip(new Tooltip(item.getDevice().getAggregatedDeviceStates().statusWarningToolTipBinding().get()));
                     }

                     return l_statusGlyph;
                  } else {
                     TrafficLight l_statusLights = new TrafficLight();
                     l_statusLights.statusProperty().bind(comStatusLightProperty(item.getDevice()));
                     l_statusLights.setPadding(new Insets(1, 0, 0, 0));

                     return l_statusLights;
                  }
               }

            }, submittedProperty(item.getDevice()), warningOnProperty(item.getDevice())));
         } else {
            graphicProperty().unbind();
            setGraphic(null);
         }
      }

      /**
       * Without a device the warning reads false, so the traffic light branch is taken.
       */
      private ObservableValue<Boolean> warningOnProperty(final IETDevice device) {
         return device == null ? new SimpleBooleanProperty(false) : device.getAggregatedDeviceStates().getWarningOnBinding();
      }
   }

   /**
    * Shows the cell's string value as text, and no text for empty cells or null values.
    */
   private class StringCell extends BaseCell<String> {

      protected StringCell(final String name) {
         super(name);
      }

      @Override
      public void updateItem(final String item, final boolean empty) {
         super.updateItem(item, empty);
         setText(!empty && item != null ? item : null);
      }
   }

   /**
    * Adds an indent image for subdevices; depth is the larger of hub address and remote path
    * length, e.g. sizes 2 and 1 give depth 2 and a 20 px left offset, while depth 0 shows no
    * image.
    */
   private class TypeCell extends StringCell {

      protected TypeCell() {
         super("type");
      }

      @Override
      public void updateItem(final String item, final boolean empty) {
         super.updateItem(item, empty);

         AnchorPane l_graphic = null;

         IETDevice l_device = getRowDevice();
         if (!empty && l_device != null) {
            // add image for subdevices
            int l_depth = Math.max(l_device.getHubAddress().size(), l_device.getRemotePath().size());
            if (l_depth > 0) {
               ImageView l_image = new ImageView(DeviceListView.class.getResource("SubDevice.png").toExternalForm());
               l_graphic = new AnchorPane();
               l_graphic.getChildren().add(l_image);
               AnchorPane.setLeftAnchor(l_image, l_depth * 10.0);
            }
         }

         // Set even when null so a reused cell loses the image of its previous row.
         setGraphic(l_graphic);
      }
   }

   /**
    * Replaces the version text: an IO-Link scan result shows the IO-Link device id, an IO-Link
    * variant with a non-empty version shows the part after the first dot, and any other device
    * shows the ident's display version.
    */
   private class VersionCell extends StringCell {

      public VersionCell() {
         super("version");
      }

      @Override
      public void updateItem(final String item, final boolean empty) {
         super.updateItem(item, empty);

         IETDevice l_device = getRowDevice();
         if (!empty && l_device != null) {
            if (l_device.getScanResult() != null && l_device.getScanResult().getScanResult() != null
                  && l_device.getScanResult().getScanResult().isIOLink()) {
               setText(l_device.getScanResult().getScanResult().getDeviceInfo().toIOLinkDeviceInfo().getDeviceId());
            } else if (l_device.getSettings() != null && l_device.getSettings().isIOLinkVariant()
                  && l_device.getVersion() != null && !l_device.getVersion().isEmpty()) {
               // For "1.2.3" this gives "2.3"; without a dot, indexOf returns -1 and the whole
               // string is kept.
               setText(l_device.getVersion().substring(l_device.getVersion().indexOf(".") + 1));
            } else {
               setText(l_device.getIdent().getDisplayVersion());
            }
         } else {
            setText(null);
         }
      }
   }

   /**
    * A ContextMenu built from the device menu's items at construction; it keeps the device menu so
    * ProjectObserver can unbind it on removal.
    */
   private static class DeviceContextMenuHolder extends ContextMenu {
      private final DeviceContextMenu m_dcm;

      public DeviceContextMenuHolder(final DeviceContextMenu dcm) {
         super(dcm.getMenuItemsUnmodifiable().<MenuItem>toArray(new MenuItem[0]));
         m_dcm = dcm;
      }
   }

   /**
    * Limits a task display to one device: a task must pass the superclass check, set up with
    * DeviceTask.class, and then carry the identical device instance.
    */
   private static class TableTaskDisplay extends AcceptClassTaskDisplay {

      private final IETDevice m_device;

      public TableTaskDisplay(final IETDevice device) {
         super(DeviceTask.class);
         m_device = device;
      }

      @Override
      public boolean acceptTask(final LocalTask<?> task) {
         if (!super.acceptTask(task)) {
            return false;
         }
         // The cast comes after the superclass check; devices are compared by reference, not with
         // equals.
         return ((DeviceTask<?>) task).getDevice() == m_device;
      }
   }
}
