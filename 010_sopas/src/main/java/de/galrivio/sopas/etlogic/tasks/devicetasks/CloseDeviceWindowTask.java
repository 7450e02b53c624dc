package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowCloser;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * DeviceTask that closes the ET View of the associated device.
 *
 *
 */
public class CloseDeviceWindowTask extends DeviceTask<Void> {

	/**
	 * NLS resource driver.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CloseDeviceWindowTask.class);
	
	/**
	 * Reference to a callback class that closes the device window.
	 */
	private final IDeviceWindowCloser m_windowCloser;

	/**
	 * Constructor.
	 * 
	 * @param device The {@link IETDevice} of this {@link CloseDeviceWindowTask}.
	 * @param windowCloser Callback that closes the device window.
	 * @param handler {@link IResultHandler} that's used to handled the result of this {@link CloseDeviceWindowTask}.
	 */
	public CloseDeviceWindowTask(final IETDevice device, final IDeviceWindowCloser windowCloser, final IResultHandler<Void> handler) {
		super(device, RES.getString("CloseDeviceWindowTask.title"), false,handler); //$NON-NLS-1$
		m_windowCloser = windowCloser;
	}
	
	/**
	 * Closing is delegated to the callback given at construction. Void has no value, so null is
	 * the only possible result.
	 */
	@Override
	protected Void doWork() throws Exception {
		m_windowCloser.close(getDevice());
		return null;
	}
	
}
