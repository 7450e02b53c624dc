package de.galrivio.sopas.idefix.model.api.feature;

import java.io.InputStream;

/**
 * Provides the binary data of the web UI resources.
 */
public abstract class DFXWebUi {
	
	/**
	 * Returns whether variable values should be read from the device
	 * before loading the web UI. Defaults to {@code false}.
	 * @return boolean
	 */
	public boolean isForceReadVariableFromDevice() {
		// Subclasses opt in by overriding; this base implementation never asks for a device read.
		return false;
	}

	/**
	 * Return a {@link InputStream} from which the binary data of a resource may be read.
	 * 
	 * @param name URI of the resource.
	 * 
	 * @return Binary data of the resource, or {@code null} if the resource
	 * can not be read.
	 */
	public abstract InputStream getResourceAsStream(String name);
}
