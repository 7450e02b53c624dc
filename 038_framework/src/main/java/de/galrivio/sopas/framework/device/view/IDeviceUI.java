package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.framework.sudd.vid.VidInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds information needed to build user interfaces for devices.
 */
public interface IDeviceUI {

	/**
	 * Gets the VidInfo parsed for this device. It holds the device pages, simple UI, control
	 * groups, folding bars, status view and bar, multi device wizards, diagnosis profiles, logging
	 * groups and hooks.
	 */
	public VidInfo getVidInfo();

	/**
	 * Gets the backup/restore configurations defined in the current device's SUdd.
	 * @return A list with all defined backup/restore configurations
	 */
	public List<RestoreConfiguration> getBackupRestoreConfig();

	/**
	 * Gets information about the device pages defined for this device.
	 * 
	 * @return A map mapping device page identifiers to their definitions.
	 */
	public Map<String, DevicePageInfo> getDevicePageInfos();

	/**
	 * Gets the name of the device window base class defined for this instance. 
	 * Null if it was not defined (not obligatory) 
	 * 
	 * @return The name of the device window base class with package.
	 */
	public String getDeviceWindowBaseClassName();
	
	/**
	 * Gets the name of the device model base class defined for this instance. 
	 * Null if it was not defined (not obligatory) 
	 * 
	 * @return The name of the device model base class with package.
	 */
	public String getDeviceModelBaseClassName();

}
