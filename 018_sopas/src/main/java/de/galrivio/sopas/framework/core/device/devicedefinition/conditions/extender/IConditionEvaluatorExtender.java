package de.galrivio.sopas.framework.core.device.devicedefinition.conditions.extender;

import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.evaluate.IConditionEvaluator;

/**
 * Extender interface for IConditionEvaluators, to register Factories.
 * 
 * @see IConditionEvaluator
 * 
 */
public interface IConditionEvaluatorExtender extends IExtender {

	/** Key for package context data accessor. */
	String EXTENDER = "ConditionEvaluators";

	/**
	 * Adds an externally implemented Factory for IConditionEvaluators to the ConditionEvaluatorExtender.
	 *
	 * @param factory {@link IConditionEvaluatorFactory} Factory for the IConditionEvaluator 
	 */
	void registerEvaluatorFactory(IConditionEvaluatorFactory factory);
	
	/**
	 * Returns a new Instance of the IConditionEvaluator with name by choosing the {@link IConditionEvaluatorFactory} and calling its createEvaluator method.
	 * The new IConditionEvaluator has to be initialized before it can be used.
	 * 
	 * @param name name of the new IConditionEvaluator
	 * @return the new IConditionEvaluator or <code>null</code> if there is no Factory for the IConditionEvaluator with the given name available
	 */
	IConditionEvaluator createConditionEvaluator(String name);

	/**
	 * Factory interface for creation of conditionevaluators
	 * 
	 * @see IConditionEvaluatorExtender
	 */
	public interface IConditionEvaluatorFactory {
		
		/**
		 * Implement to give your implementation a unique name
		 * @return name
		 */
		String getName();
		
		/**
		 * Create a new instance of your evaluator
		 * @return new instance
		 */
		IConditionEvaluator createEvaluator();
	}

}
