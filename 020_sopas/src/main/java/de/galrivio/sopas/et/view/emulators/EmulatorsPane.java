/*
 * Lists the soft sensor idents held by the soft sensor manager in a ListView that fills the pane,
 * rendering each entry with an EmulatorPlate. It publishes whether an item is selected as a
 * read-only boolean, which the menu and toolbar bind their add controls to. Double-clicking a
 * plate, pressing Enter, the cell context menu and the public onAddEmulator methods all lead to
 * onAddEmulator(), which enqueues an add task for the selected item. Dragging a plate puts the
 * selected item's device ident on the dragboard.
 */
package de.galrivio.sopas.et.view.emulators;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.AddSoftSensorTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.util.Callback;

/**
 * The view for the list of emulators.
 */
public class EmulatorsPane extends AnchorPane {

	/**
	 * Single entry of the list.
	 */
	private class EmulatorPlateCell extends ListCell<SoftSensorIdent> {

		/**
		 * One plate per cell, reused across updateItem calls, so the plate's own item check keeps
		 * late images from landing on a recycled cell.
		 */
		private final EmulatorPlate m_emulatorPlate;

		/**
		 * Construct a new {@link EmulatorPlate} for this cell and a context menu for it.
		 * @param imageService the image service for the emulator plate
		 */
		public EmulatorPlateCell(final IDeviceImageService imageService) {
			super();
			m_emulatorPlate = new EmulatorPlate(imageService);

			// context menu item
			final MenuItem l_menuItemAdd = new MenuItem(RESOURCES.getString("EmulatorPane.emulatoritem.add"));
			// The menu item acts on the list's current selection, not on this cell's item.
			l_menuItemAdd.setOnAction(event -> onAddEmulator());
			l_menuItemAdd.setDisable(true);
			
			// Each cell adds its own listener to the shared selected-items list; an empty list
			// means nothing is selected, so the item is disabled.
			m_emulatorList.getSelectionModel().getSelectedItems().addListener((ListChangeListener.Change<? extends SoftSensorIdent> c) -> {
				if (c.getList().size() == 0) {
					//disable
					l_menuItemAdd.setDisable(true);
				} else {
					l_menuItemAdd.setDisable(false);
				}
			});

			final ContextMenu l_contextMenu = new ContextMenu(l_menuItemAdd);
			// The context menu is attached only while the cell holds an item, so empty rows show
			// none.
			emptyProperty().addListener((observable, oldValue, newValue) -> {
				if (newValue) {
					setContextMenu(null);
				} else {
					setContextMenu(l_contextMenu);
				}
			});
		}

		@Override
		protected void updateItem(final SoftSensorIdent item, final boolean empty) {
			super.updateItem(item, empty);

			if (item != null && !empty) {
				m_emulatorPlate.initialize(item);
				
				// Handlers are reassigned on every update, replacing those set for the cell's
				// previous item.
				m_emulatorPlate.setOnDragDetected(new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						Dragboard l_db = m_emulatorPlate.startDragAndDrop(TransferMode.ANY);
						final Map<DataFormat, Object> l_content = new HashMap<>();
						final List<Ident> l_idents = new ArrayList<>();
						// The dragged content is a single-element list built from the selected
						// item, not from this cell's item.
						l_idents.add(m_emulatorList.getSelectionModel().getSelectedItem().getDeviceIdent());
						l_content.put(ETDeviceDataFormat.ET_SELECTED_SOFTSENSORS, l_idents);
						l_content.put(ETDeviceDataFormat.ET_IDENT, 1); // dummy
						l_db.setContent(l_content);
						event.consume();
					}
				});
				
				m_emulatorPlate.setOnMouseClicked(new EventHandler<MouseEvent>() {
					@Override
					public void handle(final MouseEvent event) {
						// Only a primary-button double click adds; single clicks just select.
						if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY) {
							onAddEmulator();
						}
					}
				});
				
				setGraphic(m_emulatorPlate);
				// The id includes the cell index, e.g. index 3 gives "emulator-list-entry-3".
				String l_id = new StringBuilder("emulator-list-entry-").append(getIndex()).toString();
				setId(l_id);
			} else {
				// Clearing text and graphic stops a reused empty cell from still showing the
				// previous plate.
				setText(null);
				setGraphic(null);
			}
		}
	}

	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(EmulatorsPane.class);
	private final ReadOnlyBooleanWrapper m_emulatorSelectedProperty = new ReadOnlyBooleanWrapper(false);
	private final ListView<SoftSensorIdent> m_emulatorList;
	/**
	 * Looked up at field initialization, so the constructor below can hand the manager's list to
	 * the ListView.
	 */
	private final ISoftSensorManager m_softSensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);

	public EmulatorsPane() {
		super();

		m_emulatorList = new ListView<>();
		m_emulatorList.setId("emulator-list");
		m_emulatorList.getStyleClass().add("sk-no-border");
		getChildren().addAll(m_emulatorList);

		AnchorPane.setTopAnchor(m_emulatorList, 0.0);
		AnchorPane.setRightAnchor(m_emulatorList, 0.0);
		AnchorPane.setBottomAnchor(m_emulatorList, 0.0);
		AnchorPane.setLeftAnchor(m_emulatorList, 0.0);

		m_emulatorList.setCellFactory(new Callback<ListView<SoftSensorIdent>, ListCell<SoftSensorIdent>>() {
			@Override
			public ListCell<SoftSensorIdent> call(ListView<SoftSensorIdent> listView) {
				// Each created cell looks up the device image service and builds its own plate.
				return new EmulatorPlateCell((IDeviceImageService) AppContext.getBean("DeviceImageService"));
			}
		});

		// The ListView shows the manager's observable list directly, so changes to that list
		// appear in the view.
		m_emulatorList.setItems(m_softSensorManager.getSoftSensorIdents());
		// True exactly while the selection model has a non-null selected item.
		m_emulatorSelectedProperty.bind(m_emulatorList.getSelectionModel().selectedItemProperty().isNotNull());

		// As an event filter this sees Enter before the list's own key handling; consuming it
		// stops further dispatch.
		m_emulatorList.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(final KeyEvent event) {
				if (event.getCode().equals(KeyCode.ENTER)) {
					onAddEmulator();
					event.consume();
				}
			}
		});
	}
	
	/**
	 * Read-only view so the menu and toolbar can observe the selection but not set it.
	 */
	ReadOnlyBooleanProperty getEmulatorSelectedProperty() {
		return m_emulatorSelectedProperty.getReadOnlyProperty();
	}

	/**
	 * The event is ignored; this overload lets FXML action handlers delegate here.
	 */
	public void onAddEmulator(final ActionEvent event) {
		onAddEmulator();
	}

	public void onAddEmulator() {
		// Nothing happens without a selection.
		final SoftSensorIdent l_softSensorIdent = m_emulatorList.getSelectionModel().getSelectedItem();
		if (l_softSensorIdent != null) {
			// The pane's window owns any message boxes the task shows, so the pane must be in a
			// scene with a window when this runs.
			final AddSoftSensorTask l_addSoftSensorTask = new AddSoftSensorTask(l_softSensorIdent, new FXMessageBoxHandler(getScene().getWindow()));
			// The task is queued on the global task manager rather than run here.
			AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_addSoftSensorTask);
		}
	}
}
