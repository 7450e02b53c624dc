/*
 * Keeps the combined synchron and consistent state of all variables of a CoreDevice and reports
 * changes to it. initialize registers this observer as listener on every variable and must run
 * before any callback, since the callbacks read m_device. terminate unregisters it and clears the
 * device.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDAVariable;

final class VariableStateObserver extends DAVariableListener {
	
	// Members
	// ---------------------------------------------------------------------
	private boolean m_synchron;
	private boolean m_consistent;
	
	private CoreDevice m_device;
	
	
	// Constructors
	// ---------------------------------------------------------------------
	VariableStateObserver() {
		// Both flags start true because they are built by AND over the variables; a device without
		// variables stays synchron and consistent.
		m_synchron = true;
		m_consistent = true;
	}
	
	
	// Methods
	// ---------------------------------------------------------------------
	void initialize(CoreDevice device) {

		m_device = device;
		for (IDAVariable l_variable : device.getVariables()) {
			m_synchron &= l_variable.isSynchron();
			m_consistent &= l_variable.isConsistent();
			l_variable.addVariableListener(this);
		}

		// Both states are pushed at initialization even if they did not change.
		m_device.updateSynchronState(m_synchron);
		m_device.updateConsistentState(m_consistent);
	}

	void terminate() {
		
		for (IDAVariable l_variable : m_device.getVariables()) {
			l_variable.removeVariableListener(this);
		}
		m_device = null;
	}
	
	boolean isSynchron() {
		return m_synchron;
	}
	
	boolean isConsistent() {
		return m_consistent;
	}
	
	
	// Listener Implementation: DAVariableListener
	// ---------------------------------------------------------------------
	@Override
	public void consistentChanged(IDAVariable source, boolean isConsistent) {
		// The event arguments are ignored and the state is recomputed over all variables: one
		// variable turning consistent leaves the result false while another is still inconsistent.
		boolean l_newConsistentState = true;
		for (IDAVariable l_variable : m_device.getVariables()) {
			l_newConsistentState &= l_variable.isConsistent();
		}
		
		if (l_newConsistentState != m_consistent) {
			m_consistent = l_newConsistentState;
			m_device.updateConsistentState(m_consistent);
		}
	}

	@Override
	public void synchronChanged(IDAVariable source, boolean isSynchron) {
		boolean l_newSynchronState = true;
		for (IDAVariable l_variable : m_device.getVariables()) {
			l_newSynchronState &= l_variable.isSynchron();
		}
		if (l_newSynchronState != m_synchron) {
			m_synchron = l_newSynchronState;
			m_device.updateSynchronState(m_synchron);
		}		
	}
}
