/*
 * Looks up five bank-handling methods on a device by name, once, when the object is built, and
 * hands them out through getters. DABankSwitching fills the argument nodes and reads the result
 * nodes of these methods using the path constants declared here.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;

public class DABankMethods {
	/**
	 * These child names must match the argument and result nodes of the device methods, because
	 * DABankSwitching reads and writes children at exactly these paths.
	 */
	static final String PATH_GET_ACTIVE_BANK_RESULT = "bankID";
	static final String PATH_SET_ACTIVE_BANK_ARG = "bankID";
	static final String PATH_SET_ACTIVE_BANK_RESULT = "result";
	static final String PATH_ADD_BANK_ARG = "bankID";
	static final String PATH_ADD_BANK_RESULT = "result";
	static final String PATH_REMOVE_BANK_ARG = "bankID";
	static final String PATH_REMOVE_BANK_RESULT = "result";
	static final String PATH_LIST_BANKS_RESULT = "bankIDs";

	private IDAMethod m_getActiveBank;

	private IDAMethod m_setActiveBank;

	private IDAMethod m_addBank;

	private IDAMethod m_removeBank;

	private IDAMethod m_listBanks;

	/**
	 * Each name is resolved right away, so later calls to the getters return the same IDAMethod
	 * objects and do not look them up again.
	 */
	public DABankMethods(
			IDADevice device,
			String getActiveBank,
			String setActiveBank,
			String addBank,
			String removeBank,
			String listBanks) {
		m_getActiveBank = device.getMethod(getActiveBank);
		m_setActiveBank = device.getMethod(setActiveBank);
		m_addBank = device.getMethod(addBank);
		m_removeBank = device.getMethod(removeBank);
		m_listBanks = device.getMethod(listBanks);
	}

	public IDAMethod getGetActiveBank() {
		return m_getActiveBank;
	}

	public IDAMethod getSetActiveBank() {
		return m_setActiveBank;
	}

	public IDAMethod getAddBank() {
		return m_addBank;
	}

	public IDAMethod getRemoveBank() {
		return m_removeBank;
	}

	public IDAMethod getListBanks() {
		return m_listBanks;
	}
}
