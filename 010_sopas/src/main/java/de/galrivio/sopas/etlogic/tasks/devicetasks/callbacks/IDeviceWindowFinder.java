package de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks;

import de.galrivio.sopas.framework.device.uiadapter.IDeviceWindowAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.Optional;

/**
 * Looks up a device's window. An empty Optional means no window was found.
 */
public interface IDeviceWindowFinder {
	
	/**
	 * Finds the device window.
	 * @param device the device, which hosts the window.
	 * @return the device window of the device.
	 */
	Optional<IDeviceWindowAdapter> findDeviceWindow(IETDevice device);
	
}
