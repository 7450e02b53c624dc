/*
 * Immutable top of a loaded parameter file, which TPFLoader builds once per successful load from a
 * GeneralItem and the SubsystemItems in document order. The list is stored and returned as the
 * same reference, so all callers share that one list.
 */
package de.galrivio.sopas.etlogic.tci;

import java.util.ArrayList;

/**
 * Content of the temporary parameter file the calling engineering tool hands over with
 * <code>-i</code> (tool calling interface): general data and the subsystems with their devices.
 */
public class InvocationInterface {

	private final GeneralItem m_general;
	private final ArrayList<SubsystemItem> m_subSystemList;

	public InvocationInterface(GeneralItem general, ArrayList<SubsystemItem> subSystemList) {
		m_general = general;
		m_subSystemList = subSystemList;
	}

	public GeneralItem getGeneral() {
		return m_general;
	}

	public ArrayList<SubsystemItem> getSubSystemList() {
		return m_subSystemList;
	}
}
