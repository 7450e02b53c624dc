/*
 * Multi-device variable proxy with explicit initialize and terminate calls.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces;

import de.galrivio.sopas.multidevicewizard.api.IMDWVariable;

public interface IVariableProxy extends IMDWVariable
{
	void initialize();

	void terminate();
}
