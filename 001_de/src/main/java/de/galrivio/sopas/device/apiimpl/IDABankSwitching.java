/*
 * The minimal view of bank switching: looking up one bank by its ID.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAException;

public interface IDABankSwitching {
	public IDABank getBank(String bankID) throws DAException;
}
