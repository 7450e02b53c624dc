package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Handles the conditions affected by variable changes: a change can be validated first
 * (validateVariableChanged) and is then propagated to the dependent conditions (variableChanged).
 */
public interface ICoreConditionManager {

    /**
     * @param coreVariable the changed variable
     * @param oldValue     the old value
     * @return true if no conditions prohibits changing
     * @throws de.galrivio.sopas.device.api.DAInvalidValueException if the variable change is forbidden
     */
    boolean validateVariableChanged(ICoreVariable coreVariable, IDANode oldValue) throws DAInvalidValueException;


    /**
     * Must be called when a variable has changed. Used to invoke refresh changes on all conditions that
     * depend on the changed variable.
     *
     * @param changedVariable the changed variable
     * @param oldValue        the old value
     */
    void variableChanged(final ICoreVariable changedVariable, final IDANode oldValue) throws DAException;

    /**
     * Get an condition (locally defined condition) by name
     *
     * @param conditionName the name of the condition
     * @return an condition or null if no condition is defined with the passed name
     */
    ICoreCondition getCondition(final String conditionName);
}
