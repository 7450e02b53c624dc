/*
 * Mutable holder for one IETDevice reference, which can be replaced through setDevice.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.framework.device.view.IETDevice;

/*** Daten des Devices */
public class DeviceData {
	private IETDevice m_device;


	public DeviceData(final IETDevice device) {
		m_device = device;
	}


	public IETDevice getDevice() {
		return m_device;
	}


	public void setDevice(final IETDevice device) {
		m_device = device;
	}

}
