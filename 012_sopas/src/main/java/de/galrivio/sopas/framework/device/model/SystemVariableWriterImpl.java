/*
 * Handles writes to system variables without touching the device: the variable is only marked
 * synchronised in immediate download mode and unsynchronised otherwise, whatever the online state.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

public class SystemVariableWriterImpl extends VariableWriterImpl {

	@Override
	public void write(ICoreVariable variable, IDANode newValue) throws DAException {

		// check user level
		checkUserLevel(variable);
		
		if (getCoreDevice().getDownloadMode() == DownloadMode.IMMEDIATE) {
			variable.setSynchron(true);
		} else {
			variable.setSynchron(false);
		}
	}
}
