/*
 * Exposes the current DARefreshInstruction and registers or unregisters listeners for it;
 * ICoreVariable and ICoreEvent both extend it.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;

public interface IRefreshable {
	DARefreshInstruction getCurrentRefreshInstruction();
	void addRefreshableListener(final IDARefreshInstructionListener refreshInstructionListener);
	void removeRefreshableListener(final IDARefreshInstructionListener refreshInstructionListener);
}
