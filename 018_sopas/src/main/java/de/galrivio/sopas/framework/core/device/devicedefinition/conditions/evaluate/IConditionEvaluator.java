package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.ICIDLookup;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;

/**
 * This class is used to perform the evaluation of {@link ICondition}s.
 * The {@link #getName() name} refers to the calling convention.
 * 
 * <p>Initialization has to be done in the correct order:</p>
 * <ol>
 * <li>{@link #initialize(ICIDLookup, ClassLoader, Object) Initialize} the instance.</li>
 * <li>Do {@link #evaluate(IConditionInfo) evaluations}.</li>
 * <li>{@link #terminate() Terminate} the instance.</li>
 * </ol>
 */
public interface IConditionEvaluator {

	/**
	 * Returns the name of the calling convention used by this evaluator.
	 * 
	 * @return non empty string, never <code>null</code>.
	 */
	String getName();

	/**
	 * Initializes this instance for evaluation.
	 * 
	 * @param cidLookup
	 *            the lookup to used for resolving {@link IParameter}s and {@link ICondition}s.
	 * @param classLoader
	 *            the class loader which is used to load implementing classes, may be <code>null</code>.
	 * @param defaultImplementor
	 *            the object to use to implement method calls, if no own {@link IConditionInfo#getImplementorName()} is specified. Must not
	 *            be <code>null</code>.
	 */
	void initialize(ICIDLookup cidLookup, ClassLoader classLoader, Object defaultImplementor);

	/**
	 * Terminates this instance.
	 */
	void terminate();

	/**
	 * Evaluates the result of the given <code>condition</code>, using the given <code>value</code> for the given <code>parameterName</code>
	 * when building up the method's arguments.
	 * 
	 * @param condition
	 *            the condition to evaluate.
	 * @param parameterName
	 *            the name of the parameter to replace to modify the condition's state or <code>null</code> if no simulation to be done.
	 * @param value
	 *            the value to set for the parameter given by <code>parameterName</code> if exists, <code>null</code> otherwise.
	 * @return state of condition. Will be the value returned by the method corresponding to the condition or the default value while errors
	 *         occur during method call.
	 * @see IConditionInfo#getDefaultResult()
	 */
	boolean evaluate(IConditionInfo condition, String parameterName, Object value);

	/**
	 * 
	 * Evaluates the given condition by calling the method architecture configured for that particular condition.
	 * 
	 * This method is similar to the above one.
	 * 
	 * @param condition
	 *            the condition to be evaluated
	 * @return <code>true</code> when the condition is fulfilled, <code>false</code> when not
	 */
	boolean evaluate(IConditionInfo condition);

	/**
	 * 
	 * Evaluates the given condition by calling the method architecture configured for that particular condition.
	 * 
	 * 
	 * This variant is used to evaluate the state of the condition given the <b>current</b> values if the CID items. The values are given by the
	 * map of variable names to their values (<b>only</b> those variables mentioned as parameters of the condition to evaluate have to be present
	 * in the <code>variableValues</code> map). The map of types refers to the variables known by the containing type - for each variable name
	 * contained in the condition function an entry (name to type) has to exist in the map.
	 * 
	 * @param conditionInfo
	 *            the condition to be evaluated
	 * @param variableValues
	 *            map of variable names to their current values
	 * @param types
	 *            map of variable names to their type specification
	 * @return <code>true</code> when the condition is fulfilled, <code>false</code> when not or an error occurred
	 */
	boolean evaluate(IConditionInfo conditionInfo, Map<String, IDANode> variableValues, Map<String, ITypeElement> types);

}
