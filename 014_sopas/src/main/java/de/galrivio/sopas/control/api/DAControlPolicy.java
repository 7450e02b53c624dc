package de.galrivio.sopas.control.api;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * DAControlPolicy is the base class for policy classes holding enabled 
 * and visibility state of DAControls. The DAControlPolicy is used by the 
 * DAControl framework for automatically computing the state of a DAControl.
 * 
 * DAControlPolicy approach should not be used manually. It should be used
 * as there might become future enhancements to the framework requiring the
 * usage of it.
 * 
 * It should be overridden by implementors of controls. 
 */
public abstract class DAControlPolicy
{
    /**
     * Listeners registered to this control policy
     */
    private final Set<DAControlPolicyListener> m_listeners;

    /**
     * Assigned control context
     */
    private IDAControlContext m_context;
    
    /**
     * Constructor of the control policy base class.
     */
    protected DAControlPolicy()
    {
        // The copy-on-write set ignores duplicates and keeps registration order. Fires iterate a
        // snapshot, so listeners may add or remove listeners during a callback.
        this.m_listeners = new CopyOnWriteArraySet<DAControlPolicyListener>(); 
        
        this.m_context = null;
    }

    /**
     * Initialization method called once by the framework. The 
     * IDAControlContext is assigned and can be used by any further
     * calls to this or derived classes.
     * 
     * @param context The control context that must be used for the control
     * policy.
     */
    public void initialize(final IDAControlContext context)
    {
        // Overrides must call super, or getContext() stays null.
        this.m_context = context;
    }

    /**
     * Termination method called once by the framework. Free all resources
     * allocated to the DAControlPolicy. Therefore the IDAControlContext
     * must be set to "null".
     */
    public void terminate()
    {
        // After this, getContext() returns null again.
        this.m_context= null;
    }

    /**
     * Adds a control policy listener to the control policy.
     * 
     * @param listener Listener to add to the control policy
     */
    public final void addControlPolicyListener(DAControlPolicyListener listener)
    {
        this.m_listeners.add(listener);
    }
    
    /**
     * Removes a control policy listener from the control policy.
     * 
     * @param listener Listener to remove from the control policy
     */
    public final void removeControlPolicyListener(DAControlPolicyListener listener)
    {
        this.m_listeners.remove(listener);
    }
    /**
     * Returns a new array that holds the currently registered control
     * policy listeners.  
     * 
     * @return array of the currently registered control policy listeners.
     */
    protected DAControlPolicyListener[] getControlPolicyListeners()
    {
    	// The returned array is a snapshot; changing it does not change the registrations.
    	return this.m_listeners.toArray(new DAControlPolicyListener[0]);
    }

    /**
     * Inform listeners about the current policy states. Any implementation 
     * must assure that all corresponding listeners are informed about 
     * all states (consistent, synchron, enabled and visible). Normally the 
     * policy is in fireStates whenever a parameter that influences the state
     * concluded by the policy has changed.
     */
    public abstract void fireStates();
    
    /**
     * Fire an consistent changed event to all listeners
     * @param isConsistent The 'consistent' state.
     */
    protected final void fireConsistentChanged(boolean isConsistent)
    {
        // The iterator is a snapshot. A listener removed during this loop still gets this event,
        // and one added during it only gets later events.
        Iterator<DAControlPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAControlPolicyListener l_listener = listenerIterator.next();
            l_listener.consistentChanged(isConsistent);
        }
    }
    
    /**
     * Fire an synchron changed event to all listeners
     * @param isSynchron The 'synchron' state.
     */
    protected final void fireSynchronChanged(boolean isSynchron)
    {
        Iterator<DAControlPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAControlPolicyListener l_listener = listenerIterator.next();
            l_listener.synchronChanged(isSynchron);
        }
    }
    
    /**
     * Fire an enabled changed event to all listeners
     * @param isEnabled The 'enabled' state.
     */
    protected final void fireEnabledChanged(boolean isEnabled)
    {
        Iterator<DAControlPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAControlPolicyListener l_listener = listenerIterator.next();
            l_listener.enabledChanged(isEnabled);
        }
    }
    
    /**
     * Fire an visible changed event to all listeners
     * @param isVisible The 'visible' state.
     */
    protected final void fireVisibleChanged(boolean isVisible)
    {
        Iterator<DAControlPolicyListener> listenerIterator =
            this.m_listeners.iterator();
        while (listenerIterator.hasNext())
        {
            DAControlPolicyListener l_listener = listenerIterator.next();
            l_listener.visibleChanged(isVisible);
        }
    }
    
    /**
     * Get access to the context assigned to the control policy 
     * 
     * @return The context for the control policy.
     */
    protected final IDAControlContext getContext()
    {
        // This is null before initialize and after terminate.
        return this.m_context;
    }
}
