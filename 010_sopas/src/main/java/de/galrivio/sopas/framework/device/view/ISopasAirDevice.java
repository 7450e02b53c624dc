/*
 * Narrows the device interface for air devices: it types the model context and accepts target
 * information.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.et.rest.adapter.api.ITargetInformation;
import de.galrivio.sopas.etlogic.modelcontext.AirModelContext;

public interface ISopasAirDevice extends IETDevice
{
	/**
	 * Covariant override, so callers get an AirModelContext without casting.
	 */
	@Override
	AirModelContext getModelContext();

	void setDeviceInfo(ITargetInformation target);
}
