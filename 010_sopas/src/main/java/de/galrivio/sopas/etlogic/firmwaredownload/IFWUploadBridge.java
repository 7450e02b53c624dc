/*
 * Contract for running a firmware download on a device. The firmware download task obtains an
 * implementation as a named bean and calls it inside the device replace flow.
 */
package de.galrivio.sopas.etlogic.firmwaredownload;

import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceConfiguration;
import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.stage.Window;

/**
 * Bridge that executes a firmware download for a device.
 *
 */
public interface IFWUploadBridge {
	/**
	 * Receives the algorithm from the repository and the calling task. Its result is handed back
	 * as the replace configuration.
	 */
	DeviceReplaceConfiguration execute(IETDevice device, Object algorithm,
			FXMessageBoxHandler messageBoxHandler, FirmwareDownloadTask downloadTask,
			Window owner);
}
