/*
 * Writes system subdevice variables but lets the parent device's online state and download mode
 * decide, and redirects the on-demand switch and its event to the parent.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.events.DownloadOnDemandEvent;

public class SystemSubdeviceVariableWriterImpl extends VariableWriterImpl {

	
	private ICoreDevice m_parentCoreDevice;

	public SystemSubdeviceVariableWriterImpl(ICoreDevice parentCoreDevice) {
		m_parentCoreDevice = parentCoreDevice;
	}

	@Override
	public void write(ICoreVariable variable, IDANode newValue) throws DAException {
		// Throws DAAccessException if the subdevice's user level is below the variable's, even
		// when offline.
		super.checkUserLevel(variable);
				
		// the download mode of the parent device decides
		if (getCoreDevice().isOnline() && m_parentCoreDevice.isOnline()) {
			if (m_parentCoreDevice.getDownloadMode() == DownloadMode.IMMEDIATE) {
				super.doWrite(variable, newValue);
			} else {
				// In on-demand mode only the model variable is marked unsynchronised; if either
				// device is offline nothing changes.
				variable.setSynchron(false);
			}
		}
	}
	@Override
	protected void setDownloadModeToOnDemand() {
		// Called from doWrite when the condition manager reports an inconsistency, so the parent
		// switches mode, not the subdevice.
		m_parentCoreDevice.setDownloadMode(DownloadMode.ON_DEMAND);
	}
	
	@Override
	protected void postDownloadOnDemandEvent() {
		EventBus.post(new DownloadOnDemandEvent(m_parentCoreDevice));
	}
}
