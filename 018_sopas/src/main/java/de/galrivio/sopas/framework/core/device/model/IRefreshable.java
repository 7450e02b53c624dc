package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;

/**
 * Device-side refresh state. Listeners here get refresh instruction changes, unlike the
 * IRefreshableListener of the refresh package.
 */
public interface IRefreshable {

	/**
	 * Returns the refresh instruction to this variable. It contains the information if it is event
	 * triggered or cyclic.
	 * @return the actual refresh instruction
	 */
	public abstract DARefreshInstruction getCurrentRefreshInstruction();

	public void addRefreshableListener(IDARefreshInstructionListener listener);

	public void removeRefreshableListener(IDARefreshInstructionListener listener);

}
