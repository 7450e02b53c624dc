package de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javax.annotation.Nonnull;

/**
 * Closes a device's window. Implementations may throw any exception.
 */
public interface IDeviceWindowCloser {
	
	/**
	 * Closes the device window.
	 * @param device the device, which hosts the window.
	 */
	void close(@Nonnull IETDevice device) throws Exception;
	
}
