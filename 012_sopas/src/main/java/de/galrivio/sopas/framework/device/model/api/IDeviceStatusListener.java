/*
 * One default no-op callback receiving the device and its old and new DeviceStatus.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.scl.ICola2DeviceInfo;

public interface IDeviceStatusListener {
	default void deviceStatusChanged(final ICoreDevice coreDevice,
			final ICola2DeviceInfo.DeviceStatus oldDeviceStatus,
			final ICola2DeviceInfo.DeviceStatus newDeviceStatus) {
	}
}
