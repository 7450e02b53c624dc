package de.galrivio.sopas.control.api;

/**
 * DAControlPolicyListener listens to change events of the state (enabled 
 * or visible) of DAControls. 
 * 
 * It is used by the DAControl framework for automatically computing the 
 * state of a DAControl.
 */
public abstract class DAControlPolicyListener
{
    /**
     * Invoked by policy when state becomes consistent
     * @param isConsistent "true" if policy results in consistent state.
     */
    public void consistentChanged(boolean isConsistent)
    {
        /* no implementation for default implementation required */
    }
    
    /**
     * Invoked by policy when state becomes synchron
     * @param isSynchron "true" if policy results in synchron state.
     */
    public void synchronChanged(boolean isSynchron)
    {
        /* no implementation for default implementation required */
    }
    
    /**
     * Invoked by policy when state becomes enabled
     * @param isEnabled "true" if policy results in enabled state.
     */
    public void enabledChanged(boolean isEnabled)
    {
        /* no implementation for default implementation required */
    }
    
    /**
     * Invoked by policy when state becomes visible.
     * @param isVisible "true" if policy results in visible state.
     */
    public void visibleChanged(boolean isVisible)
    {
        /* no implementation for default implementation required */
    }
}
