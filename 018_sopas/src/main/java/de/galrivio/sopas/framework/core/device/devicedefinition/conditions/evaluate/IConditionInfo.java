package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate;

import java.util.List;

/**
 * This is the information needed to perform the evaluation of a condition, using {@link IConditionEvaluator}.
 * 
 * @see IConditionEvaluator
 */
public interface IConditionInfo {
	/**
	 * Returns the name of this instance or <code>null</code>.
	 * 
	 * @return name, may be <code>null</code>.
	 */
	Object getName();

	/**
	 * Returns the name of the class which has to be used to implement the method for calculation of the condition.
	 * 
	 * @return implementor name, may be <code>null</code> to indicate that the default implementor has to be used.
	 */
	String getImplementorName();

	/**
	 * Returns all parameters which have to be passed to the method to calculate the condition.
	 * 
	 * @return list of parameter names, may be empty but not <code>null</code>.
	 */
	List<String> getInputParameters();

	/**
	 * Returns all conditions which have to be passed to the method to calculate the condition.
	 * 
	 * @return list of condition names, may be empty but not <code>null</code>.
	 */
	List<String> getInputConditions();

	/**
	 * Returns the default result to use in case the method causes an exception.
	 * 
	 * @return default result.
	 */
	boolean getDefaultResult();
}
