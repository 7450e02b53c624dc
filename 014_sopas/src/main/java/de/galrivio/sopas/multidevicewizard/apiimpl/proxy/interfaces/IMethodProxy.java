/*
 * Device method proxy with explicit initialize and terminate calls.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces;

import de.galrivio.sopas.device.api.IDAMethod;

public interface IMethodProxy extends IDAMethod
{
	void initialize();

	void terminate();
}
