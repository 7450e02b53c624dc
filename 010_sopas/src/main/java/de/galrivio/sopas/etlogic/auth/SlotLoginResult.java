/*
 * Extends a login result with the system and slot it belongs to, so callers such as
 * SlotPasswordsDialog can tell which slot each outcome refers to.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

public class SlotLoginResult extends LoginResult {

	private final IETSystem m_etSystem;
	private final IDFXSystemSlot m_slot;

	/**
	 * Successful results carry no exception. This factory is package-private, while the factory
	 * for failed results is public.
	 */
	static LoginResult createSuccessful(DAUserLevel userLevel, IETSystem etSystem, IDFXSystemSlot slot) {
		return new SlotLoginResult(true, userLevel, etSystem, slot, null);
	}

	public static LoginResult createFailed(DAUserLevel userLevel, IETSystem etSystem, IDFXSystemSlot slot, Exception exception) {
		return new SlotLoginResult(false, userLevel, etSystem, slot, exception);
	}

	protected SlotLoginResult(boolean successful, DAUserLevel userLevel, IETSystem etSystem, IDFXSystemSlot slot, Exception exception) {
		super(successful, userLevel, exception);

		m_etSystem = etSystem;
		m_slot = slot;
	}

	public IETSystem getSystem() {
		return m_etSystem;
	}

	public IDFXSystemSlot getSlot() {
		return m_slot;
	}
}
