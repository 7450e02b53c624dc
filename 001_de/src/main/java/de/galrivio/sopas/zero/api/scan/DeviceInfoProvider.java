package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;

import java.util.List;

/**
 * A provider for the most necessary information 
 * about the devices found by a scan.
 */
public abstract class DeviceInfoProvider {
	/**
	 * Get the name, device ident and port for a USB/colaA device.
	 * If this info is not needed, then just
	 * return an empty list.
	 * @param settings The {@link Settings} to identify device
	 * @param cancelled true if the user cancelled the scan, else false
	 */
	public abstract List<IDeviceInfo> getDeviceInfos(Settings settings, boolean cancelled);
	
	/**
	 * Lets a scan tell whether a device found is already online in the project. For IO-Link, the
	 * scan settings identify the device.
	 */
	public abstract boolean isUSBDeviceOnlineInProject(String deviceName);
	
	public abstract boolean isIOLinkDeviceOnlineInProject(IOLinkScanSettings settings);
}
