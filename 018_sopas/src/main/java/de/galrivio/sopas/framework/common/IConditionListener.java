package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * The name argument lets one listener tell apart the several conditions it is registered on.
 */
public interface IConditionListener extends EventListener
{

    /**
     * Called when the state of a condition changed.
     *
     * @param name        the condition name.
     * @param isFulfilled the new state of the condition.
     */
    public void conditionChanged(final String name, boolean isFulfilled);

}
