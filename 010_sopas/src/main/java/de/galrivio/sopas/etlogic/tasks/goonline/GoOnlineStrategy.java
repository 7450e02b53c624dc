package de.galrivio.sopas.etlogic.tasks.goonline;

/**
 * The strategy we follow for the go online task to take effect.
 */
public enum GoOnlineStrategy {
	/**
	 * Upload all parameters the device currently contains.
	 */
	IMMEDIATE_UPLOAD,
	/**
	 * Synchronize all parameters with the device of all SPM instances of the actual project.
	 */
	SYNCHRONIZE,
	/**
	 * Downloads all parameters of the SPM instances of the actual project to the device.
	 */
	SILENT_DOWNLOAD,
	/**
	 * Makes no modifications on device and parameter files.
	 */
	NO_ACTION;
}
