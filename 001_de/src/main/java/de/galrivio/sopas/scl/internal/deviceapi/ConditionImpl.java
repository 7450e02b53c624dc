package de.galrivio.sopas.scl.internal.deviceapi;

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
 * Represents an condition within the {@link IDADevice}.
 */
final class ConditionImpl extends DACondition implements ISCLCondition {

/**
 * Represents the state of a condition.
 */
    private static enum State {
        /**
         * UNDEFINED is only the starting state. Because it differs from both results, the first
         * evaluation always fires a state event.
         */
        FALSE, TRUE, UNDEFINED
    }
/**
 * Logger for {@link ConditionImpl}.
 */
    private static final Logger LOG = Logger.getLogger(ConditionImpl.class.getName());

/**
 * The {@link DAVariableListener} for the state of the condition.
 */
    private final VariableListener m_variableListener = new VariableListener();
/**
 * The {@link IDADevice} that provides the conditions and variables.
 */
    private final IDADevice m_device;

    private final String m_name;

    private final Collection<String> m_relatedVariables;

    private final ConditionEvaluator m_evaluator;

    private final IConditionLockManager m_lockManager;

/**
 * The state of this condition (internal use only).
 */
    private State m_state;

    /** Creates a new condition.
     *
     * @param name The name of the condition.
     * @param device The device that provides the condition.
     * @param relatedVariables Variables related to this condition.
     * @param evaluator Able to evaluate the condition.
     * @param lockManager Locks conditions to avoid recursive evaluations and
     *            problems with variable events.
     */
    ConditionImpl(String name, IDADevice device, Collection<String> relatedVariables, ConditionEvaluator evaluator,
            IConditionLockManager lockManager) {
        m_name = name;
        m_device = device;
        m_relatedVariables = relatedVariables;
        m_evaluator = evaluator;
        m_lockManager = lockManager;
        m_state = State.UNDEFINED;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.device.api.IDACondition#getState()
     */
    public boolean getState() {
        // Reads every related variable from the device and may fire a state change event as a side
        // effect.
        setState(evaluate(Collections.<String, IDANode>emptyMap()));
        return m_state == State.TRUE ? true : false;
    }

    public String getName() {
        return m_name;
    }

    public boolean isAvailable() {
        return true;
    }

    public void hasListenerChanged(boolean hasListener) {
    }
    
    @Override
    public String toString() {
        return getName() + ": " + m_state;
    }

    /**
     * Returns the {@link DAVariableListener} for the state of this condition.
     * 
     * @return The {@link DAVariableListener} that gets the changes for this condition.
     */
    public DAVariableListener getVariableListener() {
        return m_variableListener;
    }

    /**
     * Evaluates the condition.
     */
    public boolean evaluate(Map<String, IDANode> values) {
        // The lock covers the whole evaluation, including device reads. Variable events raised on
        // this thread meanwhile are therefore ignored by the listener.
        Object l_lock = m_lockManager.obtainLock();
        try {
            // Works on a copy, because the caller may pass an immutable map such as a singleton or
            // empty map. Values supplied by the caller take precedence over device reads.
            HashMap<String, IDANode> l_allValues = new HashMap<String, IDANode>(values);

            for (String l_varName : m_relatedVariables) {
                if (!l_allValues.containsKey(l_varName)) {
                    // Only variables not supplied are read. A DAException from any read makes the
                    // condition false.
                    IDANode l_value = m_device.getVariable(l_varName).read();
                    l_allValues.put(l_varName, l_value);
                }
            }

            return m_evaluator.evaluate(l_allValues);
        } catch (DAException e) {
            LOG.log(Level.WARNING, "Error during evaluation: " + e);
            return false;
        } finally {
            m_lockManager.releaseLock(l_lock);
        }
    }

    /**
     * Sets the new state and fires an event.
     * 
     * @param newState The new state.
     */
    private void setState(boolean newState) {
        State l_newState = newState ? State.TRUE : State.FALSE;
        // Events fire only when the state actually changes, not on every evaluation.
        if (l_newState != m_state) {
            m_state = l_newState;
            // Listeners run under a lock, so variable changes they cause on this thread do not
            // trigger a recursive re-evaluation.
            Object l_lock = m_lockManager.obtainLock();
            try {
                fireStateChanged(newState);
            } finally {
                m_lockManager.releaseLock(l_lock);
            }
        }
    }

    private final class VariableListener extends DAVariableListener {

        /*
         * (non-Javadoc)
         * 
         * @see de.galrivio.sopas.device.api.DAVariableListener#valueChanged(de.galrivio
         * .sopas.device.api.IDAVariable, de.galrivio.sopas.device.api.IDANode)
         */
        @Override
        public void valueChanged(IDAVariable variable, IDANode value) {
            // Skipped while this thread holds any lock from the manager. The changed value is
            // passed in so it is not read again from the device.
            if (!m_lockManager.isLocked()) {
                setState(evaluate(Collections.singletonMap(variable.getName(), value)));
            }
        }

    }
}
