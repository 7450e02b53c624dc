package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.devicedefinition.QualifiedHash;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionEvaluator;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.extender.EvaluatorHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.xml.ConditionsParser;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This is the ConditionManager handles the conditions of a device.<br>
 * <br>
 * The evaluation of conditions will update the state of parameters as well as notify listeners. 
 * State means in this context if a parameter is consistent or if it is read only or writeable.
 * It's like an engine which is invoked whenever a parameter is changed.
 */
public class ConditionManager implements IConditionManager {
  
  
	/**
	 * Gives conditions access to conditions of this manager by name and to parameters through the
	 * resolver passed at initialization.
	 */
	private final class CIDLookup implements ICIDLookup {

		
		private final IParameterResolver m_paramResolver;


		public CIDLookup(IParameterResolver paramResolver) {
			m_paramResolver = paramResolver;
		}

		
		@Override
		public ICondition getCondition(String conditionName) {
			return ConditionManager.this.getCondition(conditionName);
		}

		
		@Override
		public IParameter getParameter(String parameterName) {
			// The resolver's result is cast, so it has to be an IParameter or null.
			return (IParameter)m_paramResolver.resolveParameter(parameterName);
		}
		
	}



	/** The log. */
  protected static final Logger LOG = Logger.getLogger(
      ConditionManager.class.
      getName(), "de.galrivio.sopas.framework.core.device.devicedefinition.conditions.Log");


  /** The conditions hold in a list. */
  protected List<Condition> _conditions;
  
  /** The list of local conditions. */
  private List<Condition> m_localConditions;
  
  /** The list of configuration validity conditions. */
  private List<Condition> m_validityConditions;

  /** The list of frontend conditions. */
  private List<Condition> m_frontendConditions;
  
  /** The list of writeprevention conditions. */
  private List<Condition> m_writeConditions;
  
  /** Store conditions by its name i.e. its subject parameter. */
  private HashMap<String, Condition> m_conditionByName;
  
  /** Store conditions by parameter name. */
  private QualifiedHash m_conditionByQParameterName;

  /** Evaluation result if local conditions are all valid. */
  private boolean m_localValid;

  /** Evaluation result if all configuration conditions are all valid. */
  private boolean m_configValid;
  
  /** Flag if the condition checking is enabled. */
  private boolean m_enabled;

  /** The value of the parameter which is currently validated. */
  private Object m_substValue;
  
  /** The fullName of the parameter which is currently validated. */
  private String m_substParameterFullName;

  /** Flag if the legacy conditions should be loaded. */
  private final boolean m_useLegacyConditions;

  /** The listener support */
  private final ConditionManagerListenerSupport m_listenerSupport;

  /** The cid lookup. */
  private CIDLookup m_cidLookup;
  
  /** The cc helper. */
  private	EvaluatorHelper m_ccHelper = new EvaluatorHelper();

  /** 
   * Default constructor.
   * The conditions are obtained from {@link #createConditions()} during initialization.
   */
  public ConditionManager() {
	  m_useLegacyConditions = true;
	  m_listenerSupport = new ConditionManagerListenerSupport();
  }
  
  /**
   * Instantiates a new condition manager based on a new style condition definition.
   * 
   * @param conditions A list of conditions.
   */
  public ConditionManager(final List<Condition> conditions) {
	  // The list is kept by reference.
	  _conditions = conditions;
	  m_useLegacyConditions = false;
	  m_listenerSupport = new ConditionManagerListenerSupport();
  }

  
  /**
	 * Initialization of this class. This is using two- stage constructions patterns to  
	 * perform operations after the instance has been created.
	 *
	 * @param packageEntity The package entity
	 * @param paramResolver The parameter resolver to be used.
	 */
    public final void initialize(final IPackageEntity packageEntity, final IParameterResolver paramResolver) {
    	LOG.log(Level.FINE, "Initializing ConditionManager");
    	// The lookup must exist before the helper is initialized and before initConditions, since
    	// conditions and getParameterByName resolve through it.
    	m_cidLookup = new CIDLookup(paramResolver);
    	m_ccHelper.initialize(m_cidLookup, packageEntity, this);
    	m_conditionByName = new HashMap<String, Condition>();
        m_conditionByQParameterName = new QualifiedHash();
        // Only the default constructor sets the legacy flag, so only that path calls the
        // overridable createConditions.
        if (m_useLegacyConditions) {
            _conditions = createConditions();      	
        }
        m_localConditions = new ArrayList<Condition>();
        m_validityConditions = new ArrayList<Condition>();
        m_frontendConditions = new ArrayList<Condition>();
        m_writeConditions = new ArrayList<Condition>();
        // Conditions are registered and their dependencies mapped before the first evaluation,
        // which then commits and notifies listeners.
        initConditions();
        initialEvaluation();
        // Enabled is set last; until then validation methods return true and change notifications
        // are ignored.
        m_enabled = true;
    }

    
	/**
  	 * Initializes the conditions into the maps to allow further evaluation of them.
  	 */
	private void initConditions() {
		Iterator<Condition> l_conditionIterator = _conditions.iterator();
        while (l_conditionIterator.hasNext()) {
        	Condition l_condition = l_conditionIterator.next();
        	String l_ccName = l_condition.getCallingConvention();
    		IConditionEvaluator l_cc = m_ccHelper.getConditionEvaluator(l_ccName);
    		l_condition.initialize(m_cidLookup, l_cc);
        	addToMaps(l_condition);
        	addParamDependencies(l_condition);
        }
	}

	/**
     * Initial evaluation of the conditions after reading from the condition definition files.<br>
     * This ensures the correctness of the initial state of the parameters which have conditions.<br>
     * Also the writable field of each parameter is set according to the conditions.<br>
     * <br>
     * <b>Note:</b> All conditions are evaluated, because the 
     * condition state of other parameters depend on the actual state.
     */
    protected void initialEvaluation() {
      	
    	
       	// Initial evaluation of all conditions.
        // This ensures the correctness of the initial state of the parameters.      
        evaluateConditions(_conditions);

        // Commit the evaluated states and notify the listeners.
        commitChanges();
    }




  /**
   * Add the given condition to the corresponding list.
   * 
   * @param condition Add this condition to the map(s).
   */
  private void addToMaps(final Condition condition) {
	// A duplicate name replaces the earlier entry in the name map, while both stay in the
	// condition list.
	m_conditionByName.put(condition.getName(), condition);

    // First matching category wins, so a condition sits in at most one of the four lists; one
    // matching none of them is still evaluated and findable by name.
    if (condition.isLocalCondition()) {
      m_localConditions.add(condition);
    } else if (condition.isValidityCondition()) {
      m_validityConditions.add(condition);
    } else if (condition.isFrontendCondition()) {
      m_frontendConditions.add(condition);
    } else if (condition.isWriteCondition()) {
      m_writeConditions.add(condition);
    }
  }

  
  /**
   * Add the parameter dependencies of a condition into parameter-condition map.
   * 
   * @param condition Add with this condition's parameter dependencies.
   */
  private void addParamDependencies(final Condition condition) {
	  
    List<?> l_params = condition.getDepParameterNames();
    Iterator<?> l_paramIterator = l_params.iterator();
    String l_paramName;

    while (l_paramIterator.hasNext()) {
      l_paramName = (String) l_paramIterator.next();
      
      IDeviceParameter p = this.getParameterByName(l_paramName);
      
      if (p != null) {
        List<Condition> l_condForParam = null;
        try {
          l_condForParam = (List<Condition>) m_conditionByQParameterName.get(
              p.getFullName());
        } catch (QualifiedHash.InsufficientQualificationException e) {
          e.printStackTrace();
          // Here an insufficiently qualified name aborts registration; getDepCond only prints the
          // same exception and reports no conditions.
          throw new ApplicationException();
        }
        // The list is created on first use and stored, so later adds go into the stored list.
        if (l_condForParam == null) {
          l_condForParam = new ArrayList<Condition>();
          m_conditionByQParameterName.put(p.getFullName(), l_condForParam);
        }
        l_condForParam.add(condition);
      } else {
        // The parameter we want to use is not known!
        LOG.log(
            Level.SEVERE, 
            "The condition {0} depends on the unknown parameter {1}.",  
            new String[] { condition.getName(), l_paramName });
        // An unknown dependency is skipped; the condition is still registered and other
        // dependencies are mapped.
        continue;
      }
      
    }
  }
  
  
  /**
	 * Terminates this instance. This is using two- stage constructions patterns to
	 * perform operations after the instance is no longer in use.
	 */
  public void terminate() {
	LOG.log(Level.FINE, "Terminating ConditionManager");
	
    // Conditions are terminated before the helper, then the references are dropped.
    Iterator<Condition> l_conditionIterator = _conditions.iterator();
    
    while (l_conditionIterator.hasNext()) {
        Condition l_condition = l_conditionIterator.next();
        l_condition.terminate();
      }
    m_ccHelper.terminate();
    m_cidLookup = null;
	m_localConditions = null;
    m_validityConditions = null;
    m_frontendConditions = null;
    m_conditionByQParameterName = null;
    m_conditionByName = null;
    _conditions = null;
  }
  
   
  /**
   * Creates a list of conditions.
   * Derived classes having a condition definition file should override this method.
   * 
   * @return The list of conditions.
   */
  protected List<Condition> createConditions() {
    // The base implementation fails the assertion, so a subclass created with the default
    // constructor has to override this.
    Assert.evalAssertion(false);
    return null;
  }

  	
  /**
   * Search a Condition by the subject Parameter name.
   * 
   * @param conditionName
   *            Name of the Subject parameter
   * @return the Condition
   */
  public Condition getCondition(String conditionName) {
	
	// After terminate the map is null and null is returned without logging.
	if (m_conditionByName == null) {
		return null;
	}
	  
    Condition c = m_conditionByName.get(conditionName);
    
    if (c == null) {
      LOG.log(Level.SEVERE, "ConditionManager.LOG_UNKNOWN_CONDITION", 
          conditionName);
    }
    return c;
  }



  /**
   * Retrieve the parameter value which is bound to the named parameter.
   * Note: this method only looks for parameter names and does not resolve parameter dependencies.
   * 
   * @param name The name of the parameter variable, whose value to return.
   * @return The parameter value.
   */
  protected synchronized Object getParameterValue(String name) {
    IParameter p = (IParameter)getParameterByName(name);
    
    if (p != null) {
      // The full name is compared with the parameter under validation; outside
      // validateParameterChange the substitution name is null and the tool value is returned.
      if (p.getFullName().equals(m_substParameterFullName)) {
        return m_substValue;
      } else {          
        return p.getToolValue();
      }
    } else {
      // An unresolvable name is logged and then raised as ApplicationException.
      LOG.log(Level.SEVERE, "ConditionManager.LOG_UNKNOWN_PARAMETER", name);
      throw new ApplicationException();
    }
  }
  
  
  /**
   * Retrieve the parameter which is bound to the named parameter.
   * Note: this method only looks for parameter names and does not resolve parameter dependencies.
   * 
   * @param name The name of the parameter variable, whose value to return.
   * @return The parameter.
   */
  protected IDeviceParameter getParameterByName(String name){
	  return (IDeviceParameter) m_cidLookup.getParameter(name);
  }
  
  
  /**
   * Check the state of all conditions in the list and return true, if they are all valid.
   * 
   * @param conditionList list of conditions
   * @return true, if all conditions are valid
   */
  private boolean checkEvalStates(final List<Condition> conditionList) {
    Iterator<Condition> l_condIterator = conditionList.iterator();
    Condition c;
    
    while (l_condIterator.hasNext()) {
      c = l_condIterator.next();

      if (!c.getEvalState()) {
        return false;
      }
    }
    return true;
  }
 
  /**
   * Check the state of all conditions in the list and return true, if they are all valid.
   * 
   * @param conditionList list of conditions
   * @return true, if all conditions are valid
   */
  private boolean checkStates(final List<Condition> conditionList) {
    Iterator<Condition> l_condIterator = conditionList.iterator();
    Condition c;
    
    while (l_condIterator.hasNext()) {
      c = l_condIterator.next();

      if (!c.getState()) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Invalidate all actual evaluations of the given conditions.
   * 
   * @param depCond List of conditions.
   */
  private void invalidateConditions(final List<Condition> depCond) {

    Iterator<Condition> l_condIterator = depCond.iterator();
    Condition c;
    
    while (l_condIterator.hasNext()) {
      c = l_condIterator.next();

      c.invalidate();
    }
  }

  /**
   * Evaluate a list of conditions.
   * 
   * @param depCond List of conditions which dependent on a changed parameter.
   */
  private void evaluateConditions(List<Condition> depCond) {
      evaluateConditions(depCond, null, null); 
  }
  
  
  /**
   * Evaluate a list of conditions. 
   * 
   * @param depCond   List of conditions which dependent on a changed parameter.
   * @param parameterName    Name of the changed parameter.
   * @param parameterValue   Changed value of the parameter.
   */
  private void evaluateConditions(
	  List<Condition> depCond, 
	  String parameterName, 
	  Object parameterValue) 
  {
    // Two passes: every condition in the list is invalidated before the first one is evaluated.
    Iterator<Condition> l_conditionIterator = depCond.iterator();
    Condition c;
    
    while (l_conditionIterator.hasNext()) {
      c = l_conditionIterator.next();
      c.invalidate();
    }
    
    l_conditionIterator = depCond.iterator();
    
    while (l_conditionIterator.hasNext()) {
      c = l_conditionIterator.next();
      c.evaluate(parameterName, parameterValue);
    }
    
    // Writability is set from every write condition, not only those in the given list, and from
    // the committed state (getState), not the evaluation just made.
    Iterator<Condition> l_writeConditionIterator = m_writeConditions.iterator();
    while (l_writeConditionIterator.hasNext())
    {
      Condition l_writeCondition = l_writeConditionIterator.next();

      boolean l_canWrite = l_writeCondition.getState();
      
      Iterator<?> l_targetParamsIter = l_writeCondition.getTargetParameters().iterator();
      while (l_targetParamsIter.hasNext())
      {
        String l_parameterName = (String) l_targetParamsIter.next();
        IParameter l_targetParam = (IParameter) getParameterByName(l_parameterName);
        // Each target parameter name of a write condition has to resolve to a parameter here.
        l_targetParam.setWritable(l_canWrite);
      }
    }
  }
  
  /**
   * Commit the evaluated conditions. This updates the Evaluator States to the real state.
   * 
   * The operation fires a validity changed event to all listeners if the state of a condition
   * was changed. The new state can be retrieved using the method {@link Condition#getState()}.<br>
   * It's also called during the initialization phase to set up the initial state of the conditions.
   */
  private void commitChanges() {
	  
	// All changed conditions are added to this list
	List<String> l_invalidConditions = new ArrayList<String>();
	Iterator<Condition> l_conditionIterator = _conditions.iterator();
	
	// Commit all changes and remember if any condition's state changed
    while (l_conditionIterator.hasNext()) {
      Condition l_condition = l_conditionIterator.next();
      // Only conditions whose state changed are committed and named in the event.
      if (l_condition.getState() != l_condition.getEvalState()) {
    	  l_condition.commitEvaluation();
    	  l_invalidConditions.add(l_condition.getName());
      }
    }
    
    // Fire validity change event
    m_listenerSupport.fireValidityChanged(l_invalidConditions);
    
    // These flags come from committed states; an empty category counts as valid, and listeners are
    // notified only when a flag flips.
    setLocalValid(checkStates(m_localConditions));
    setConfigValid(checkStates(m_validityConditions));
  }
  
   	
  /**
   * Setting of a list of conditions to the given enabled state.
   * 
   * @param conditionList List of conditions
   * @param enabled       Enable state
   */
  private void setConditonsEnabled(List<Condition> conditionList, boolean enabled) {
    Iterator<Condition> l_conditionIterator = conditionList.iterator();
    Condition l_condition;
    
    while (l_conditionIterator.hasNext()) {
      l_condition = l_conditionIterator.next();
      l_condition.setEnabled(enabled);
    }
  }
    
  
  /**
   * Return a if all local conditions are valid.
   * 
   * @return True if all local conditions are valid, else false.
   */
  public boolean allLocalConditionsValid() {
    return m_localValid;
  }
  
  /**
   * Set the local valid. This notifies the listeners.
   * 
   * @param localValid Local condition valid.
   */
  private void
  setLocalValid(boolean localValid) {
    // Notifies only on a real change; the flag starts false, so a first commit with all local
    // conditions valid fires once.
    if (m_localValid != localValid) {
      m_localValid = localValid;
      m_listenerSupport.fireLocalCondidionsViolationChanged(m_localValid);
      LOG.log(Level.FINE, "LocalConfiguration validity changed to {0}", allLocalConditionsValid());
    }
  }

  /**
   * Return a if the complete configuration is consistent.
   * 
   * @return True if complete devic configuration is consistent.
   */
  public boolean isConfigValid() {
    return m_configValid;
  }

  /**
   * Set the complete configuration consistent flag. This notifies the listeners.
   * @param configValid True if complete devic configuration is consistent.
   */
  private void
  setConfigValid(boolean configValid) {
    if (m_configValid != configValid) {
      m_configValid = configValid;
      m_listenerSupport.fireConsistentStateChanged(m_configValid);
      LOG.log(Level.FINE, "Configuration validity changed to {0}", isConfigValid());
    }
  }  
  
  /**
   * Get the enabled state of the ConditionManager.
   * If set, the condition check is performed.
   */
  public boolean isEnabled() {
    return m_enabled;
  }
  
  /**
   * Set the enabled state of the ConditionManager.
   * If set, the condition check is performed and consistency events are thrown. 
   * @param enable Flag if to enable/disable.
   */
  public void setEnabled(boolean enable) {
	// Only local and validity conditions are switched; frontend and write conditions keep their
	// enabled state.
	if (m_enabled != enable) {
		m_enabled = enable;
		m_listenerSupport.fireEnabledStateChanged(enable);
	    
	    // activate the local, global conditions
	    setConditonsEnabled(m_localConditions, m_enabled);
	    setConditonsEnabled(m_validityConditions, m_enabled);
	}
  }
        
    
  /**
   * {@inheritDoc}
   */
  public ICondition getConditionByName(String conditionName) {
    // getCondition itself returns null for an unknown name after logging, so the catch only covers
    // an ApplicationException raised there.
    ICondition c = null;
    try {
      c = getCondition(conditionName);
    } catch (ApplicationException e) {
      //do nothing as it is allowed to return null in this case
    }
    return c; 
  }
  
  
  /**
   * Return the state of a condition.
   * 
   * @param conditionName Name (subject parameter ) of the condition.
   * @return Valid or not valid
   */
  protected boolean getConditionState(String conditionName) {
    // The name must denote a known condition, since getCondition returns null otherwise.
    return getCondition(conditionName).getState();
  }

  
  /**
   * {@inheritDoc}
   */
  public ICondition[] getValidityConditions() {
    return m_validityConditions.toArray(new ICondition [0]);
  }
  
  /**
   * Return a list containing all conditions.
   * Note: the list is immutable.
   * 
   * @return list containing all conditions
   */
  public Collection<Condition> getAllConditions() {
    return Collections.unmodifiableCollection(_conditions);
  }
  
 
  /**
   * Get a List of all Conditions the changed parameter is a part of.
   * 
   * @param parameter the changed parameter
   * @return List of all Conditions including the parameter
   */
  private List<Condition> getDepCond(IParameter parameter) {
	  
	if(parameter==null){
		LOG.warning("Parameter is null !");
	    return null;
	}
	  
    return getDepCond(parameter.getFullName());
     
  }

  /** Retrieve a list of conditions which depend on a particular variable.
   *  
   * @param variableFullName The fullname of the variable.
   * @return  List of all conditions related to the variable.
   */
  private List<Condition> getDepCond(String variableFullName) {
    List<Condition> l_depCond = null;
    try {
      l_depCond = (List<Condition>) m_conditionByQParameterName.get(variableFullName);
    } catch (QualifiedHash.InsufficientQualificationException e) {
      e.printStackTrace();
    }
    
    if (l_depCond == null) {
      LOG.log(Level.FINER, "ConditionManager.LOG_NO_CONDITIONS_FOR_PARAMETER",
          variableFullName);
      // Null means no condition depends on the variable; callers treat that as "any value is
      // valid" or "nothing to update".
      return null;
    }
    
    // Read-only view of the stored dependency list; callers that filter copy it first.
    return Collections.unmodifiableList(l_depCond);
  }
      
  
  /**
   * {@inheritDoc}
   */
  public synchronized boolean validateVariableChanged(ICoreVariable variable, IDANode newValue)
  		throws TypeCheckException 
  {
   
	  // While disabled, or for a null variable, every value is accepted.
	  if (!isEnabled()) {
	      LOG.log(Level.FINER, "ConditionManager.LOG_CONDITION_CHECK_DISABLED");
	      return true;
	  }
	
    if (variable == null) {
		LOG.warning("Variable is null !");
		return true;
	}
    
    String l_parameterFullName = variable.getFullName();
    // This path locks on the variable's all-vars mutex, the parameter path on the CID root.
    Object l_parameterMutex = variable.getAllVarsMutex();
    
    List<Condition> l_depCond = getDepCond(l_parameterFullName);
    
    if (l_depCond == null) {
      return true;
    }
    
    try {
        // The node is converted using the variable's type; a type mismatch is rethrown unchecked.
        Object l_objectValue = new NodeConverter().node2object(newValue, variable.getType());
        return validateParameterChange(l_depCond, l_parameterFullName, l_parameterMutex, l_objectValue);
    } catch (DAInvalidTypeException e) {
        throw new RuntimeException("The given Node Value is incompatible with the given Variable.", e);
    }
   
  }

  
  /**
   * {@inheritDoc}
   */
  public synchronized boolean validateParameterChange(IParameter parameter, Object newValue)
      throws TypeCheckException {
	  
	  if (!isEnabled()) {
	      LOG.log(Level.FINER, "ConditionManager.LOG_CONDITION_CHECK_DISABLED");
	      return true;
	  }
      
	if(parameter==null){
		LOG.warning("Parameter is null !");
	    return true;
	    
	}
    
    String l_parameterFullName = parameter.getFullName();
    
    // The CID root serves as lock object during the evaluation.
    Object l_parameterMutex = parameter.getCIDRoot();
    
    List<Condition> l_depCond = getDepCond(l_parameterFullName);
    
    if (l_depCond == null) {
      // No dependent conditions means the value is accepted without evaluation.
      return true;    // if there are no dependent conditions then any value is valid
    }
    
    return validateParameterChange(l_depCond, l_parameterFullName, l_parameterMutex, newValue);
   
  }








/**
 * The substitution fields are instance state, so this method relies on its callers being
 * synchronized on this manager.
 */
private boolean validateParameterChange(List<Condition> depCond,
		String parameterFullName, Object parameterMutex, Object newValue) throws TypeCheckException {
    try
    {
    	// While these two fields are set, getParameterValue returns the proposed value for this
    	// parameter instead of its tool value, so conditions are evaluated against the value being
    	// validated.
    	m_substParameterFullName = parameterFullName;
    	m_substValue = newValue;
        synchronized (parameterMutex)
        {
        	evaluateConditions(depCond, parameterFullName, newValue);
        }
        
        // Local conditions are checked first and reject the value with a TypeCheckException;
        // failed validity conditions only make the method return false.
        if(!checkEvalStates(m_localConditions))
        {
          LOG.log(Level.WARNING, "ConditionManager.LOG_LOCAL_CONDITION_VIOLATED", new Object[]{newValue, parameterFullName});
          throw new TypeCheckException(
            Resources.getText("TYPE_LOCAL_CONDITION_VIOLATED")
            );
        }
        
        // If the global conditions are all fulfilled, then the parameter value is OK.
        return checkEvalStates(m_validityConditions);
        
    }
    finally
    {
    	// Runs on both return and exception: the trial evaluations are invalidated and the
    	// substitution is cleared, so the next commitChanges does not take over results from a
    	// rejected or merely checked value.
    	invalidateConditions(depCond);
    	m_substParameterFullName = null;
        m_substValue = null;
    }
}
  
  
  /**
   * Called if a variable has changed. It evaluates all conditions depending on this variable
   * and updates the consistency and writability of the affected parameters.
   *
   * @param variable The changed variable.
   */
  public synchronized void variableChanged(ICoreVariable variable) {
	  
	if (!isEnabled()) {
	    LOG.log(Level.FINER, "ConditionManager.LOG_CONDITION_CHECK_DISABLED");
	    return;
	}

	List<Condition> l_depCond = getDepCond(variable.getFullName());
      
    if (l_depCond == null) {
        return;
    }
      
    if (LOG.isLoggable(Level.FINER)) {
  	  	LOG.finer("Updating Conditions for Parameter " + variable.getName());
    }

    evaluateConditions(l_depCond);
    // Changed conditions must be collected before commitChanges, because committing makes each
    // condition's state equal its evaluated state, so the state comparison would find nothing
    // afterwards.
    List<Condition> l_changingConditions = getChangingLocalAndValidityConditions();
    List<Condition> l_changingWriteConditions = getChangingWriteConditions();
    commitChanges();
    List<String> l_parameterNames = getDependingParameterNames(l_changingConditions);
    Iterator<String> l_paramNameIterator = l_parameterNames.iterator();
    while (l_paramNameIterator.hasNext()) {
      String l_paramName = l_paramNameIterator.next();
      IParameter l_depParameter = (IParameter) getParameterByName(l_paramName);
      if (l_depParameter != null) {
    	  boolean l_paramConsistent = calculateParameterConsistency(l_depParameter);
    	  // Consistency is recomputed from all non-frontend conditions of the parameter, not only
    	  // the ones that changed.
    	  l_depParameter.setConsistent(l_paramConsistent);
      } else {
    	  LOG.log(Level.SEVERE, "The consistency of parameter {0} was not updated, as the parameter was not found", l_paramName);
      }
    }
    
    // evaluateConditions already set writability from the committed state as it stood before
    // commitChanges; this pass reapplies the new committed state, but only for write conditions
    // whose state changed.
    Iterator<Condition> l_writeConditionIterator = l_changingWriteConditions.iterator();
    while (l_writeConditionIterator.hasNext()) {
      Condition l_writeCondition = l_writeConditionIterator.next();

      boolean l_canWrite = l_writeCondition.getState();
      
      Iterator<?> l_targetParamsIter = l_writeCondition.getTargetParameters().iterator();
      while (l_targetParamsIter.hasNext()) {
        String l_parameterName = (String) l_targetParamsIter.next();
        IParameter l_targetParam = (IParameter) getParameterByName(l_parameterName);
        l_targetParam.setWritable(l_canWrite);
      }
    } 
    
	}
  

  /**
   * Called if a parameter has changed. It updates all local and global
   * conditions dependent from this parameter.<br>
   * The operation fires a validity and consistency changed event to all listeners
   * if the state of a condition was changed.
   *
   * @param parameter The changed parameter.
   */
  public synchronized void parameterChanged(IParameter parameter) {
	  
    if (!isEnabled()) {
      LOG.log(Level.FINER, "ConditionManager.LOG_CONDITION_CHECK_DISABLED");
      return;
    }

    List<Condition> l_depCond = getDepCond(parameter);
    
    if (l_depCond == null) {
    	return;
    }
    
    if (LOG.isLoggable(Level.FINER)) {
        IParameter s = parameter;
  	  	LOG.finer("Updating Conditions for Parameter " + s.getName());
      }

    evaluateConditions(l_depCond);
    List<Condition> l_changingConditions = getChangingLocalAndValidityConditions();
    // Collected before commitChanges for the same reason as in variableChanged: afterwards state
    // and evaluated state no longer differ.
    List<Condition> l_changingWriteConditions = getChangingWriteConditions();
    commitChanges();
    List<String> l_parameterNames = getDependingParameterNames(l_changingConditions);
    Iterator<String> l_paramNameIterator = l_parameterNames.iterator();
    while (l_paramNameIterator.hasNext()) {
      String l_paramName = l_paramNameIterator.next();
      IParameter l_depParameter = (IParameter) getParameterByName(l_paramName);
      if (l_depParameter != null) {
    	boolean l_paramConsistent = calculateParameterConsistency(l_depParameter);
    	l_depParameter.setConsistent(l_paramConsistent);
      } else {
    	  LOG.log(Level.SEVERE, "The consistency of parameter {0} was not updated, as the parameter was not found", l_paramName);
      }
    }
    Iterator<Condition> l_writeConditionIterator = l_changingWriteConditions.iterator();
    while (l_writeConditionIterator.hasNext()) {
      Condition l_writeCondition = l_writeConditionIterator.next();

      boolean l_canWrite = l_writeCondition.getState();
      
      Iterator<?> l_targetParamsIter = l_writeCondition.getTargetParameters().iterator();
      while (l_targetParamsIter.hasNext()) {
        String l_parameterName = (String) l_targetParamsIter.next();
        IParameter l_targetParam = (IParameter) getParameterByName(l_parameterName);
        l_targetParam.setWritable(l_canWrite);
      }
    }
  }
  
  /** The parameter consistency is the sum of all condition states.<br>
   * Excludes frontend conditions which do not influence the parameter declaration consistency.
   *   
   * @param parameter The parameter to calculate the consistency.
   * @return The actual parameter consistency state.
   */
  private boolean calculateParameterConsistency(IParameter parameter) {
    
	boolean l_paramConsistent = true;
	List<Condition> l_depCond = getDepCond(parameter);
	
	if(l_depCond!=null){
	
	    // Works on a copy because the dependency list is read-only; frontend conditions are
	    // removed. A parameter with C1 true and frontend F1 false counts as consistent; with no
	    // conditions it is consistent.
	    List<Condition> l_conditions = new ArrayList<Condition>(l_depCond);
	    l_conditions.removeAll(m_frontendConditions);
	    Iterator<Condition>l_conditionIterator = l_conditions.iterator();    
	    while (l_conditionIterator.hasNext()) {
	      Condition l_condition = l_conditionIterator.next();
	      if (!l_condition.getState()) {
	        l_paramConsistent = false;
	        break;
	      }
	    }
	}
    return l_paramConsistent;
  }
		
  /** Retrieve all parameter names depending on changing conditions.
   *  
   * @param changingConditions List of conditions which changed.
   * @return List of depending parameter names.
   */
  private List<String> getDependingParameterNames(List<Condition> changingConditions) {
	  // The map serves as a set: conditions depending on [x, y] and [y, z] yield x, y and z once
	  // each, in no fixed order.
	  HashMap<String, String> l_parameterNameHash = new HashMap<String, String>();
	  Iterator<Condition> l_conditionIterator = changingConditions.iterator();
	  while (l_conditionIterator.hasNext()) {
		  Condition l_condition = l_conditionIterator.next();
		  List<?> l_condParameters = l_condition.getDepParameterNames();
		  Iterator<?> l_paramNameIterator = l_condParameters.iterator();
		  while (l_paramNameIterator.hasNext()) {
			  String l_paramName = (String) l_paramNameIterator.next();
			  l_parameterNameHash.put(l_paramName, l_paramName);
		  }
	  }
	  return new ArrayList<String>(l_parameterNameHash.keySet());
  }

		
  /** Retrieve all validity and local conditions which have changed since the last evaluation.
   * 
   * @return List of changing local and validity conditions.
   */
  private List<Condition> getChangingLocalAndValidityConditions() {
	  
	  List<Condition> l_localAndValidityConditions = new ArrayList<Condition>();
	  Iterator<Condition> l_localConditionIterator = m_localConditions.iterator();
	  while (l_localConditionIterator.hasNext()) {
		  Condition l_condition = l_localConditionIterator.next();
		  // Conditions without a valid evaluation are skipped, as are those whose evaluated state
		  // equals the committed one.
		  if (l_condition.isEvalValid() && (l_condition.getState() != l_condition.getEvalState())) { 
			  l_localAndValidityConditions.add(l_condition);
		  }
	  }
	  
	  Iterator<Condition> l_validityConditionIterator = m_validityConditions.iterator();
	  while (l_validityConditionIterator.hasNext()) {
		  Condition l_condition = l_validityConditionIterator.next();
		  if (l_condition.isEvalValid() && (l_condition.getState() != l_condition.getEvalState())) { 
			  l_localAndValidityConditions.add(l_condition);
		  }
	  }
	  
	  return l_localAndValidityConditions;
  }
		
  
  /** Retrieve all write conditions which have changed since the last evaluation.
   * 
   * @return List of changing write conditions.
   */
  private List<Condition> getChangingWriteConditions() {
	  
	  List<Condition> l_writeConditions = new ArrayList<Condition>();
	  Iterator<Condition> l_writeConditionIterator = m_writeConditions.iterator();
	  while (l_writeConditionIterator.hasNext()) {
		  Condition l_condition = l_writeConditionIterator.next();
		  // Same filter as for local and validity conditions, applied to write conditions.
		  if (l_condition.isEvalValid() && (l_condition.getState() != l_condition.getEvalState())) { 
			  l_writeConditions.add(l_condition);
		  }
	  }
	  
	  return l_writeConditions;
  }
		

  
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.IConditionManager#addConditionListener(java.lang.String, de.galrivio.sopas.framework.common.IConditionListener)
   */
  public void addConditionListener(String conditionName, IConditionListener listener) {
    // The name must denote a known condition; removeConditionListener, by contrast, ignores
    // unknown names.
    getCondition(conditionName).addConditionListener(listener);
  }
  
  
  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.IConditionManager#removeConditionListener(java.lang.String, de.galrivio.sopas.framework.common.IConditionListener)
   */
  public void removeConditionListener(String conditionName, IConditionListener listener) {
	Condition c = getCondition(conditionName);
	
	if (c != null) {
		c.removeConditionListener(listener);
	}
  }


  /**
   * {@inheritDoc}.
   */
  public void addConditionManagerListener(IConditionManagerListener listener) {
	  m_listenerSupport.addConditionManagerListener(listener);
  }


  /**
   * {@inheritDoc}.
   */
  public void removeConditionManagerListener(IConditionManagerListener listener) {
	  m_listenerSupport.removeConditionManagerListener(listener);
  }

  /** Create a condition manager.
   * 
   * @param device The device the condition manager belongs to.
   * @param instanceName The name of the (framework) instance the condition manager should be created for. 
   * @return A ConditionManager or null if not instantiated.
   */
  public static ConditionManager createConditionManager(IDeviceObject device, String instanceName) {
      ConditionManager l_result = null;

      String l_prop = instanceName + ".conditions"; //$NON-NLS-1$
      String l_conditionResource = device.getProperty(l_prop);
      // Without the property no manager is created and null is returned.
      if (l_conditionResource != null) {
          InputStream in = device.getResourceAsStream(l_conditionResource);
          l_result = createConditionManager(in);
        }
      return l_result;
  }
  
  /** Create a condition manager by a condition definition file.
   * 
   * @param in Input stream for the condition.xml file.
   * @return A ConditionManager or null if not instantiated.
   */
  protected static ConditionManager createConditionManager(InputStream in) {
      ConditionManager l_result = null;
      
      try {
          // Parse and read errors are logged and give null; a returned manager still needs
          // initialize before use.
          List<Condition> l_conditionsList = (List<Condition>) new ConditionsParser().parse(in);
          l_result = new ConditionManager(l_conditionsList);        	  
    } catch (XmlPullParserException e) {
    	LOG.log(Level.SEVERE, "Error parsing condition definitions!", e);
    } catch (IOException e) {
    	LOG.log(Level.SEVERE, "Error reading condition definitions!", e);
	}
      
      return l_result;
  }
  
  /**
   * Get a List of all frontend Conditions the parameter is a part of.
   * 
   * @param parameter The parameter to which the conditions have to depend on
   * @return List of all Conditions including the parameter or null
   */
  public List<Condition> getDependentFrontendConditions(IDeviceParameter parameter) {
	  // The cast requires an IParameter; a null parameter logs a warning and gives null.
	  List<Condition> l_depCond = getDepCond((IParameter)parameter);
	  if (l_depCond == null) {
		  return null;
	  }
	  
	  // Work on a copy, the dependency list is unmodifiable
	  List<Condition> l_conditions = new ArrayList<Condition>(l_depCond);
	  // Keeps, in dependency order, only the conditions that are also frontend conditions.
	  l_conditions.retainAll(m_frontendConditions);
	  return l_conditions;
  }

}
