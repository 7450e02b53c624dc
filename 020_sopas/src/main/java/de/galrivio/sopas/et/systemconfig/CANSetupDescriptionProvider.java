/*
 * Builds a reduced device description for the controller that holds only the SerialNumberEvent
 * variable and the GetSubDevices and InitializeCLV methods, taking their types from the already
 * loaded core device model. getDescription does not use the device info or SDD reader it receives;
 * every result comes from the core device passed to the constructor.
 */
package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescription;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.io.IOException;

/**
 * Description provider for {@link CANSetupDialog}
 *
 */
class CANSetupDescriptionProvider extends DescriptionProvider {

	private final ICoreDevice m_coreDevice;

	/**
	 * Instantiates a new CAN Setup description provider
	 *
	 * @param		coreDevice controller core device
	 */
	CANSetupDescriptionProvider(ICoreDevice coreDevice) {
		m_coreDevice = coreDevice;
	}

	@Override
	public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {

		// CANSetupDialog reads and invokes these same three names through a connection built with
		// this provider, so a name change must be made in both places.
		IVariableType l_serialNumbers = ((ICoreVariable) m_coreDevice.getVariable("SerialNumberEvent")).getVariableType();
		IMethodInType l_getSubDevices = ((ICoreMethod) m_coreDevice.getMethod("GetSubDevices")).getType();
		IMethodInType l_initCLV = ((ICoreMethod) m_coreDevice.getMethod("InitializeCLV")).getType();

		return new DeviceDescription.Builder(m_coreDevice.getIdent())
				.variable(l_serialNumbers)
				.method(l_getSubDevices)
				.method(l_initCLV)
				.build();

	}

}
