package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionEvaluator;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionInfo;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * The boolean result of a <CODE>Condition</CODE> can be affected by the value of
 * parameters <I>and</I> the result of other <CODE>Condition</CODE>s.
 * </p>
 *
 * <p><B>Frontend Conditions:</B></p>
 * <p>
 * These conditions do not have target parameters. If disabled, they take their
 * configured fallback state.
 * </p>
 *
 * <p><B>Local and Validity Conditions:</B></p>
 * <p>
 * The dependent parameters of these conditions are also their target parameters.
 * </p>
 *
 * <p><B>Write Conditions:</B></p>
 * <p>
 * These conditions have target parameters separate from their dependent parameters.
 * </p>
 *
 * <p><B>Event Propagation:</B></p>
 * <p>
 * A condition observes the evaluation validity of the conditions it depends on.
 * If a dependent condition becomes invalid, this condition is invalidated as well;
 * if it becomes valid, this condition is re-evaluated.
 * </p>
 *
 * @see de.galrivio.sopas.framework.common.ICondition
 * @see de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionInfo
 * @see de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionEvaluator
 */
public final class Condition implements ICondition, IInternalCondition {

    protected final static Logger LOG = Logger.getLogger(Condition.class.getName(),
                                                         "de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Log");

    /**
     * Condition Type:
     * local/validity/frontend/write.
     */
    public final static int TYPE_LOCAL = 0;
    public final static int TYPE_VALIDITY = 1;
    public final static int TYPE_FRONTEND = 2;
    public final static int TYPE_WRITE = 3;
    /**
     * Property Names:
     * evalstate/evalvalid/state/valid/enabled.
     */
    public final static String PROP_EVALSTATE = "evalstate";
    public final static String PROP_EVALVALID = "evalvalid";
    public final static String PROP_STATE = "state";
    public final static String PROP_VALID = "valid";
    public final static String PROP_ENABLED = "enabled";

    /**
     * Default calling convention.
     */
    private final static String DEFAULT_CALLING_CONVENTION = null;

    /**
     * Condition ID.
     */
    private final String m_name;
    /**
     * Condition Type (local/validity/frontend/write)
     */
    private final int m_type;

    /**
     * Default condition state. Used for frontend conditions if not enabled.
     */
    private final boolean m_disabledState;

    /**
     * Name of calling convention.
     */
    private final String m_callingConvention;

    /**
     * Roles of parameters (target).
     */
    private final String[] m_targetParams;
    /**
     * Roles of parameters (dependent).
     */
    private final String[] m_depParams;
    /**
     * Roles of dependent conditions.
     */
    private final String[] m_depConds;
    /**
     * Specific class name of the implementing condition.
     */
    private final String m_implementingClassName;

    /**
     * Special evaluator for the current condition
     */
    private IConditionEvaluator m_evaluator;

    /**
     * PropertyChangeSupport
     */
    private final PropertyChangeSupport m_propertyChange;

    /**
     * State of the condition (last evaluated and committed).
     */
    private boolean m_state;

    /**
     * State of the condition (before last commit).
     */
    private boolean m_evalState;

    /**
     * Is the value of the condition valid? Note, that a cleared condition has
     * false as the state and false as validity indicator.
     */
    private boolean m_valid;

    /**
     * Is the next evaluation the first one?
     */
    private boolean m_firstEval;

    /**
     * Has no state been announced yet?
     */
    private boolean m_firstState;

    /**
     * Is the evaluated value of the condition valid?
     * A condition might be valid, but the value not yet commited. This is not the
     * case if the state is valid.
     */
    private boolean m_evalValid;

    /**
     * Is the condition currently evaluating? Prevent recursion.
     */
    protected boolean m_evaluating;

    /**
     * Is the condition currently enabled?
     * If not enabled, no condition evaluation is performed.
     */
    private boolean m_enabled;
    /**
     * Observer for dependant conditions becoming invalid.
     */
    private PropertyChangeListener m_conditionObserver;

    /**
     * Listeners of condition state changes.
     */
    private final ConditionListenerSupport m_conditionListeners;
    private MyConditionInfo m_conditionInfo;
    private ICIDLookup m_lookup;

    /**
     * Array arguments may be null and are replaced by one shared empty array. The condition starts
     * invalid and not eval-valid with both states false. initialize must run before any evaluation
     * or getState, because the evaluator, lookup and condition info are set only there.
     */
    public Condition(int type, String callingConvention, String name, String[] targetParam, String[] depParam, String[] depCond, boolean disabledState, String implementingClassName) {
        super();

        m_type = type;
        m_callingConvention = callingConvention;
        m_name = name;
        m_disabledState = disabledState;

        m_implementingClassName = implementingClassName;

        m_conditionListeners = new ConditionListenerSupport();
        m_propertyChange = new PropertyChangeSupport(this);

        final String l_defVal[] = new String[0];
        m_targetParams = (String[]) Util.defaultIfNull(targetParam, l_defVal);
        m_depParams = (String[]) Util.defaultIfNull(depParam, l_defVal);
        m_depConds = (String[]) Util.defaultIfNull(depCond, l_defVal);

        m_firstEval = true;
        m_firstState = true;
        m_valid = false;
        m_evaluating = false;

        m_enabled = true;
    }

    public static Condition createLocalCondition(String name, String[] depParam, String[] depCond) {
        // Local and validity conditions use their dependent parameters as target parameters. Their
        // disabled state is fixed to true and unused, since only frontend conditions apply it.
        return new Condition(TYPE_LOCAL, DEFAULT_CALLING_CONVENTION, name, depParam, depParam, depCond, true, null);
    }

    public static Condition createValidityCondition(String name, String[] depParam, String[] depCond) {
        return new Condition(TYPE_VALIDITY, DEFAULT_CALLING_CONVENTION, name, depParam, depParam, depCond, true, null);
    }

    public static Condition createFrontendCondition(String name, String[] depParam, String[] depCond, boolean fallbackValue) {
        // Frontend conditions have no target parameters; null becomes an empty list.
        return new Condition(TYPE_FRONTEND, DEFAULT_CALLING_CONVENTION, name, null, depParam, depCond, fallbackValue, null);
    }

    public static Condition createWriteCondition(String name, String[] targetParam, String[] depParam, String[] depCond) {
        return new Condition(TYPE_WRITE, DEFAULT_CALLING_CONVENTION, name, targetParam, depParam, depCond, true, null);
    }

    /**
     * The lookup must be assigned before registering, because registerListeners resolves the
     * dependent condition names through it.
     */
    public void initialize(ICIDLookup lookup, IConditionEvaluator evaluator) {
        m_lookup = lookup;
        m_evaluator = evaluator;
        m_conditionInfo = new MyConditionInfo(this);

        //register observers to dependent conditions
        registerListeners(m_conditionInfo.getInputConditions());
    }

    public IConditionInfo getConditionInfo() {
        return m_conditionInfo;
    }

    /**
     * Only valid after initialize. Listeners are removed before the lookup is cleared, because
     * unregistering resolves names through it.
     */
    public void terminate() {
        //unregister observers from dependent conditions
        unregisterListeners(m_conditionInfo.getInputConditions());

        m_conditionInfo = null;
        m_evaluator = null;
        m_lookup = null;
    }

    /**
     * One observer instance is shared by all dependencies and listens only to PROP_EVALVALID.
     * Names that resolve to null or to a non-Condition are skipped and not observed.
     */
    private void registerListeners(List<?> inputConditions) {
        final Iterator<?> i = inputConditions.iterator();
        while (i.hasNext()) {
            final String l_conditionName = (String) i.next();
            final ICondition l_condition = m_lookup.getCondition(l_conditionName);
            if (l_condition instanceof Condition) {
                if (m_conditionObserver == null) {
                    m_conditionObserver = new ConditionObserver();
                }
                ((Condition) l_condition).addPropertyChangeListener(Condition.PROP_EVALVALID, m_conditionObserver);
            }
        }
    }

    private void unregisterListeners(List<?> inputConditions) {
        final Iterator<?> i = inputConditions.iterator();
        while (i.hasNext()) {
            final String l_conditionName = (String) i.next();
            final ICondition l_condition = m_lookup.getCondition(l_conditionName);
            if (l_condition instanceof Condition) {
                if (m_conditionObserver == null) {
                    m_conditionObserver = new ConditionObserver();
                }
                ((Condition) l_condition).removePropertyChangeListener(Condition.PROP_EVALVALID, m_conditionObserver);
            }
        }
    }

    @Override
    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    public boolean getDisabledState() {
        return m_disabledState;
    }

    public String getCallingConvention() {
        return m_callingConvention;
    }

    public List<?> getTargetParameters() {
        // Fixed-size view backed by the field array, so set() on the list writes into this
        // condition.
        return Arrays.asList(m_targetParams);
    }

    public List<String> getDepParameterNames() {
        return Arrays.asList(m_depParams);
    }

    public List<String> getDepConditions() {
        return Arrays.asList(m_depConds);
    }

    public String getImplementingClassName() {
        return m_implementingClassName;
    }

    /**
     * Lazily evaluates and commits when the committed state is not valid. Otherwise it returns the
     * cached state without calling the evaluator.
     */
    @Override
    public boolean getState() {
        //test on validity
        if (!isValid()) {
            evaluate();
            commitEvaluation();
        }

        return m_state;
    }

    /**
     * Every event passes !m_state as the old value. PropertyChangeSupport drops events whose old
     * and new values are equal, so the unchanged first announcement still fires.
     */
    private void setState(boolean state) {
        if (m_state != state) {
            m_state = state;
            m_propertyChange.firePropertyChange(PROP_STATE, !m_state, m_state);
            // Listener exceptions propagate out of setState and skip any listeners still pending.
            m_conditionListeners.fireConditionChanged(getName(), m_state);
        } else {
            //the states are identical, but no state has been announced yet.
            if (m_firstState) {
                m_firstState = false;
                m_propertyChange.firePropertyChange(PROP_STATE, !m_state, m_state);
                m_conditionListeners.fireConditionChanged(getName(), m_state);
            }
        }
    }

    public boolean isValid() {
        return m_valid;
    }

    void setValid(boolean valid) {
        if (m_valid != valid) {
            m_valid = valid;
            m_propertyChange.firePropertyChange(PROP_VALID, !m_valid, m_valid);
        }
    }

    @Override
    public boolean getEvalState() {
        //test on validity
        if (!isEvalValid()) {
            evaluate();
        }
        return m_evalState;
    }

    /**
     * m_evalState is assigned before PROP_EVALVALID fires. As a result, dependents that
     * re-evaluate from their observer already read the new value through getEvalState.
     */
    private void setEvalState(boolean evalState) {
        if (m_evalState != evalState) {
            m_evalState = evalState;
            // Eval validity turns true before PROP_EVALSTATE fires. Dependent conditions are
            // therefore re-evaluated before evalstate listeners run.
            setEvalValid(true);
            m_propertyChange.firePropertyChange(PROP_EVALSTATE, !m_evalState, m_evalState);
        } else {
            //set the condition to valid
            setEvalValid(true);
            //the first evaluation is announced even without a change
            if (m_firstEval) {
                m_propertyChange.firePropertyChange(PROP_EVALSTATE, !m_evalState, m_evalState);
            }
        }

        m_firstEval = false;
    }

    public boolean isEvalValid() {
        return m_evalValid;
    }

    protected void setEvalValid(boolean evalValid) {
        if (m_evalValid != evalValid) {
            m_evalValid = evalValid;
            m_propertyChange.firePropertyChange(PROP_EVALVALID, !m_evalValid, m_evalValid);
        }
    }
    
    public boolean isEnabled() {
        return m_enabled;
    }
    
    /**
     * Disabling a frontend condition commits its fallback state as valid. Any other type becomes
     * invalid, and that invalidity cascades to dependents. Re-enabling only fires PROP_ENABLED,
     * and evaluation happens on the next demand.
     */
    public void setEnabled(boolean enabled) {
        if (m_enabled != enabled) {
            m_enabled = enabled;
            
            if (!isEnabled()) {
                if (isFrontendCondition()) {
                    //use the configured disable result
                    setValid(true);
                    setState(m_disabledState);
                } else {
                    //indicate invalidity
                    setValid(false);
                    setEvalValid(false);
                }
            }
            
            m_propertyChange.firePropertyChange(PROP_ENABLED, !m_enabled, m_enabled);
        }
    }

    @Override
    public boolean isLocalCondition() {
        if (m_type == TYPE_LOCAL) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidityCondition() {
        if (m_type == TYPE_VALIDITY) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFrontendCondition() {
        if (m_type == TYPE_FRONTEND) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWriteCondition() {
        if (m_type == TYPE_WRITE) {
            return true;
        }
        return false;
    }

    /**
     * The committed state and its validity are left unchanged. Dependents observing PROP_EVALVALID
     * are invalidated in turn.
     */
    public void invalidate() {
        setEvalValid(false);
    }

    public void evaluate() {
        // Runs with no triggering parameter and value.
        evaluate((String) null, (Object) null);
    }

    /**
     * Unlike the other overload, this ignores the enabled flag and current eval validity and
     * always calls the evaluator. Recursion is still rejected.
     */
    public boolean evaluate(Map<String, IDANode> variableValues, Map<String, ITypeElement> types) {
        if (m_evaluating) {
            LOG.log(Level.SEVERE, "Condition.LOG_CIRCULAR_DEPENDENCY", getName());
            throw new ApplicationException();
        } else if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "Condition.LOG_EVALUATING", getName());
        }

        m_evaluating = true;

        try {
            final boolean l_newState = m_evaluator.evaluate(m_conditionInfo, variableValues, types);
            setEvalState(l_newState);
            return l_newState;
        } finally {
            // Reset in finally so an evaluator exception does not leave the condition stuck
            // reporting a circular dependency.
            m_evaluating = false;
        }
    }

    /**
     * A disabled condition is never evaluated, and a still-valid evaluation is not repeated. Call
     * invalidate first to force recomputation.
     */
    public void evaluate(String parameterName, Object newValue) {
        if (!isEnabled()) {
            LOG.log(Level.WARNING, "Condition.LOG_DISABLED", getName());
            return;
        }

        //check, if the evaluation is still valid
        if (isEvalValid()) {
            LOG.log(Level.INFO, "Condition.LOG_NOT_EVALUATING", getName());
            return;
        }

        // Re-entry means evaluating this condition led back to it through its dependencies.
        if (m_evaluating) {
            LOG.log(Level.SEVERE, "Condition.LOG_CIRCULAR_DEPENDENCY", getName());
            throw new ApplicationException();
        } else if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, "Condition.LOG_EVALUATING", getName());
        }

        m_evaluating = true;
        try {
            final boolean l_newState = m_evaluator.evaluate(m_conditionInfo, parameterName, newValue);
            setEvalState(l_newState);
        } finally {
            m_evaluating = false;
        }
    }

    /**
     * getEvalState evaluates first if needed. The state is announced while isValid is still false,
     * and validity is set afterwards.
     */
    public void commitEvaluation() {
        setState(getEvalState());
        setValid(true);
    }

    @Override
    public void addConditionListener(IConditionListener listener) {
        m_conditionListeners.addConditionListener(listener);
    }

    @Override
    public void removeConditionListener(IConditionListener listener) {
        m_conditionListeners.removeListener(listener);
    }

    @Override
    public List<?> getConditionListeners() {
        return m_conditionListeners.getListeners();
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        m_propertyChange.addPropertyChangeListener(listener);
    }

    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        m_propertyChange.addPropertyChangeListener(propertyName, listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        m_propertyChange.removePropertyChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        m_propertyChange.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Propagates validity changes of dependencies. Becoming valid triggers re-evaluation, and
     * becoming invalid invalidates this condition, which fires again to its own dependents.
     */
    private class ConditionObserver implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // PROP_EVALVALID is always fired with boolean values, so the new value is a Boolean.
            final boolean l_evalValid = ((Boolean) evt.getNewValue()).booleanValue();
            if (l_evalValid) {
                // Skipped while this condition is itself evaluating, because a dependency it
                // evaluates becoming valid would otherwise re-enter it and report a false circular
                // dependency.
                if (!m_evaluating && !isEvalValid()) {
                    try {
                        // A failure is logged and turned into invalidity rather than thrown back
                        // into the condition that fired the event.
                        evaluate((String) null, (Object) null);
                    } catch (ApplicationException e) {
                        //something went wrong during evaluation. the condition is not valid.
                        setEvalValid(false);
                        LOG.log(Level.SEVERE, "Condition.LOG_AUTOMATIC_EVALUATION", getName());
                    }
                }
            } else {
                setEvalValid(false);
            }
        }
    }

    /**
     * Adapter giving the evaluator read-only access to the condition's name, fallback result,
     * implementor and inputs.
     */
    public static class MyConditionInfo implements IConditionInfo {
        private final Condition m_condition;
        private final List<String> m_inputConditions;
        private final List<String> m_inputParameters;

        public MyConditionInfo (Condition condition) {
            m_condition = condition;

            // Read-only wrappers over the array-backed lists, fixed at construction.
            m_inputConditions = Collections.unmodifiableList(m_condition.getDepConditions());
            m_inputParameters = Collections.unmodifiableList(m_condition.getDepParameterNames());
            
        }
        
        @Override
        public Object getName() {
            return m_condition.getName();
        }
        
        @Override
        public boolean getDefaultResult() {
            return m_condition.getDisabledState();
        }

        @Override
        public String getImplementorName() {
            return m_condition.getImplementingClassName();
        }

        @Override
        public List<String> getInputConditions() {
            return m_inputConditions;
        }
        
        @Override
        public List<String> getInputParameters() {
            return m_inputParameters;
        }
    }
}
