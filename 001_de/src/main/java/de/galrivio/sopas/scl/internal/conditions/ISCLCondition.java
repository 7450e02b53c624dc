package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDANode;

import java.util.Map;

/**
 * Interface for an internal condition implementation.
 */
public interface ISCLCondition extends IDACondition {

    /**
     * Evaluates the condition.
     * 
     * @param values All variable values.
     * @return The result of the condition.
     */
    boolean evaluate(Map<String, IDANode> values);

}
