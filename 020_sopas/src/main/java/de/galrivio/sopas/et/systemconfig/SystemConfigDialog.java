/*
 * Modal dialog for configuring a system's slots: it places the slot controls from a given view
 * beside a scanning panel from the application context, and lets the user drag scanned devices
 * toward slots, select a slot by mouse and press DELETE to remove an offline slot's assignment.
 * The constructor loads the FXML, fills both areas, attaches a system-match filter to the scanning
 * panel, and installs the drag, key and mouse handlers and the CAN setup menu items. On apply, an
 * offline system gets a slot-configuration download task. hide undoes the constructor's wiring:
 * selection, view bindings and the added filter.
 */
package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.et.view.scanning.SystemConfigScanningPanel;
import de.galrivio.sopas.et.view.scanning.SystemConfigScanningPanelMenu;
import de.galrivio.sopas.et.view.scanning.SystemConfigScanningPanelToolbar;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultIdentifier;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.scanwizard.results.filtering.ScannedDeviceFilterBySystemMatch;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.download.DownloadSlotConfigVariableTask;
import de.galrivio.sopas.etlogic.tasks.system.RemoveAssignmentFromSlotTask;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * SystemConfigurationDialog
 * 
 * <p>
 * HauptDialog für die Konfiguration von Steckplätzen
 * </p>
 */
class SystemConfigDialog extends Dialog {
	/**
	 * Offset in pixels from the pointer to the drag preview; a drag over at x=100, y=200 puts the
	 * preview at translate 108, 165.
	 */
	private static final double MOUSEOFFSET_X = 8;
	private static final double MOUSEOFFSET_Y = -35;
	private static final ResourceDriver RES = ResourceDriver
			.getResourceDriver(SystemConfigDialog.class);
	@FXML
	private ScrollPane contentArea;
	@FXML
	private StackPane scanresultsArea;
	@FXML
	private StackPane slotsArea;
	/**
	 * Drag preview node; it is null until a drag carrying a scan result first enters the root, is
	 * rebuilt on each such entry and is removed on exit.
	 */
	private DFXSlotDeviceControl m_slotDevice;
	private final ScanResultRepository m_scanResultRepository;

	/**
	 * OnDeletePressedHandler
	 * 
	 * <p>
	 * Keyboard-Handling auf dem Dialog
	 * </p>
	 */
	private final class OnDeletePressedHandler implements EventHandler<KeyEvent> {
		@Override
		public void handle(KeyEvent event) {
			// Only a selected slot that is assigned and not online reacts to DELETE; online or
			// empty slots and other keys are ignored.
			IETSystemSlot l_selectedSlot = m_slotSelectionModel
					.getSelectedItem();
			if (event.getCode().equals(KeyCode.DELETE) && l_selectedSlot != null) {
				if (l_selectedSlot.isAssigned() && !l_selectedSlot.isOnline()) {
					// The removal runs as a queued global task, and the handler below clears the
					// selection once the task has reported its result.
					RemoveAssignmentFromSlotTask l_removeAssignmentTask = new RemoveAssignmentFromSlotTask(
							m_system, l_selectedSlot, new FXMessageBoxHandler(getScene()
									.getWindow()),
							new RemoveAssignmentFromSlotHandler(
									l_selectedSlot));
					AppContext
							.getBean("GlobalTaskManager",
									IGlobalTaskManager.class).enqueue(
									l_removeAssignmentTask);
				}
			}
		}
	}

	/**
	 * SystemConfigDialog::RemoveAssignmentFromSlotHandler
	 */
	private class RemoveAssignmentFromSlotHandler
			extends
				FXResultHandler<Void> {

		private final IDFXSystemSlot m_slot;

		/**
		 * @param slot
		 */
		public RemoveAssignmentFromSlotHandler(IDFXSystemSlot slot) {
			this.m_slot = slot;
		}

		@Override
		protected void doHandleResult(Void result) {
			// Clears the selection only if the task really left the slot unassigned, so a failed
			// removal keeps the slot selected.
			if (!m_slot.isAssigned()) {
				m_slotSelectionModel.clearSelection();
			}
		}
	}

	private final IETSystem m_system;
	private final ISystemConfigView m_configView;
	private final AnchorPane m_rootNode;
	private final SlotSelectionModel m_slotSelectionModel;
	private final ScannedDeviceFilterBySystemMatch m_deviceFilter;

	/**
	 * Konstruktor von SystemConfigDialog.
	 * 
	 * @param owner
	 *            Parent-Fenster
	 * @param system
	 *            Controller, dessen Steckplätze angezeigt werden sollen
	 * @param configView
	 *            Ansicht zur Konfiguration des Systems
	 */
	SystemConfigDialog(Window owner, IETSystem system,
			ISystemConfigView configView) {
		super(owner, false, false, RES.getMessage("system.config.dialog.title",
				system.getLabel()));

		try {
			// Loading the FXML with this dialog as target fills the @FXML fields, so it must
			// precede any use of slotsArea or scanresultsArea; an IOException becomes an unchecked
			// exception and stops construction.
			m_rootNode = (AnchorPane) FXUtil.loadFXML(this).getRoot();
		} catch (IOException e) {
			throw new RuntimeException(
					"Unable to create SystemConfigurationDialog", e);
		}
		m_system = system;
		m_configView = configView;

		m_scanResultRepository = AppContext.getBean(
				"ScanResultRepository",
				ScanResultRepository.class);

		// The view's slot controls are expected to be bound to their slots already, as the task
		// building this dialog does before creating it.
		slotsArea.getChildren().add(configView.getContent());
		// SystemScanPanel erstellen
		SystemConfigScanningPanel l_systemConfigScanningPanel = getSystemConfigScanningPanel();
		l_systemConfigScanningPanel.setId("scan-view");
		l_systemConfigScanningPanel.setSystem(system);// Weiterleiten des
														// Systems ans
														// Scanning-Panel

		SystemConfigScanningPanelToolbar l_systemConfigScanningPanelToolbar = new SystemConfigScanningPanelToolbar(
				l_systemConfigScanningPanel, this.m_system);
		SystemConfigScanningPanelMenu l_systemConfigScanningPanelMenu = new SystemConfigScanningPanelMenu(
				l_systemConfigScanningPanel, this.m_system);
		// The menu's item list is copied into an array to suit the builder's menuItem call.
		MenuItem[] l_systemConfigScanningPanelMenuItems = l_systemConfigScanningPanelMenu
				.menuItemsProperty().get().toArray(new MenuItem[0]);

		IView l_scanResultView = View.Builder
				.create("Scan View", l_systemConfigScanningPanel)
				.toolbar(l_systemConfigScanningPanelToolbar)
				.menuItem(l_systemConfigScanningPanelMenuItems).build();

		Panel l_systemScanPanel = new Panel("source-panel", RES
				.getString("systempanel.title.search"), l_scanResultView);

		scanresultsArea.getChildren().add(l_systemScanPanel);

		// Limits the scanning panel's results to devices that match this system; the same instance
		// is removed from the filter list in hide.
		m_deviceFilter = new ScannedDeviceFilterBySystemMatch(l_systemConfigScanningPanel.getScanResultRepositoryFilter(), m_system);
		l_systemConfigScanningPanel.getScanResultRepositoryFilter().getFilter()
				.add(m_deviceFilter);

		// Needs m_rootNode, which is why it runs only after the FXML load.
		initDragAndDropListener();

		// An event filter on the scene sees DELETE in the capturing phase, before any focused
		// child node can consume the key.
		getScene().addEventFilter(KeyEvent.KEY_PRESSED,
				new OnDeletePressedHandler());

		// Built from the system's slot list, so the slot controls' getSystemSlot values selected
		// below must belong to that list.
		m_slotSelectionModel = new SlotSelectionModel(system.getSystemSlots());
		l_systemConfigScanningPanel
				.wireSelectedSlotWithSelectedScanresult(m_slotSelectionModel);

		// A press anywhere in the content area drops the selection unless a handler nearer the
		// target consumed it first.
		contentArea.setOnMousePressed(event -> {
			m_slotSelectionModel.clearSelection();
		});

		slotsArea.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				for (DFXSlotControl l_slotControl : m_configView
						.getSlotControls()) {
					// The press point, in slotsArea coordinates, is tested against each control's
					// bounds in its parent; the first hit is selected and the event is consumed so
					// no further handler clears the selection again.
					if (l_slotControl.getBoundsInParent().contains(event.getX(),
							event.getY())) {
						m_slotSelectionModel.select(l_slotControl
								.getSystemSlot());
						event.consume();
						break;
					}
				}
			}
		});

		// Einstellungen für den Menüeintrag des CAN-Setups.
		m_configView.getSlotControls().forEach(slotControl -> {
			// The context menu entry at index 1 is treated as the CAN setup item for every slot.
			MenuItem l_canSetupItem = slotControl
					.getSystemSlot().getContextMenu().get(1);
			// The flag starts true and each &= can only lower it, so the item shows only if all
			// four checks pass; a controller slot lacking InitializeCLV, for example, ends false
			// and hides it.
			boolean l_canSetupAvailable = true;
			l_canSetupAvailable &= slotControl.getSystemSlot().isController(); // kann nur am Control gestartet werden
			l_canSetupAvailable &= slotControl.getSystemSlot().getSlotDeviceContext() // SerialNumberEvent muss vorhanden sein
					.getDescriptorFactory()
					.isVariableAvailable("SerialNumberEvent");
			l_canSetupAvailable &= slotControl.getSystemSlot().getSlotDeviceContext() // Methode GetSubDevices muss vorhanden sein
					.getDescriptorFactory()
					.isMethodAvailable("GetSubDevices");
			l_canSetupAvailable &= slotControl.getSystemSlot().getSlotDeviceContext() // Methode InitializeCLV muss vorhanden sein
					.getDescriptorFactory()
					.isMethodAvailable("InitializeCLV");
			l_canSetupItem.setVisible(l_canSetupAvailable);

			l_canSetupItem.setOnAction(event -> {
				// Each action opens a fresh modal CAN setup dialog for the whole system rather
				// than for the clicked slot.
				CANSetupDialog l_canSetupDialog = new CANSetupDialog(
						getScene().getWindow(), m_system);
				l_canSetupDialog.showModal();
			});
		});
	}

	private SystemConfigScanningPanel getSystemConfigScanningPanel() {
		return AppContext.getBean("SystemConfigScanningPanel",
				SystemConfigScanningPanel.class);
	}

	/**
	 * @return Inhalt des Dialogs
	 */
	protected Node createContent() {
		m_rootNode.getStyleClass().add("panel");
		return m_rootNode;
	}

	/**
	 * <p>
	 * Übernimmt ein möglicherweise verändertes Slot-Config-Protokoll in das
	 * System, falls die Änderungen nicht bereits sofort gesetzt wurden.
	 * </p>
	 * {@inheritDoc}
	 * 
	 * @return
	 */
	@Override
	protected boolean applyChanges() {
		// ist System offline, muss Änderung manuell übernommen werden
		// wenn System online, so gilt es, wird sofort auf dem Gerät konfiguriert
		if (!m_system.getCoreDevice().isOnline()) {
			// Offline, the edited slot configuration reaches the device only through this queued
			// download.
			DownloadSlotConfigVariableTask l_downloadSlotConfigTask = new DownloadSlotConfigVariableTask(
					m_system);
			AppContext
					.getBean("GlobalTaskManager", IGlobalTaskManager.class)
					.enqueue(l_downloadSlotConfigTask);
		}
		// Returns true at once, without waiting for the queued download, so closing is never
		// blocked by it.
		return true;
	}

	private void initDragAndDropListener() {
		m_rootNode.setOnDragEntered(event -> {
			// Initialize the slot device view
			if (event.getDragboard().hasContent(
					ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)) {
				IScannedDevice l_device = m_scanResultRepository
						.getScanResult((ScanResultIdentifier) (event
								.getDragboard()
								.getContent(ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)));
				// The preview copies type, version, serial number and image from the scanned
				// device behind the dragboard identifier.
				m_slotDevice = new DFXSlotDeviceControl(l_device.getType(),
						l_device.getVersion(), l_device.getSerialNumber(),
						l_device.getDeviceImage());
				m_rootNode.getChildren().add(m_slotDevice);
			}
		});

		m_rootNode.setOnDragOver(event -> {
			if (event.getDragboard().hasContent(
					ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)) {
				// Visibility and layout participation are set again on each drag over, because
				// exit clears both.
				m_slotDevice.setVisible(true);
				m_slotDevice.setManaged(true);
				m_slotDevice.setTranslateX(event.getX() + MOUSEOFFSET_X);
				m_slotDevice.setTranslateY(event.getY() + MOUSEOFFSET_Y);
			}
		});

		m_rootNode.setOnDragExited(event -> {
			if (event.getDragboard().hasContent(
					ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)) {
				m_slotDevice.setVisible(false);
				m_slotDevice.setManaged(false);
				// Removing the preview on exit means a drag that re-enters adds a new one rather
				// than a second copy.
				m_rootNode.getChildren().remove(m_slotDevice);
			}
		});

	}

	@Override
	public void hide() {
		// After the window is hidden, the cleanup follows: the selection is cleared so no slot
		// keeps its selected flag, the slot controls are unbound, and the system-match filter is
		// taken off the panel that the context then returns.
		super.hide();
		// Release selection
		m_slotSelectionModel.clearSelection();
		// Release View
		m_configView.release();
		// Reset filter for ScanResultRepository
		getSystemConfigScanningPanel().resetResultRepositoryFilter();
		// Remove the filter by system match added by this dialog
		getSystemConfigScanningPanel().getScanResultRepositoryFilter().getFilter().remove(this.m_deviceFilter);
	}

}
