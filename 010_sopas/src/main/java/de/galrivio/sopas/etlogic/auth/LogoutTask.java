package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

/**
 * Task that logs out given device.
 */
public class LogoutTask extends DeviceTask<Void> {

	/**
	 * 
	 * @param device 
	 *            Device to be logged out
	 * @param resultHandler 
	 *            Handler that is called when operation succeeded.
	 */
	public LogoutTask(final IETDevice device, final IResultHandler<Void> resultHandler) {
		// Task title is a fixed string, not a resource. The result handler receives the Void
		// produced by the logout operation.
		super(device, "Logout", resultHandler);
	}

	@Override
	protected Void doWork() throws Exception {
		return getDevice().getOperationFactory().createLogoutOperation().call();
	}
}
