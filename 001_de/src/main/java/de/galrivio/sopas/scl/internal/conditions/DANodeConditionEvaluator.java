package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConditionEvaluator;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * {@link ConditionEvaluator} for conditions based on {@link IDANode}s.
 */
public final class DANodeConditionEvaluator extends ConditionEvaluator {

/**
 * The object that implements this condition/function.
 */
    private final Object m_conditionInstance;
/**
 * The method that this conditionEvaluator refers to.
 */
    private final Method m_method;

    /** Creates a new condition evaluator for the given class.
     *
     * @param conditionInstance Object that implements this condition/function.
     * @param method Method that should be called for evaluation.
     */
    public DANodeConditionEvaluator(Object conditionInstance, Method method) {
        m_conditionInstance = conditionInstance;
        m_method = method;
    }

    /**
     * Evaluates this condition.
     * 
     * @param variableValues The values of the referenced variables.
     */
    public boolean evaluate(Map<String, IDANode> variableValues) {
        try {
            // The target method is called with two Map arguments: the node map and an empty map.
            // Any exception, and any null or non-Boolean result, yields false.
            return (Boolean) m_method.invoke(m_conditionInstance, new Object[] { variableValues,
                    Collections.<String, IDANode>emptyMap() });
        } catch (Exception e) {
            return false;
        }
    }


}
