/*
 * Groups device information and service information for one device, building both on construction.
 * Each reads its values from the device at once. The getters return those same instances, whose
 * update() must be called for newer values.
 */
package de.galrivio.svs.api.internal.diagnostics;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.diagnostics.IDeviceInformation;
import de.galrivio.svs.api.diagnostics.IOperatingData;
import de.galrivio.svs.api.diagnostics.IServiceInformation;
import de.galrivio.svs.api.internal.Device;

public class OperatingData implements IOperatingData {

	private Device m_device;
	
	private DeviceInformation m_deviceInformation;
	private ServiceInformation m_serviceInformation;

	public OperatingData(IDevice device) {
		m_device = (Device) device;
		m_deviceInformation = new DeviceInformation(m_device);
		m_serviceInformation = new ServiceInformation(m_device);
	}
	
	@Override
	public IDeviceInformation getDeviceInformation() {
		return m_deviceInformation;
	}
	
	@Override
	public IServiceInformation getServiceInformation() {
		return m_serviceInformation;
	}
}
