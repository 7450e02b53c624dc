package de.galrivio.sopas.control.api;

import javax.swing.AbstractAction;

/**
 * Abstract base class that can be used as base for implementing actions
 * which should be displayed in a menu bar or popup menu. The DAAction
 * provides additional functions for displaying actions depending on
 * visibility and enabled states.
 * 
 * DAActions can automatically get their enabled state and visibility
 * depending on a set of devices and parameters of these devices.
 * Therefore a DAActionPolicy is implemented.
 * 
 * For a detailled description of the lifecycle of a DAAction please 
 * refer to the documentation of IDAActionContext. 
 * 
 * As DAAction maintains enabled and visibility states it is necessary
 * to manually decide between abstract actions and concrete actions as
 * they are really used in menubars or popup menus.
 */
public abstract class DAAction extends AbstractAction
{
    /**
     * Constant for accessing current visibility state
     */
    private static final String ET_VISIBLE_KEY = "ETVisibleKey";

    /**
     * Action context
     */
    private IDAActionContext m_context;
    
    /**
     * Action policy that determines visibility and enabled sate
     */
    private DAActionPolicy m_policy;
    
    /**
     * Listener that informs about policy changes
     */
    private DAActionPolicyListener m_policyListener;

    /**
     * @return Returns the context.
     */
    protected final IDAActionContext getContext()
    {
        return this.m_context;
    }

    /**
     * Initialization method called once by the framework. The method
     * must be overridden with care because it is neccessary to set the
     * policy properties (enabled and visible) by means of the 
     * implemented action policy. 
     * 
     * The IDAActionContext is set. It can be used by all further overrides 
     * of this method.
     * 
     * @param context The context to initialize the DAAction with.
     */
    public void initialize(final IDAActionContext context)
    {
        // check that there is no old context that should be freed
        if (this.m_context != null)
        {
            // A second initialize without a terminate in between fails here, before the context or
            // the policy is replaced.
            throw new IllegalStateException(
                "Context is already assigned. Did you call intialize() twice?");
        }
        
        // set the context and execute internal stuff according to
        // initialize
        this.m_context = context;

        // get the according action policy and setup state listener
        this.m_policy = createActionPolicy();
        // A null policy means no automatic state handling: no listener is registered, and enabled
        // and visible keep whatever values are set directly.
        if (this.m_policy != null)
        {
            // The policy gets the context before the listener is added and fireStates runs, so its
            // fireStates can already use getContext().
            this.m_policy.initialize(this.m_context);
            
            this.m_policyListener = new DAActionPolicyListener()
            {
                public void enabledChanged(boolean isEnabled)
                {
                    setEnabled(isEnabled);
                }
                
                public void visibleChanged(boolean isVisible)
                {
                    setVisible(isVisible);
                }
            };
            // The listener must be registered before fireStates below, or the initial enabled and
            // visible states would not reach this action.
            this.m_policy.addActionPolicyListener(this.m_policyListener);
            
            // set initial states
            this.m_policy.fireStates();
        }        
    }
    
    /**
     * Get the policy object of the DAAction 
     * 
     * @return The policy of the action.
     */
    public DAActionPolicy getActionPolicy()
    {
        return this.m_policy;
    }

    /**
     * Creates a DAActionPolicy for this DAAction. Overload this method 
     * in order to impact how the enabled and visible state of an 
     * action should be computed.
     * 
     * @return The action policy or null if no automatic enabled/visible
     * handling is requested.
     */
    protected DAActionPolicy createActionPolicy()
    {
        // getContext() is only set inside initialize; calling this earlier dereferences a null
        // context.
        return getContext().createDefaultActionPolicy();
    }
    
    /**
     * Termination method called once by the framework. Removes the state
     * of the DAAction (either enabled or visible). If any other resources
     * must be destroyed this method must be overridden with care because
     * it has been requested to set the enabled/visible state of the
     * DAAction by means of the implemented action policy. 
     * 
     * At the end of this method the IDAActionContext is set to null.
     */
    public void terminate()
    {
        // check that DAAction is in initialized state
        if (this.m_context == null)
        {
            // This also rejects a second terminate, because the context is cleared at the end of
            // the first one.
            throw new IllegalStateException(
                "Context is null. Did you terminate an uninitialized instance?");
        }

        // free all allocated internal resources and reset states
        if (this.m_policy != null)
        {
            // The listener is removed first, so nothing the policy fires while terminating changes
            // this action.
            this.m_policy.removeActionPolicyListener(
                this.m_policyListener);
            this.m_policy.terminate();
            this.m_policy = null;
        }

        // The context is cleared last, which allows initialize to be called again.
        this.m_context = null;
    }

    /**
     * Get the current visibility state. Returns always the visibility state
     * even if the action is disabled.
     * 
     * @return The current visibility state.
     */
    public boolean isVisible()
    {
        Object value = getValue(ET_VISIBLE_KEY);
        // Any value other than Boolean.FALSE counts as visible, including null. An action whose
        // visibility was never set is therefore visible.
        return !Boolean.FALSE.equals(value);
    }

    /**
     * Sets the visibility state to "visible" or "not visible".
     * 
     * @param visible "true" for visible actions, "false" otherwise
     */
    public void setVisible(boolean visible)
    {
        // putValue fires a property change for this key when the value differs, so menus bound to
        // the action can follow it.
        putValue(ET_VISIBLE_KEY, visible);
    }
}
