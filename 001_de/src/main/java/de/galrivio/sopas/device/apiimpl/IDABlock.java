/*
 * An item that may offer bank switching; in DABlock, getBankSwitching throws unless
 * hasBankSwitching is true.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDACidItem;

public interface IDABlock extends IDACidItem {
	public boolean hasBankSwitching();

	public IDABankSwitching getBankSwitching() throws DAInvalidTypeException;
}
