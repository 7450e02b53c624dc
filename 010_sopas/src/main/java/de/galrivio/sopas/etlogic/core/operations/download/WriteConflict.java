package de.galrivio.sopas.etlogic.core.operations.download;

import de.galrivio.sopas.idefix.model.api.IDFXWriteConflict;

/**
 * Tiny accelerator to store the file/parameter name and in which cause case the conflict took place
 *
 */
class WriteConflict implements IDFXWriteConflict {

	private final String m_itemName;

	private final DFXWriteConflictCause m_cause;

	/**
	 * Holds the conflicting file or parameter name and its cause as passed; neither is checked for
	 * null.
	 */
	WriteConflict(final String a_itemName, final IDFXWriteConflict.DFXWriteConflictCause a_cause) {

		m_itemName = a_itemName;
		m_cause = a_cause;
	}

	@Override
	public String getItemName() {

		return m_itemName;
	}

	@Override
	public DFXWriteConflictCause getConflictCause() {

		return m_cause;
	}
}
