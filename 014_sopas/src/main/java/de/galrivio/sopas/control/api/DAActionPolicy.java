package de.galrivio.sopas.control.api;

import java.util.HashSet;
import java.util.Iterator;

/**
 * DAActionPolicy is the base class for policy classes holding enabled 
 * and visibility state of DAActions. The DAActionPolicy is used by the 
 * DAAction framework for automatically computing the state of a DAAction.
 * 
 * DAActionPolicy approach should not be used manually. It should be used
 * as there might become future enhancements to the framework requiring the
 * usage of it.
 * 
 * Please see the documenation of DAAction for further information regarding
 * visibility state and enabled state of an action.
 */
public abstract class DAActionPolicy
{
    /**
     * Listeners registered to this action policy
     */
    private HashSet<DAActionPolicyListener> m_listeners;

    /**
     * Assigned action context
     */
    private IDAActionContext m_context;
    
    /**
     * Constructor of the action policy base class.
     */
    protected DAActionPolicy()
    {
        // With a HashSet, a listener added twice is held once, and notification follows hash
        // order, not the order of registration.
        this.m_listeners = new HashSet<DAActionPolicyListener>(); 
        
        this.m_context = null;
    }

    /**
     * Initialization method called once by the framework. The 
     * IDAActionContext is assigned and can be used by any further
     * calls to this or derived classes.
     * 
     * @param context The action context that must be used for the action
     * policy.
     */
    public void initialize(final IDAActionContext context)
    {
        // Overrides must call super, or getContext() stays null.
        this.m_context = context;
    }

    /**
     * Termination method called once by the framework. Free all resources
     * allocated to the DAActionPolicy. Therefore the IDAActionContext
     * must be set to "null".
     */
    public void terminate()
    {
        // After this, getContext() returns null again.
        this.m_context= null;
    }

    /**
     * Adds an action policy listener to the action policy.
     * 
     * @param listener Listener to add to the action policy
     */
    public final void addActionPolicyListener(DAActionPolicyListener listener)
    {
        // Adding a listener that is already present does nothing, and removing one that is not
        // present does nothing.
        this.m_listeners.add(listener);
    }
    
    /**
     * Removes an action policy listener from the action policy.
     * 
     * @param listener Listener to remove from the action policy
     */
    public final void removeActionPolicyListener(DAActionPolicyListener listener)
    {
        this.m_listeners.remove(listener);
    }    
    
    /**
     * Inform listeners about the current policy states. Any implementation 
     * must assure that all corresponding listeners are informed about 
     * all states (enabled and visible). Normally the policy is in fireStates
     * whenever a parameter that influences the filtering as concluded by the
     * policy has changed.
     */
    public abstract void fireStates();
    
    /**
     * Fire an enabled changed event to all listeners
     * @param isEnabled The 'enabled' state.
     */
    protected final void fireEnabledChanged(boolean isEnabled)
    {
        // This iterates the live set, so a listener must not add or remove policy listeners from
        // inside its callback. Doing so would throw ConcurrentModificationException.
        Iterator<DAActionPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAActionPolicyListener listener = listenerIterator.next();
            listener.enabledChanged(isEnabled);
        }
    }
    
    /**
     * Fire a visible changed event to all listeners
     * @param isVisible The 'visible' state.
     */
    protected final void fireVisibleChanged(boolean isVisible)
    {
        Iterator<DAActionPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAActionPolicyListener listener = listenerIterator.next();
            listener.visibleChanged(isVisible);
        }
    }
    
    /**
     * Get access to the action context assigned to the action policy 
     * 
     * @return The action context.
     */
    protected final IDAActionContext getContext()
    {
        // This is null before initialize and after terminate.
        return this.m_context;
    }
}
