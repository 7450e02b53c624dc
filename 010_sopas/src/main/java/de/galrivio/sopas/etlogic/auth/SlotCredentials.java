/*
 * Holds the user level and password for one system slot, and can log that slot's core device in
 * with them.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * User level + password of a slot
 */
public class SlotCredentials {

	private final DAUserLevel m_userLevel;
	/**
	 * SlotPasswordsDialog binds this to a password field, so it tracks whatever the user types
	 * there.
	 */
	private final StringProperty m_password;
	private IDFXSystemSlot m_slot;

	public SlotCredentials(IDFXSystemSlot slot, DAUserLevel userLevel) {
		m_slot = slot;
		m_userLevel = userLevel;
		m_password = new SimpleStringProperty();
	}

	public DAUserLevel getUserLevel() {
		return m_userLevel;
	}

	public String getPassword() {
		return m_password.get();
	}

	StringProperty passwordProperty() {
		return m_password;
	}

	/**
	 * The slot must be an ETSlotModelContext. The method returns the core device's login result
	 * for the stored level and current password.
	 */
	boolean doRelogin() throws DAException {
		return ((ETSlotModelContext) m_slot).getCoreDevice().login(m_userLevel, getPassword());
	}
}
