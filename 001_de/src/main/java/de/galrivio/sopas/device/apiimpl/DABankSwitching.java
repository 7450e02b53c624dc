/*
 * Runs bank operations by invoking the device methods held in a DABankMethods: each call creates
 * an argument node, sets its bankID child where one is needed, invokes the method and reads a
 * named child of the result. Every check against existing banks first fetches the full list again
 * through listBanks. So getBank, setActiveBank, addBank and removeBank each cost one extra list
 * call on the device. A missing or duplicate ID is logged at SEVERE and thrown as
 * DAInvalidValueException before any changing method is invoked.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.device.apiimpl.interfaces.IInternalBankSwitching;

import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DABankSwitching implements IInternalBankSwitching {
	private static final Logger LOG = Logger.getLogger(DABankSwitching.class.getName());

	private final IDAItemFactory m_itemFactory;

	private final Set<String> m_relatedVariableNames;

	private final DABankMethods m_bankMethods;

	public DABankSwitching(IDAItemFactory itemFactory, Set<String> relatedVariableNames, DABankMethods bankMethods) {
		m_itemFactory = itemFactory;
		m_relatedVariableNames = relatedVariableNames;
		m_bankMethods = bankMethods;
	}

	@Override
	public IDABank getBank(String bankID) throws DAException {
		// This is a linear search over a freshly fetched list and the first match wins, so if the
		// device reports the same ID twice, the earlier entry is returned.
		IDABank[] l_banks = listBanks();
		for (IDABank l_bank : l_banks) {
			if (l_bank.getBankID().equals(bankID)) {
				return l_bank;
			}
		}
		String l_err = "The bank with ID '" + bankID + "' doesn't exist.";
		LOG.log(Level.SEVERE, l_err);
		throw new DAInvalidValueException(l_err);
	}

	@Override
	public IDABank getActiveBank() throws DAException {
		IDAMethod l_method = m_bankMethods.getGetActiveBank();
		IDANode l_args = l_method.createArgs();
		IDANode l_result = l_method.invoke(l_args);
		String l_bankName = l_result.getChild(DABankMethods.PATH_GET_ACTIVE_BANK_RESULT).getString();

		// The reported ID is resolved through getBank. A device naming an ID that listBanks does
		// not contain makes this call throw.
		return getBank(l_bankName);
	}

	@Override
	public void setActiveBank(IDABank bank) throws DAException {
		// Only the bank's ID is checked and sent to the device; the passed object is used for
		// nothing else.
		if (!containsBank(listBanks(), bank.getBankID())) {
			String l_err = "The bank with ID '" + bank.getBankID() + "' doesn't exist.";
			LOG.log(Level.SEVERE, l_err);
			throw new DAInvalidValueException(l_err);
		}

		IDAMethod l_method = m_bankMethods.getSetActiveBank();
		IDANode l_args = l_method.createArgs();
		l_args.getChild(DABankMethods.PATH_SET_ACTIVE_BANK_ARG).setString(bank.getBankID());
		IDANode l_result = l_method.invoke(l_args);

		// The result is only read as a choice; the value read is neither returned nor compared.
		evaluateEnumResult(l_result, DABankMethods.PATH_SET_ACTIVE_BANK_RESULT);
	}

	@Override
	public IDABank[] listBanks() throws DAException {
		IDAMethod l_method = m_bankMethods.getListBanks();
		IDANode l_result = l_method.invoke(l_method.createArgs()).getChild(DABankMethods.PATH_LIST_BANKS_RESULT);

		// The result is an array whose children are addressed by decimal index strings. For a
		// length of 3, children "0", "1" and "2" are read in order. A length of 0 yields an empty
		// array.
		int l_arrayLength = l_result.getArrayLength();
		IDABank[] l_banks = new IDABank[l_arrayLength];

		for (int i = 0; i < l_arrayLength; i++) {
			l_banks[i] = m_itemFactory.createBank(l_result.getChild(String.valueOf(i)).getString());
		}

		return l_banks;
	}

	@Override
	public void addBank(String bankID) throws DAException {
		// Duplicates are rejected before the add method is invoked, so the device never receives a
		// request for an ID that is already listed.
		if (containsBank(listBanks(), bankID)) {
			String l_err = "The bank with ID '" + bankID + "' already exists.";
			LOG.log(Level.SEVERE, l_err);
			throw new DAInvalidValueException(l_err);
		}

		IDAMethod l_method = m_bankMethods.getAddBank();
		IDANode l_args = l_method.createArgs();
		l_args.getChild(DABankMethods.PATH_ADD_BANK_ARG).setString(bankID);
		IDANode l_result = l_method.invoke(l_args);
		evaluateEnumResult(l_result, DABankMethods.PATH_ADD_BANK_RESULT);
	}

	@Override
	public void removeBank(String bankID) throws DAException {
		if (!containsBank(listBanks(), bankID)) {
			String l_err = "The bank with ID '" + bankID + "' doesn't exist.";
			LOG.log(Level.SEVERE, l_err);
			throw new DAInvalidValueException(l_err);
		}

		IDAMethod l_method = m_bankMethods.getRemoveBank();
		IDANode l_args = l_method.createArgs();
		l_args.getChild(DABankMethods.PATH_REMOVE_BANK_ARG).setString(bankID);
		IDANode l_result = l_method.invoke(l_args);
		evaluateEnumResult(l_result, DABankMethods.PATH_REMOVE_BANK_RESULT);
	}

	@Override
	public Set<String> getVariableNames() {
		// This is a read-only view of the set given to the constructor, so later changes to that
		// set show through it.
		return Collections.unmodifiableSet(m_relatedVariableNames);
	}

	private void evaluateEnumResult(IDANode result, String path) throws DAException {
		result.getChild(path).getChoice();
	}

	/**
	 * Every entry is scanned with no early exit, and the matches are OR-ed together. An empty
	 * array gives false, and a null bankID gives false because equals(null) is false.
	 */
	private static boolean containsBank(IDABank[] banks, String bankID) {
		boolean l_ret = false;
		for (IDABank l_bank : banks) {
			l_ret |= l_bank.getBankID().equals(bankID);
		}
		return l_ret;
	}
}
