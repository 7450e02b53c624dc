package de.galrivio.sopas.etlogic.tasks.gooffline;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * A device task to go offline.
 */
public class GoOfflineTask extends DeviceTask<Void> {
	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GoOfflineTask.class);

	/**
	 * Service to show message boxes.
	 */
	private final IMessageBoxHandler m_messageBoxHandler;

	/**
	 * Indicates if the automatic save permanent should be disabled.
	 */
	private final boolean m_disableSavePermanent;

	/** Ctor.
	 * @param device The device for which the task is executed.
	 * @param msgBoxHandler The message box handler.
	 * @param confirm if true a confirmation dialog is displayed
	 * @param disableSavePermanent if true disable automatic save permanent
	 */
	public GoOfflineTask(final IETDevice device, final IMessageBoxHandler msgBoxHandler,
			final boolean confirm, final boolean disableSavePermanent) {
		// Both handlers share this message box handler and device, so confirmation, errors and the
		// operations all report through one handler.
		this(
				device,
				new GoOfflineValidationHandler(msgBoxHandler, device, confirm),
				new GoOfflineResultHandler(msgBoxHandler, device),
				msgBoxHandler,
				confirm,
				disableSavePermanent);
	}

	/**
	 * Internal ctor.
	 * @param device The device for which the task is executed.
	 * @param validationHandler the validation handler
	 * @param resultHandler the result handler
	 * @param msgBoxHandler The message box handler.
	 * @param confirm if true a confirmation dialog is displayed
	 * @param disableSavePermanent if true disable automatic save permanent
	 */
	GoOfflineTask(final IETDevice device, final IValidationHandler validationHandler,
			final IResultHandler<Void> resultHandler, 
			final IMessageBoxHandler msgBoxHandler,
			final boolean confirm, final boolean disableSavePermanent) {
		super(device, RES.getString("GoOfflineTask.title"), false, validationHandler, resultHandler);
		m_messageBoxHandler = msgBoxHandler;
		m_disableSavePermanent = disableSavePermanent;
	}

	@Override
	public Void doWork() throws Exception {
		updateMessage(RES.getString("GoOfflineTask.title"));
		// Only a device in ONLINE model state is touched. In any other state the task does nothing
		// and returns normally, so the result handler sees a success.
		if (isExecutable()) {
			// Save permanent runs before going offline, while the device is still online. If that
			// call throws, doWork ends and going offline is never attempted.
			if (!m_disableSavePermanent) {
				getDevice().getOperationFactory().createSavePermanentOperation(false, m_messageBoxHandler, this)
						.call();
			}
			// The go-offline operation gets no progress target. Only the save operation receives
			// this task for progress.
			getDevice().getOperationFactory().createGoOfflineOperation(m_messageBoxHandler).call();
		}
		return null;
	}

	/**
	 * Returns whether the automatic save permanent is disabled.
	 * @return true if the automatic save permanent is disabled, false otherwise
	 */
	public boolean isDisableSavePermanent() {
		return m_disableSavePermanent;
	}

	public Void execute(final ITaskProgressSupport progressInterceptor) throws Exception {
		try {
			// The interceptor is set only while doWork runs and is cleared in finally, even on
			// failure. A finished run therefore never keeps reporting to an old interceptor.
			this.setProgressInterceptor(progressInterceptor);
			return this.doWork();
		} finally {
			this.setProgressInterceptor(null);
		}
	}

	/**
	 * Test if the operation should be executed using standard criteria.
	 *
	 * @return true if the task should be executed.
	 */
	private boolean isExecutable() {
		final IETDevice l_device = getDevice();

		if (l_device.getModelState() == ModelState.ONLINE) {
			return true;
		}
		return false;
	}
}
