/*
 * JAXB registry for the conditions types: each method returns a new, empty instance of the root
 * Conditions element or one of its nested classes, with attributes left null and lists created
 * later by their getters.
 */
package de.galrivio.sopas.udd.jaxb.conditions;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Conditions createConditions() {
        return new Conditions();
    }

    public Conditions.Condition createConditionsCondition() {
        return new Conditions.Condition();
    }

    public Conditions.Condition.UsedVariable createConditionsConditionUsedVariable() {
        return new Conditions.Condition.UsedVariable();
    }

    public Conditions.Condition.UsedCondition createConditionsConditionUsedCondition() {
        return new Conditions.Condition.UsedCondition();
    }

    public Conditions.Condition.EvaluationTarget createConditionsConditionEvaluationTarget() {
        return new Conditions.Condition.EvaluationTarget();
    }
}
