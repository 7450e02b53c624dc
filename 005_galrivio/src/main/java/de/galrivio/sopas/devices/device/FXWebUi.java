/*
 * Loads web UI resources from the classpath root, e.g. "index.html" as "/index.html", and always
 * forces reading variables from the device.
 */
package de.galrivio.sopas.devices.device;

import de.galrivio.sopas.idefix.model.api.feature.DFXWebUi;

import java.io.InputStream;

public class FXWebUi extends DFXWebUi
{

	@Override
	public InputStream getResourceAsStream(String name)
	{
		return FXWebUi.class.getResourceAsStream("/" + name);
	}

	@Override
	public boolean isForceReadVariableFromDevice()
	{
		return true;
	}
}
