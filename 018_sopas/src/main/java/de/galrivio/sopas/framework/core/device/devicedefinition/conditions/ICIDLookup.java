package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;

/**
 * Lookup for {@link ICondition} and {@link IParameter} by name.
 */
public interface ICIDLookup {
	/**
	 * Returns the parameter instance having the given name.
	 * 
	 * @param parameterName
	 *            name of the parameter to return.
	 * @return instance with given name, <code>null</code> if not found.
	 */
	IParameter getParameter(String parameterName);

	/**
	 * Returns the condition instance having the given name.
	 * 
	 * @param conditionName
	 *            name of the condition to return.
	 * 
	 * @return instance with given name, <code>null</code> if not found.
	 */
	ICondition getCondition(String conditionName);
}
