package de.galrivio.sopas.device.apiimpl.interfaces;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.apiimpl.IDABank;
import de.galrivio.sopas.device.apiimpl.IDABankSwitching;

import java.util.Set;

/**
 * Internal bank operations beyond IDABankSwitching. setActiveBank does no checks, so the caller
 * must pass a bank that belongs to this set.
 */
public interface IInternalBankSwitching extends IDABankSwitching
{
	/**
	 * INTERNAL: Activate a bank, without any checks
	 * @param p_oBank
	 * @throws DAException
	 */
	void setActiveBank(IDABank p_oBank) throws DAException;
	
	/**
	 * @return the currently active bank
	 * @throws DAException
	 */
	IDABank getActiveBank() throws DAException;
	
	/**
	 * @return A copy of the list of available banks
	 * @throws DAException
	 */
	IDABank[] listBanks() throws DAException;
	
	/**
	 * Add a new bank 
	 * @param p_sBankName Name of the bank to create
	 * @throws DAException
	 */
	void addBank(String p_sBankName) throws DAException;
	
	/**
	 * Remove an inactive bank
	 * (This cannot be used to delete the active bank.)
	 * @param p_sBankName Name of the bank to delete
	 * @throws DAException
	 */
	void removeBank(String p_sBankName) throws DAException;
	
	/** Get all variable names from all banks */
	Set<String> getVariableNames();
}
