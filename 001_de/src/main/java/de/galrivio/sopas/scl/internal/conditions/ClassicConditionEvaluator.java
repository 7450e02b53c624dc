package de.galrivio.sopas.scl.internal.conditions;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ConditionEvaluator;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link ConditionEvaluator} for classic conditions. Passes a node
 * converted into an object.
 */
public final class ClassicConditionEvaluator extends ConditionEvaluator {

/**
 * Instance of {@link NodeConverter} to convert the nodes into objects.
 */
    private final NodeConverter m_nodeConverter = new NodeConverter();
/**
 * The object that implements this condition/function.
 */
    private final Object m_conditionInstance;
/**
 * The method that this condition refers to.
 */
    private final Method m_method;
/**
 * The types of the variables that this condition refers to.
 */
    private final Map<String, ITypeElement> m_types;

    /** Creates a new condition evaluator for the given class.
     *
     * @param conditionInstance Object that implements this condition/function.
     * @param method Method that should be called for evaluation.
     * @param types Types of the variables that this condition refers to.
     */
    public ClassicConditionEvaluator(Object conditionInstance, Method method, Map<String, ITypeElement> types) {
        m_conditionInstance = conditionInstance;
        m_method = method;
        m_types = types;
    }

    /**
     * Evaluates this condition.
     * 
     * @param variableValues The values of the referenced variables.
     */
    public boolean evaluate(Map<String, IDANode> variableValues) {
        try {
            Map<String, Object> l_args = new HashMap<String, Object>();
            // Only variables listed in m_types are passed to the method; extra entries in
            // variableValues are ignored.
            for (String l_key : m_types.keySet()) {
                IDANode l_node = variableValues.get(l_key);
                // If the full name is missing, the simplified CID item name is tried. If both are
                // missing, a null node goes to the converter.
                if (l_node == null) {
                    l_node = variableValues.get(Util.simplifyCIDItemName(l_key));
                }
                l_args.put(l_key, m_nodeConverter.node2object(l_node, m_types.get(l_key)));
            }

            // The whole argument map is passed as one parameter. Any exception makes the condition
            // false, including a null or non-Boolean return value that fails the cast or unboxing.
            return (Boolean) m_method.invoke(m_conditionInstance, new Object[] { l_args });
        } catch (Exception e) {
            return false;
        }
    }

}
