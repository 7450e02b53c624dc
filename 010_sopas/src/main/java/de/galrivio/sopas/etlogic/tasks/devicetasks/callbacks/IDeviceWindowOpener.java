package de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javax.annotation.Nonnull;

/**
 * Called by OpenDeviceWindowTask.doWork. Its exceptions propagate out of that task.
 */
public interface IDeviceWindowOpener {
	
	/**
	 * Opens the device window.
	 * @param device the {@link IETDevice} to open the device window.
	 * @param raiseUiChoice whether the host ui for displaying the window is to be chosen
	 * @throws Exception
	 */
	void open(@Nonnull IETDevice device, boolean raiseUiChoice) throws Exception;
	
}
