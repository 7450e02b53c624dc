package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Collection;

/**
 * Callback object used by LoggerConfiguration and LoggerJob during the binding process.<br>
 */
public interface IBindingCallback {
	/** @return All available devices */
	public Collection<ICoreDevice> getDevices();

	/** @return The probably available uid of the device. If uid is not available null is returned. */
	public DeviceInfo identifyDevice(ICoreDevice device);

	/** @return Returns the, type element of the specified variable for the specified device or null. */
	public ITypeElement getTypeOf(ICoreDevice device, IDAVariable variable);
}
