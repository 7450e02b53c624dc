package de.galrivio.sopas.framework.device.model.api;

/**
 * Changes are reported through IDeviceStateListener.downloadModeChanged with the old and new mode.
 */
public enum DownloadMode {

	/**
	 * All variable changes are directly downloaded to the device
	 */
	IMMEDIATE,
	/**
	 * Variable changes are only downloaded to the device when explicit triggered
	 */
	ON_DEMAND
}
