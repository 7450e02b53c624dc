package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowOpener;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Task that opens the device window of a device.
 */
public final class OpenDeviceWindowTask extends DeviceTask<Void> {
	/**
	 * Resource bundle that supplies the task title passed to the base constructor.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OpenDeviceWindowTask.class);
	
	private final boolean m_raiseUiChoice;
	private final IDeviceWindowOpener m_windowOpener;
	
	/**
	 * Constructor
	 * @param dev
	 * @param windowOpener
	 * @param validationHandler
	 * @param resultHandler
	 * @param raiseUiChoice
	 */
	public OpenDeviceWindowTask( IETDevice dev,
								 IDeviceWindowOpener windowOpener,
								 IValidationHandler validationHandler,
								 IResultHandler<Void> resultHandler,
								 boolean raiseUiChoice) {
		super(dev, RES.getString("OpenDeviceWindowTask.title"), false, validationHandler, resultHandler);
		m_windowOpener = windowOpener;
		m_raiseUiChoice = raiseUiChoice;
	}
	
	@Override
	protected Void doWork() throws Exception {
		// dummy read on an online device before opening the window
		if (getDevice() != null &&
			getDevice().getCoreDevice() != null &&
			getDevice().getCoreDevice().getCommunicator() != null &&
			getDevice().getCoreDevice().getCommunicator().getSclDevice() != null &&
			getDevice().getModelState() == ModelState.ONLINE) {
			try {
				// Runs only when every link of the chain is non-null and the device is ONLINE. The
				// value read is discarded.
				getDevice().getCoreDevice().getCommunicator().getSclDevice().getVariable("DeviceIdent").read();
			} catch (DAException e) {
				// ignored, a failed read does not prevent opening the window
			}
		}
		
		// Any exception from the opener is not caught and leaves doWork.
		m_windowOpener.open(getDevice(), m_raiseUiChoice);
		return null;
	}
	
	/**
	 * Runs the task with the given progress interceptor.
	 * @throws Exception
	 */
	public void execute(ITaskProgressSupport progressInterceptor) throws Exception {
		// The interceptor is in place only while doWork runs.
		try {
			setProgressInterceptor(progressInterceptor);
			doWork();
		}
		finally {
			// Cleared in finally so a failing doWork does not leave this interceptor attached to
			// the task.
			setProgressInterceptor(null);
		}
	}
}
