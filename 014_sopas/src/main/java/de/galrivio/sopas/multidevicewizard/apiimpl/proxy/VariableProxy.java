/*
 * Presents a non-empty group of device variables as one variable. The constructor copies the group
 * and fixes the name, the user levels and the event flag once. Live flags and the value are kept
 * by aggregators: available, consistent, synchron and writable use And, modified and replay-active
 * use Or, and the value uses a ValueAggregator. Calling initialize registers one shared
 * VariableObserver on every variable, which routes each change to the matching aggregator;
 * aggregators report through VariableProxyListenerSupport with the proxy as source. Calling
 * terminate detaches the observer again.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.api.MDWVariableListener;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.BoolAggregator;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IVariableProxy;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class VariableProxy implements IVariableProxy {

	/**
	 * A private copy of the constructor argument that is never empty, so index 0 can always supply
	 * the name and createValue.
	 */
	private final List<IDAVariable> m_variables;
	private final String m_name;
	private final DAUserLevel m_userLevel;
	private final DAUserLevel m_visibilityUserLevel;
	private final boolean m_eventProvided;
	/**
	 * These fields are not final because they are assigned in createStateAggregators rather than
	 * directly in the constructor.
	 */
	private BoolAggregator<IDACidItem> m_availableState;
	private BoolAggregator<IDAVariable> m_consistentState;
	private BoolAggregator<IDAVariable> m_synchronState;
	private BoolAggregator<IDAVariable> m_modifiedState;
	private BoolAggregator<IDAVariable> m_replayActiveState;
	private BoolAggregator<IDAVariable> m_writableState;
	private ValueAggregator m_valueState;
	private final VariableProxyListenerSupport m_listeners;
	/**
	 * One instance is registered on every variable, so terminate can remove exactly the listener
	 * that initialize added.
	 */
	private final VariableObserver m_variableObserver;

	VariableProxy(Collection<IDAVariable> variables) {
		if ((variables == null) || variables.isEmpty()) {
			throw new IllegalArgumentException("variables must not be null or empty.");
		} 
		m_variableObserver = new VariableObserver();
		// Copying into a new ArrayList means later changes to the caller's collection do not
		// change which variables the proxy covers.
		m_variables = new ArrayList<IDAVariable>(variables);
		m_listeners = new VariableProxyListenerSupport();
		// These helpers and createStateAggregators read m_variables, so it must be assigned first;
		// createStateAggregators runs last because the aggregators also capture m_variables and
		// fire through m_listeners.
		m_name = getCommonVariableName(m_variables);
		m_userLevel = getCommonUserLevel(m_variables);
		m_visibilityUserLevel = getCommonVisibilityUserLevel(m_variables);
		m_eventProvided = isCommonEventProvided(m_variables);
		createStateAggregators();
	}	

	/**
	 * Takes the first variable's name without checking that the other variables share it; the
	 * constructor guarantees index 0 exists.
	 */
	private String getCommonVariableName(List<IDAVariable> variables) {
		return variables.get(0).getName();
	}

	/**
	 * Starts from RUN, so the result is never ordered below RUN, even when every variable reports
	 * a lower level.
	 */
	private DAUserLevel getCommonUserLevel(Collection<IDAVariable> variables) {
		DAUserLevel l_userLevel = DAUserLevel.RUN;
		for (IDAVariable v : variables) {
			DAUserLevel l_varUserLevel = v.getUserLevel();
			// Use the greatest user level of all variables.
			// Note: compare enum values with compareTo only.
			if (l_userLevel.compareTo(l_varUserLevel) < 0) {
				l_userLevel = l_varUserLevel;
			}
		}
		return l_userLevel;
	}

	/**
	 * Works like getCommonUserLevel: starting from RUN, it keeps whichever visibility level is
	 * ordered last.
	 */
	private DAUserLevel getCommonVisibilityUserLevel(Collection<IDAVariable> variables) {
		DAUserLevel l_visibiltiyUserLevel = DAUserLevel.RUN;
		for (IDAVariable v : variables) {
			DAUserLevel l_varUserLevel = v.getVisibilityUserLevel();
			// use the greatest visibility user level of all variables
			if (l_visibiltiyUserLevel.compareTo(l_varUserLevel) < 0) {
				l_visibiltiyUserLevel = l_varUserLevel;
			}
		}
		return l_visibiltiyUserLevel;
	}

	/**
	 * Folds with AND from true, so a single variable without events makes the whole proxy report
	 * false.
	 */
	private boolean isCommonEventProvided(Collection<IDAVariable> variables) {
		boolean l_eventProvided = true;
		for (IDAVariable v : variables) {
			l_eventProvided &= v.isEventProvided();
		}
		return l_eventProvided;
	}
	
	@SuppressWarnings("unchecked")
	private void createStateAggregators() {
		// The raw cast lets the same list be used, without copying, as IDACidItem elements, which
		// matches the IDACidItem source that availableChanged delivers.
		Collection<IDACidItem> l_cidItems = (Collection) m_variables;
		// The group counts as available only while every member is available; the And, Or and
		// value aggregators below each fire exactly one matching method of m_listeners.
		m_availableState = new BoolAggregator.And<IDACidItem>(l_cidItems) {
			@Override
			protected Boolean getItemState(IDACidItem item) {
				return Boolean.valueOf(item.isAvailable());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireAvailableChanged(newState);
			}
		};
		m_consistentState = new BoolAggregator.And<IDAVariable>(m_variables) {
			@Override
			protected Boolean getItemState(IDAVariable item) {
				return Boolean.valueOf(item.isConsistent());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireConsistentChanged(newState);
			}
		};
		m_synchronState = new BoolAggregator.And<IDAVariable>(m_variables) {
			@Override
			protected Boolean getItemState(IDAVariable item) {
				return Boolean.valueOf(item.isSynchron());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireSynchronChanged(newState);
			}
		};
		// Or aggregation: one modified variable is enough to mark the whole group modified, and
		// the same holds for replay-active below.
		m_modifiedState = new BoolAggregator.Or<IDAVariable>(m_variables) {
			@Override
			protected Boolean getItemState(IDAVariable item) {
				return Boolean.valueOf(item.isModified());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireModifiedChanged(newState);
			}
		};
		m_replayActiveState = new BoolAggregator.Or<IDAVariable>(m_variables) {
			@Override
			protected Boolean getItemState(IDAVariable item) {
				return Boolean.valueOf(item.isReplayActive());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireReplayActiveChanged(newState);
			}
		};
		m_writableState = new BoolAggregator.And<IDAVariable>(m_variables) {
			@Override
			protected Boolean getItemState(IDAVariable item) {
				return Boolean.valueOf(item.isWritable());
			}
			
			@Override
			protected void stateChanged(Boolean newState) {
				m_listeners.fireWritableChanged(newState);
			}
		};
		// Value changes and changes of the undetermined flag both come from this aggregator and go
		// to separate fire methods.
		m_valueState = new ValueAggregator(m_variables) {
			@Override
			protected void stateChanged(IDANode newState) {
				m_listeners.fireValueChanged(newState);
			}
			
			@Override
			protected void undeterminedChanged(boolean isUndetermined) {
				m_listeners.fireUndeterminedChanged(isUndetermined);
			}
		};
	}
	
	/**
	 * Until this is called, no variable events reach the aggregators, so the flags and value keep
	 * whatever the aggregators held when they were built.
	 */
	@Override
	public void initialize() {
		startObservingVariables(m_variables);
	}
	
	/**
	 * Removes the shared observer from every variable, after which aggregate state no longer
	 * follows the devices.
	 */
	@Override
	public void terminate() {
		endObservingVariables(m_variables);
	}
	
	private void startObservingVariables(Collection<IDAVariable> variables) {
		for (IDAVariable v : variables) {
			v.addVariableListener(m_variableObserver);
		}
	}
	
	private void endObservingVariables(Collection<IDAVariable> variables) {
		for (IDAVariable v : variables) {
			v.removeVariableListener(m_variableObserver);
		}
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public DAUserLevel getUserLevel() {
		return m_userLevel;
	}

	@Override
	public DAUserLevel getVisibilityUserLevel() {
		return m_visibilityUserLevel;
	}

	@Override
	public boolean isEventProvided() {
		return m_eventProvided;
	}

	/**
	 * The state getters read the cached aggregates that observer events keep current; they do not
	 * poll the variables.
	 */
	@Override
	public boolean isAvailable() {
		return m_availableState.getState().booleanValue();
	}

	@Override
	public boolean isConsistent() {
		return m_consistentState.getState().booleanValue();
	}

	@Override
	public boolean isSynchron() {
		return m_synchronState.getState().booleanValue();
	}

	@Override
	public boolean isModified() {
		return m_modifiedState.getState().booleanValue();
	}

	@Override
	public boolean isReplayActive() {
		return m_replayActiveState.getState().booleanValue();
	}

	@Override
	public boolean isWritable() {
		return m_writableState.getState().booleanValue();
	}
	
	@Override
	public boolean isUndetermined() {
		return m_valueState.isUndetermined();
	}

	@Override
	public IDANode read() throws DAException {
		return m_valueState.read();
	}
	
	public byte[] readAsBytes() throws DAException {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void write(IDANode value) throws DAException {
		m_valueState.write(value);
	}
	
	/**
	 * The new value is built by the first variable only.
	 */
	@Override
	public IDANode createValue() {
		return m_variables.get(0).createValue();
	}
	
	/**
	 * If one variable throws DAInvalidTypeException, the variables before it keep the instruction
	 * and the ones after it are never reached; removal behaves the same way.
	 */
	@Override
	public void addRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
		for (IDAVariable v : m_variables) {
			v.addRefreshInstruction(refreshInstruction);
		}
	}
	
	@Override
	public void removeRefreshInstruction(DARefreshInstruction refreshInstruction) throws DAInvalidTypeException {
		for (IDAVariable v : m_variables) {
			v.removeRefreshInstruction(refreshInstruction);
		}
	}

	/**
	 * Both overloads register into the same listener support, so either kind of listener receives
	 * the common events.
	 */
	@Override
	public void addVariableListener(MDWVariableListener listener) {
		m_listeners.addListener(listener);
	}

	@Override
	public void removeVariableListener(MDWVariableListener listener) {
		m_listeners.removeListener(listener);
	}

	@Override
	public void addVariableListener(DAVariableListener listener) {
		m_listeners.addListener(listener);
	}

	@Override
	public void removeVariableListener(DAVariableListener listener) {
		m_listeners.removeListener(listener);
	}

	/**
	 * Each callback passes the reporting variable and its new value to the aggregator for that
	 * property.
	 */
	final class VariableObserver extends DAVariableListener {

		@Override
		public void availableChanged(IDACidItem source, boolean isAvailable) {
			m_availableState.itemStateChanged(source, Boolean.valueOf(isAvailable));
		}

		@Override
		public void consistentChanged(IDAVariable source, boolean isConsistent) {
			m_consistentState.itemStateChanged(source, Boolean.valueOf(isConsistent));
		}

		@Override
		public void synchronChanged(IDAVariable source, boolean isSynchron) {
			m_synchronState.itemStateChanged(source, Boolean.valueOf(isSynchron));
		}

		@Override
		public void modifiedChanged(IDAVariable source, boolean isModified) {
			m_modifiedState.itemStateChanged(source, Boolean.valueOf(isModified));
		}

		@Override
		public void replayActiveChanged(IDAVariable source, boolean isReplayActive) {
			m_replayActiveState.itemStateChanged(source, Boolean.valueOf(isReplayActive));
		}

		public void writableChanged(IDAVariable source, boolean isWritable) {
			m_writableState.itemStateChanged(source, Boolean.valueOf(isWritable));
		}

		@Override
		public void valueChanged(IDAVariable source, IDANode value) {
			m_valueState.itemStateChanged(source, value);
		
		}
	}

	/**
	 * Every fire method passes VariableProxy.this as the source, so listeners see the proxy rather
	 * than the underlying variable.
	 */
	final class VariableProxyListenerSupport extends ListenerSupport<DAVariableListener> {

		public void fireAvailableChanged(boolean isAvailable) {
			for (DAVariableListener l : getListeners()) {
				l.availableChanged(VariableProxy.this, isAvailable);
			}
		}
		
		public void fireConsistentChanged(boolean isConsistent) {
			for (DAVariableListener l : getListeners()) {
				l.consistentChanged(VariableProxy.this, isConsistent);
			}
		}

		public void fireModifiedChanged(boolean isModified) {
			for (DAVariableListener l : getListeners()) {
				l.modifiedChanged(VariableProxy.this, isModified);
			}
		}
		
		public void fireReplayActiveChanged(boolean isReplayActive) {
			for (DAVariableListener l : getListeners()) {
				l.replayActiveChanged(VariableProxy.this, isReplayActive);
			}
		}
		
		public void fireSynchronChanged(boolean isSynchron) {
			for (DAVariableListener l : getListeners()) {
				l.synchronChanged(VariableProxy.this, isSynchron);
			}
		}
		
		public void fireWritableChanged(boolean isWritable) {
			for (DAVariableListener l : getListeners()) {
				l.writableChanged(VariableProxy.this, isWritable);
			}
		}
		
		public void fireValueChanged(IDANode value) {
			for (DAVariableListener l : getListeners()) {
				l.valueChanged(VariableProxy.this, value);
			}
		}
		
		/**
		 * Only registered listeners that are MDWVariableListener instances are told about
		 * undetermined changes; plain DAVariableListeners skip this event.
		 */
		public void fireUndeterminedChanged(boolean isUndetermined) {
			for (DAVariableListener l : getListeners()) {
				if (l instanceof MDWVariableListener) {
					((MDWVariableListener) l).undeterminedChanged(VariableProxy.this, isUndetermined);
				}
			}
		}
	}
	
}
