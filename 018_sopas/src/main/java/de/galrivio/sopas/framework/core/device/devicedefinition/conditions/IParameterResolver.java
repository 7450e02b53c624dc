package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.framework.common.IDeviceParameter;

/**
 * Maps a {@link IDeviceParameter} name to the actual instance.
 */
public interface IParameterResolver {
	/**
	 * Returns the parameter instance having the given name.
	 * 
	 * @param parameterName name of the parameter.
	 * @return instance, <code>null</code> if not found.
	 */
	IDeviceParameter resolveParameter(String parameterName);
}
