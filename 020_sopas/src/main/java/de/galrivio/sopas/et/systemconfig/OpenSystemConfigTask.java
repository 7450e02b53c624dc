package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.common.ETDeviceDataFormat;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultIdentifier;
import de.galrivio.sopas.etlogic.scanwizard.results.ScanResultRepository;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.system.AddScannedDeviceToSlotTask;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.stage.Window;

public class OpenSystemConfigTask extends GlobalTask<SystemConfigDialog> {

	/**
	 * Accepts a dragged scan result on a free slot whose matcher fits the
	 * device.
	 */
	private class DeviceDraggedOverSlotHandler extends SlotDragAndDropHandler
			implements
				EventHandler<DragEvent> {

		/**
		 * @param slot
		 */
		public DeviceDraggedOverSlotHandler(IDFXSystemSlot slot) {
			super(slot);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param event
		 */
		@Override
		public void handle(DragEvent event) {
			// Only free slots accept a drop, and only when the dragboard carries a scan result
			// identifier.
			if (!getSlot().isAssigned()
					&& event.getDragboard().hasContent(
							ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)) {
				IScannedDevice l_scannedDevice = getScanResult((ScanResultIdentifier) event
						.getDragboard().getContent(
								ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT));
				// Null covers an identifier the repository no longer resolves. Whole systems are
				// never placed into a slot, and type and version must satisfy the slot's matcher.
				if (l_scannedDevice != null && !l_scannedDevice.isSystem()
						&& getSlot().getMatcher().matches(
								l_scannedDevice.getType(),
								l_scannedDevice.getVersion())) {
					event.acceptTransferModes(TransferMode.ANY);
				}
			}
		}
	}

	/**
	 * DeviceDroppedOnSlotHandler
	 */
	private class DeviceDroppedOnSlotHandler extends SlotDragAndDropHandler
			implements
				EventHandler<DragEvent> {

		/**
		 * @param slot
		 */
		public DeviceDroppedOnSlotHandler(IDFXSystemSlot slot) {
			super(slot);
		}

		@Override
		public void handle(DragEvent event) {
			// Assignment state and matcher are not checked again here. JavaFX delivers a drop only
			// to a target that accepted a transfer mode during drag-over.
			if (event.getDragboard().hasContent(
					ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT)) {
				IScannedDevice l_scannedDevice = getScanResult((ScanResultIdentifier) event
						.getDragboard().getContent(
								ETDeviceDataFormat.ET_SELECTED_SCAN_RESULT));
				if (l_scannedDevice != null && !l_scannedDevice.isSystem()) {
					event.acceptTransferModes(TransferMode.ANY);
					// The assignment runs later on the global task queue, and its errors appear in
					// message boxes owned by m_owner. The drop is reported completed as soon as
					// the task is queued, not when it succeeds.
					AddScannedDeviceToSlotTask l_addToSlotTask = new AddScannedDeviceToSlotTask(
							m_system, l_scannedDevice, getSlot(),
							new FXMessageBoxHandler(m_owner));
					AppContext
							.getBean("GlobalTaskManager",
									IGlobalTaskManager.class).enqueue(
									l_addToSlotTask);
					event.setDropCompleted(true);
					event.consume();
				}
			}
		}

	}

	/**
	 * SystemConfigResultHandler
	 * 
	 * <p>
	 * Ergebnis-Handler für den {@link OpenSystemConfigTask}
	 * </p>
	 */
	private static final class SystemConfigResultHandler
			extends
				FXResultHandler<SystemConfigDialog> {
		/** Parent-Fenster */
		private final Window m_owner;

		/**
		 * Konstuktor von SystemConfigResultHandler.
		 * 
		 * @param owner
		 *            Parent-Fenster
		 */
		public SystemConfigResultHandler(Window owner) {
			m_owner = owner;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param result
		 */
		@Override
		protected void doHandleResult(SystemConfigDialog result) {
			// The modal dialog is opened on the JavaFX application thread instead of the thread
			// calling this handler.
			Platform.runLater(() -> result.showModal());
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @param exception
		 */
		@Override
		protected void doHandleException(Exception exception,
				boolean isCancelled) {
			// A cancelled task, or one without an exception, shows no error box.
			if (!isCancelled && exception != null) {
				MessageBox.ErrorBuilder
						.create()
						.owner(m_owner)
						.size(400, 200)
						.dialogTitle(RES.getString("system.config.task.title"))
						.title(RES.getString("system.config.task.error.title"))
						.message(
								RES.getString("system.config.task.error.message"))
						.details(exception).build().showModal();
			}
		}
	}

	/**
	 * Shared base for the slot drag handlers. It keeps the slot and fetches the scan result
	 * repository bean once, when the handler is constructed.
	 */
	private abstract class SlotDragAndDropHandler {

		private final IDFXSystemSlot m_slot;
		private final ScanResultRepository m_scanResultRepo;

		/**
		 * @param slot
		 */
		public SlotDragAndDropHandler(IDFXSystemSlot slot) {
			this.m_slot = slot;
			this.m_scanResultRepo = AppContext.getBean(
					"ScanResultRepository",
					ScanResultRepository.class);
		}

		public IScannedDevice getScanResult(ScanResultIdentifier scanResult) {
			return m_scanResultRepo.getScanResult(scanResult);
		}

		public IDFXSystemSlot getSlot() {
			return m_slot;
		}
	}

	private static final Logger LOG = Logger
			.getLogger(OpenSystemConfigTask.class.getName());
	private static final ResourceDriver RES = ResourceDriver
			.getResourceDriver(OpenSystemConfigTask.class);
	private final IETSystem m_system;
	private final ISystemConfigViewFactory m_viewFactory;

	private final Window m_owner;
	private SystemConfigDialog m_systemConfigDialog;

	/**
	 * Konstruktor von OpenSystemConfigTask.
	 * 
	 * @param owner
	 *            Parent-Fenster des Auswahl-Dialogs
	 * @param system
	 *            System, welches konfiguriert werden soll
	 */
	public OpenSystemConfigTask(Window owner, IETSystem system) {
		// Uses the default factory, which creates one slot control per system slot.
		this(owner, system, new SystemConfigViewFactory(system));
	}

	public OpenSystemConfigTask(Window owner, IETSystem system,
			ISystemConfigViewFactory viewFactory) {
		this(owner, RES.getMessage("system.config.task.title"),
				new SystemConfigResultHandler(owner), system, viewFactory);
	}

	/**
	 * Konstruktor von OpenSystemConfigTask.
	 * 
	 * @param owner
	 *            Parent-Fenster der Task
	 * @param title
	 *            Anzuzeigender Titel des Tasks
	 * @param resultHandler
	 *            Handler zur Bearbeitung des Tasks
	 * @param system
	 *            System, welches konfiguriert werden soll
	 * @param viewFactory
	 */
	public OpenSystemConfigTask(Window owner, String title,
			IResultHandler<SystemConfigDialog> resultHandler, IETSystem system,
			ISystemConfigViewFactory viewFactory) {
		super(title, resultHandler);
		m_owner = owner;
		m_system = system;
		m_viewFactory = viewFactory;
	}

	/**
	 * <p>
	 * Verbindet die im View befindlichen Steckplätze und die Backend-Anbindung
	 * via Databinding.
	 * </p>
	 * {@inheritDoc}
	 * 
	 * @return
	 * @throws java.lang.Exception
	 */
	@Override
	protected SystemConfigDialog doWork() throws Exception {
		// Einrichten der Steckplätze im View
		updateMessage(m_system.getLabel());
		ISystemConfigView l_configView = m_viewFactory.newSystemConfigView();
		// Total is one more than the number of slot controls, so binding the slots never fills the
		// bar and the last step after the loop stands for building the dialog. Example: 3 controls
		// give l_max 4; the loop reports 1, 2 and 3, and line 271 reports 4.
		long l_max = l_configView.getSlotControls().size() + 1;
		long l_current = 0;
		for (DFXSlotControl l_slotControl : l_configView.getSlotControls()) {
			updateProgress(++l_current, l_max);
			IETSystemSlot l_systemSlot = findSystemSlot(l_slotControl);
			// A control whose id matches no system slot stays unbound and gets no drag handlers,
			// but the dialog still opens with it.
			if (l_systemSlot == null) {
				LOG.log(Level.WARNING, "Unable to find SystemSlot!");
			} else { // bind slot from domain model to view
				l_slotControl.bind(l_systemSlot);

				l_slotControl.setOnDragOver(new DeviceDraggedOverSlotHandler(
						l_systemSlot));

				l_slotControl.setOnDragDropped(new DeviceDroppedOnSlotHandler(
						l_systemSlot));

			}
		}
		updateProgress(++l_current, l_max);

		// Anzeige des Dialogs
		FXUtil.runLaterAndWait(() -> m_systemConfigDialog = new SystemConfigDialog(
				m_owner, m_system, l_configView));
		// The field is assigned inside the FX-thread call above; returning it relies on that call
		// having finished before this line runs.
		return m_systemConfigDialog;
	}

	/**
	 * Sucht zu der übergebenen View-Komponente den im Gerätemodell befindlichen
	 * Steckplatz.
	 * 
	 * @param slotControl
	 *            Konfigurations-View für einen Kanal, für welchen der
	 *            <em>IETSystemSlot</em> gesucht werden soll.
	 * @return IETSystemSlot des aktuellen Systems, innerhalb dessen Slot sich
	 *         die View-Komponente befindet
	 */
	private IETSystemSlot findSystemSlot(DFXSlotControl slotControl) {
		// Slots are matched by id equality and the first match wins; null when none matches. Every
		// system slot needs a non-null id, or equals throws.
		for (IETSystemSlot l_slot : m_system.getSystemSlots()) {
			if (l_slot.getId().equals(slotControl.getSlotId()))
				return l_slot;
		}
		return null;
	}

}
