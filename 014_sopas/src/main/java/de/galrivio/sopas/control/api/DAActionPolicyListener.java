package de.galrivio.sopas.control.api;

/**
 * DAActionPolicyListener listens to change events of the state (enabled 
 * or visible) of DAActions. 
 * 
 * It is used by the DAAction framework for automatically computing the 
 * state of a DAAction used in a menu.
 * 
 * Please see the documenation of DAAction for further information 
 * regarding visibility state and enabled state of an action.
 */
public abstract class DAActionPolicyListener
{
    /**
     * Invoked by the policy when the enabled state changes.
     * @param isEnabled the new enabled state
     */
    public void enabledChanged(boolean isEnabled)
    {
        /* no implementation for default implementation required */
    }
    
    /**
     * Invoked by the policy when the visible state changes.
     * @param isVisible the new visible state
     */
    public void visibleChanged(boolean isVisible)
    {
        /* no implementation for default implementation required */
    }
}
