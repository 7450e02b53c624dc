package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;

import java.util.Collection;

/**
 * Interface used to resolve ambiguities if multiple devices with the same uid are connected to the PC.
 */
public interface IDeviceResolver {
	/** Resolves an ambiguity of a DeviceInfo. */
	public DeviceInfo resolveAmbiguity(DeviceInfo ambiguousInfo, Collection<DeviceInfo> deviceInfos);
}
