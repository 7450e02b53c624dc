/*
 * Device that holds slot devices, each one added with an enabled flag.
 */
package de.galrivio.sopas.framework.device.model.api;

import java.util.List;

public interface ISystemCoreDevice extends ICoreDevice {
	void addSystemSlot(final ICoreDevice iCoreDevice, boolean enabled);
	List<ICoreDevice> getAllSlotDevices();
}
