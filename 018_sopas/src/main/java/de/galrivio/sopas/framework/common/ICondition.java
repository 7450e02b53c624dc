package de.galrivio.sopas.framework.common;

import java.util.List;

/**
 * A named boolean condition whose state changes reach IConditionListener instances as name plus
 * new state. The is...Condition methods classify it as local, device validity, frontend or write
 * condition; these flags are independent queries.
 */
public interface ICondition
{

    /**
     * Gets the name of the condition.
     *
     * @return the name
     */
    public String getName();

    /**
     * Gets the current state of the condition.
     *
     * @return the state
     */
    public boolean getState();

    /**
     * Adds the condition listener.
     *
     * @param l the listener to add
     */
    public void addConditionListener(IConditionListener l);

    /**
     * Removes the condition listener.
     *
     * @param l the listener to remove.
     */
    public void removeConditionListener(IConditionListener l);

    /**
     * Gets the condition listeners.
     *
     * @return the condition listeners
     */
    public List<?> getConditionListeners();

    /**
     * Identifies if this is a local condition.
     *
     * @return <code>true</code>, if is local condition
     */
    public boolean isLocalCondition();

    /**
     * Identifies if this is a validity condition for the attached device.
     *
     * @return <code>true</code> if this is a validity condition
     */
    public boolean isValidityCondition();

    /**
     * Identifies if this is a condition which is to be used on frontends.
     *
     * @return <code>true</code> if this is a frontend condition
     */
    public boolean isFrontendCondition();

    /**
     * Checks if this is a write condition.
     *
     * @return true, if is write condition
     */
    public boolean isWriteCondition();
}
