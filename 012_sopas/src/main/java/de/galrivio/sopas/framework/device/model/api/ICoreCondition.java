/*
 * Extends IDACondition with evaluation, either plain or with update, optionally scoped to a
 * changed variable and a node to evaluate, plus the condition's type and the names of its
 * evaluation targets and used variables.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.Collection;

public interface ICoreCondition extends IDACondition {
    boolean evaluateAndUpdate();

    boolean evaluate(final IDAVariable changedVariable, final IDANode nodeToEvaluate);

    boolean evaluateAndUpdate(final IDAVariable changedVariable, final IDANode nodeToEvaluate);

    ConditionDescription.Type getType();

    Collection<String> getEvaluationTargets();

    Collection<String> getUsedVariables();
}
