package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.IInternalCondition;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link IConditionEvaluator} implementation which handles methods 
 * prefixed with <code>eval_</code> and having a boolean return value.
 * These methods have a single parameter of type {@link Map}.
 * 
 * <p>Those maps contain the current value of each input parameter and input condition of the
 * condition, keyed by name. If <code>parameterName</code> and
 * <code>value</code> are given at {@link #evaluate(IConditionInfo, String, Object) evaluation},
 * the value given at that parameter's name is replaced by <code>value</code>.
 */
public class DefaultConditionEvaluator extends AbstractConditionEvaluator {

  private static final Logger LOG = Logger.getLogger(DefaultConditionEvaluator.class.getName());

  private static final String CALLING_CONVENTION_NAME = "Default";

  private static final String METHOD_PREFIX = "eval_";

  /**
   * Creates a new instance.
   */
  public DefaultConditionEvaluator() {
    // Boolean.TYPE requires eval_ methods to return primitive boolean; one returning Boolean is
    // logged as invalid.
    super(new Class[] {Map.class}, Boolean.TYPE);
  }

  @Override
  public String getName() {
    return CALLING_CONVENTION_NAME;
  }

  @Override
  protected void validateMethod(Method method) {
    super.validateMethod(method);

    String l_methodName = method.getName();
    // A wrong prefix is only logged; the method is still used.
    if (!l_methodName.startsWith(METHOD_PREFIX)) {
      String l_msg = MessageFormat.format("Invalid method name {0} (expected {1}*).", l_methodName, METHOD_PREFIX);
      LOG.log(Level.SEVERE, l_msg);
    }
  }

  /**
   * @return <code>METHOD_PREFIX</code> joined with the <code>Condition</code>'s name.
   */
  @Override
  protected String getMethodNameFor(IConditionInfo condition) {
    // The name is joined via string concatenation, e.g. condition "X" gives "eval_X" and a null
    // name gives "eval_null".
    return METHOD_PREFIX + condition.getName();
  }

  @Override
  protected Object[] buildArguments(IConditionInfo condition, String parameterName, Object value) {
    Map<Object, Object> l_result = new HashMap<Object, Object>();

    IParameter l_replacementParameter = null;
    if (parameterName != null) {
      // Needs a prior initialize; before it getCidLookup returns null. An unknown name gives null,
      // so no input is replaced.
      l_replacementParameter = this.getCidLookup().getParameter(parameterName);
    }


    Object l_conflict;
    Iterator<?> parameterIterator = condition.getInputParameters().iterator();
    while (parameterIterator.hasNext()) {
      String l_parameterName = (String) parameterIterator.next();
      IParameter l_parameter = this.getCidLookup().getParameter(l_parameterName);
      Object l_toolValue = l_parameter.getToolValue();
      // Replacement is by identity: it applies only when the lookup returns the same instance for
      // both names.
      if (l_parameter == l_replacementParameter) {
        // in this case a value was given which should replace the internal one for the given parameter
        l_toolValue = value;
      }

      // A duplicate is detected through the previous value, so a duplicate whose first value was
      // null is not reported.
      l_conflict = l_result.put(l_parameterName, l_toolValue);
      if (l_conflict != null) {
        LOG.log(Level.SEVERE, "The Method-Argument {0} is specified more than once!", l_parameterName);
        throw new RuntimeException();
      }
    }

    for (Iterator<?> conditionIterator = condition.getInputConditions().iterator(); conditionIterator.hasNext();) {
      String l_conditionName = (String) conditionIterator.next();
      ICondition l_condition = this.getCidLookup().getCondition(l_conditionName);
      Boolean l_state = null;
      // Internal conditions contribute their eval state instead of getState.
      if (l_condition instanceof IInternalCondition) {
        l_state = Boolean.valueOf(((IInternalCondition) l_condition).getEvalState());
      } else {
        l_state = Boolean.valueOf(l_condition.getState());
      }

      // Keyed by the condition's own name, not the listed name; a clash with a parameter name also
      // throws.
      l_conflict = l_result.put(l_condition.getName(), l_state);

      if (l_conflict != null) {
        LOG.log(Level.SEVERE, "The Method-Argument {0} is specified more than once!", l_condition.getName());
        throw new RuntimeException();
      }
    }

    return new Object[] {l_result};
  }

}
