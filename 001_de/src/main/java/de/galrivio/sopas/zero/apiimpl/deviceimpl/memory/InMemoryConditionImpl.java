/*
 * Keeps a named condition whose true/false state is recomputed from device variable values and
 * announced to observers when it changes. evaluate fills in any related variable the caller did
 * not supply by reading it from the device, then passes the full map to the evaluator while
 * holding the lock manager's lock. Both getState and the nested listener feed that result into
 * setState, which fires only on an actual change. Because the state starts UNDEFINED, the first
 * evaluation fires, whether it yields true or false.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.conditions.ISCLCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The private class for condition implementation, re-evaluated when related
 * variables change
 * 
 */
final class InMemoryConditionImpl extends DACondition implements ISCLCondition {
	/**
	 * UNDEFINED is only the initial value; setState maps every result to TRUE or FALSE, so it is
	 * never set again.
	 */
	private enum State {
		FALSE, TRUE, UNDEFINED
	};

	private static final Logger LOG = Logger
			.getLogger(InMemoryConditionImpl.class.getName());
	/**
	 * Handed out by getVariableListener so variables can report changes; each report triggers a
	 * re-evaluation.
	 */
	private final VariableListener m_variableListener = new VariableListener();

	private final IDADevice m_device;
	private final String m_name;
	private final Collection<String> m_relatedVariables;
	private final ConditionEvaluator m_evaluator;
	private final IConditionLockManager m_lockManager;

	private State m_state;

	/**
	 * Constructor, the state starts as undefined
	 * 
	 */
	InMemoryConditionImpl(final String name, final IDADevice device,
			final Collection<String> relatedVariables,
			final ConditionEvaluator evaluator,
			final IConditionLockManager lockManager) {
		m_name = name;
		m_device = device;
		m_relatedVariables = relatedVariables;
		m_evaluator = evaluator;
		m_lockManager = lockManager;
		m_state = State.UNDEFINED;
	}

	@Override
	public boolean getState() {
		// With an empty map, evaluate reads every related variable from the device.
		setState(evaluate(Collections.<String, IDANode> emptyMap()));
		return m_state == State.TRUE ? true : false;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void hasListenerChanged(final boolean hasListener) {
		// nothing to do
	}

	@Override
	public String toString() {
		return getName() + ": " + m_state;
	}

	public DAVariableListener getVariableListener() {
		return m_variableListener;
	}

	@Override
	public boolean evaluate(final Map<String, IDANode> values) {
		final Object l_lock = m_lockManager.obtainLock();
		try {
			// Copied because the incoming map may be the immutable empty or singleton map, and
			// read values must be added to it.
			final HashMap<String, IDANode> l_allValues = new HashMap<>(values);

			for (final String l_varName : m_relatedVariables) {
				// Supplied values take precedence. For example, when a listener passes the changed
				// variable's new value, only the other related variables are read.
				if (!l_allValues.containsKey(l_varName)) {
					final IDAVariable l_variable = m_device
							.getVariable(l_varName);
					final IDANode l_value = l_variable.read();
					l_allValues.put(l_varName, l_value);
				}
			}
			return m_evaluator.evaluate(l_allValues);
		} catch (final DAException e) {
			// A failed read is logged and makes the condition false instead of propagating the
			// exception.
			LOG.log(Level.WARNING,
					new StringBuilder().append("Error during evaluation: ")
							.append(e).toString());
			return false;
		} finally {
			// Released in finally so the lock is given back even when reading or evaluating
			// throws.
			m_lockManager.releaseLock(l_lock);
		}
	}

	/**
	 * notify observers when the state changes
	 * 
	 * @param state
	 *            new state
	 */
	private void setState(final boolean state) {
		final State l_newState = state ? State.TRUE : State.FALSE;

		// Notifies only on a real change: TRUE followed by TRUE fires nothing, while TRUE followed
		// by FALSE fires once.
		if (l_newState != m_state) {
			m_state = l_newState;
			final Object l_lock = m_lockManager.obtainLock();
			try {
				fireStateChanged(state);
			} finally {
				m_lockManager.releaseLock(l_lock);
			}
		}
	}

	private final class VariableListener extends DAVariableListener {
		@Override
		public void valueChanged(final IDAVariable variable, final IDANode value) {
			// A change that arrives while the lock manager reports a lock is dropped, not queued,
			// so the state catches up only on a later change or a getState call.
			if (!m_lockManager.isLocked()) {
				setState(evaluate(Collections.singletonMap(
						variable.getName(), value)));
			}
		}
	}
}
