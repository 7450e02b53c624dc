/*
 * Writes a system subdevice's files only when the subdevice and its parent device are online and
 * the parent is in immediate download mode; otherwise nothing is written.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;

public class SystemSubdeviceFileWriter extends FileWriter {

	
	private ICoreDevice m_parentCoreDevice;

	public SystemSubdeviceFileWriter(ICoreDevice parentCoreDevice) {
		m_parentCoreDevice = parentCoreDevice;
	}

	@Override
	public void write(ICoreFile file) throws DAException {
		// The user level check runs even when the write is then skipped.
		checkUserlevel(file);
		if (getCoreDevice().isOnline() && m_parentCoreDevice.getDownloadMode() == DownloadMode.IMMEDIATE && m_parentCoreDevice.isOnline()) {
			doWrite(file);
		}
	}
}
