package de.galrivio.sopas.etlogic.tasks.system;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.system.SlotConfig;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import javafx.application.Platform;

/**
 * Assigns a scanned device to a system slot and configures the slot from the scan result. The
 * validation handler checks that the slot accepts the scanned type and version and warns on a
 * mismatch, and the result handler reports exceptions. doWork may first take the system offline
 * after asking the user. It then records the slot mapping and copies the communication settings,
 * ident and serial number into the slot context. Finally it loads the device image asynchronously
 * and moves the slot's state machine to COMMUNICATION_SET.
 */
public class AddScannedDeviceToSlotTask extends GlobalTask<IETDevice> implements IMessageListener {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddScannedDeviceToSlotTask.class);

	private final IScannedDevice m_scannedDevice;
	private final IDFXSystemSlot m_slot;
	private final IETSystem m_system;
	private final IMessageBoxHandler m_messageBoxHandler;

	public AddScannedDeviceToSlotTask(IETSystem system, IScannedDevice scannedDevice, IDFXSystemSlot slot, IMessageBoxHandler messageBoxHandler) {
		// Both handlers are built by static code here, because the super call runs before any
		// field of this task is assigned.
		super(RES.getString("AddScannedDeviceToSlotTask.title"), new SlotValidationHandler(new Ident(scannedDevice.getType(), scannedDevice.getVersion()), slot, messageBoxHandler), resultHandler(messageBoxHandler));

		m_scannedDevice = scannedDevice;
		m_slot = slot;
		m_system = system;
		m_messageBoxHandler = messageBoxHandler;
	}

	@Override
	protected IETDevice doWork() throws Exception {

		// go offline
		if (!m_system.getSystemSlots(slot -> slot.isOnline()).isEmpty()) {

			// The user is asked only when at least one slot is online. No is the default and
			// Cancel is hidden, so the only choices are Yes and No.
			MessageBoxContent.QuestionBuilder l_builder = MessageBoxContent.QuestionBuilder.create();
			// The title is read through FXUtil.callLaterAndWait, which waits for the value before
			// the builder continues.
			l_builder.dialogTitle(FXUtil.callLaterAndWait(() -> getTitle()));
			l_builder.title(RES.getString("question.gooffline.title"));
			l_builder.message(RES.getString("question.gooffline.message"));
			l_builder.hideCancel();
			l_builder.defaultOption(MessageOption.NO);
			// Answering No ends the task without any assignment and returns the system as it is.
			if (m_messageBoxHandler.handleAndWait(l_builder.build()).equals(MessageOption.NO)) {
				return m_system;
			}

			GoOfflineTask l_goOfflineTask = m_system.getTaskFactory().createGoOfflineTask(m_system.getMessageBoxHandler());
			// The go-offline task runs synchronously inside this one and reports its progress
			// through this task.
			l_goOfflineTask.setProgressInterceptor(this);
			l_goOfflineTask.call();
		}

		// create mapping
		m_system.addAssignmentToSlot(m_slot, SlotConfig.create(m_slot.getId(), m_scannedDevice));

		// set communication settings
		ETSlotModelContext l_slotModelContext = (ETSlotModelContext) m_slot;
		IScanResult<? extends Settings, ? extends ScanSettings> l_scanResult = m_scannedDevice.getScanResult();
		// The hub address and the additional timeout come from the scan result that found the
		// device, together with its settings.
		l_slotModelContext.setCommunicationSettings(l_scanResult.getSettings(), m_scannedDevice.getHubAddress(), l_scanResult.getScanSettings().getAdditionalTimeout());
		l_slotModelContext.setDeviceIdent(l_scanResult.getDeviceIdent());
		l_slotModelContext.setSerialNumber(l_scanResult.getSerialNumber());

		// load and set the image
		IDeviceImageService l_deviceImageService = (IDeviceImageService) AppContext.getBean("DeviceImageService");
		// The image arrives through a callback. Platform.runLater applies it on the JavaFX
		// application thread, so it may appear after this task has returned.
		l_deviceImageService.getImage(new Ident(m_scannedDevice.getType(), m_scannedDevice.getVersion()), image -> Platform.runLater(() -> l_slotModelContext.setImage(image.inSize(ImageSize.NORMAL))));

		// set device state
		l_slotModelContext.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

		return m_system;
	}

	@Override
	public void receive(IMessage message) {
	}

	@Override
	public void progress(long done, long total) {
		// Forwards progress counts, including those of the go-offline subtask, to this task's own
		// progress.
		this.updateProgress(done, total);
	}

	/**
	 * check if the selected device type and the ident of the scanned device is matching
	 */
	private static class SlotValidationHandler implements IValidationHandler {

		private final Ident m_ident;
		private final IDFXSystemSlot m_slot;
		private final IMessageBoxHandler m_messageBoxHandler;

		SlotValidationHandler(Ident ident, IDFXSystemSlot slot, IMessageBoxHandler messageBoxHandler) {

			m_ident = ident;
			m_slot = slot;
			m_messageBoxHandler = messageBoxHandler;
		}

		@Override
		public boolean isValid() throws InterruptedException {
			// The slot's matcher decides whether the scanned type name and version fit, e.g. a
			// slot for one device type rejects a scan that reports a different type.
			boolean l_matches = m_slot.getMatcher().matches(m_ident.getName(), m_ident.getVersion());

			if (!l_matches) {
			  String l_dlgTitle = RES.getString("AddScannedDeviceToSlotTask.title");
			  String l_title = RES.getString("AddScannedDeviceToSlotTask.error.title");
        String l_message = RES.getString("AddScannedDeviceToSlotTask.error.message.doesnotmatch");
        // The warning goes through handleAndWait, so false is returned only after the user has
        // closed it.
        m_messageBoxHandler.handleAndWait(MessageBoxContent.WarningBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).build());
				return false;
			}
			return true;
		}
	}

	/**
	 * Only exceptions are reported here, and a cancellation shows nothing. Unlike the validation
	 * warning, the error box is shown with handle and is not awaited.
	 */
	private static IResultHandler<IETDevice> resultHandler(IMessageBoxHandler messageBoxHandler) {
		return new ResultHandler<IETDevice>() {

			@Override
			public void handleException(Exception exception, boolean isCancelled) {

				if (!isCancelled) {
				  String l_dlgTitle = RES.getString("AddScannedDeviceToSlotTask.title");
				  String l_title = RES.getString("AddScannedDeviceToSlotTask.error.title");
          String l_message = RES.getString("AddScannedDeviceToSlotTask.error.message");
          messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(exception).build());
				}
			}

		};
	}

}
