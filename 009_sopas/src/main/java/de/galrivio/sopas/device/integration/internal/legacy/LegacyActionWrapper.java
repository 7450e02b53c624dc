/*
 * Wraps a Swing Action for the legacy menu integration and keeps its own enabled and visible flags
 * in place of the inherited ones. During initialize, a policy from the common context's default
 * policy factory drives those flags through an inner component, which fires property changes on
 * the wrapper when a flag flips. getValue, isEnabled and isVisible all read these flags. If the
 * wrapped action is a BasicAction and the context holds a device argument, that argument becomes
 * the parent of the action's arguments. actionPerformed may replace the event source with an
 * enclosing ETEditElement, and terminate releases the policy that initialize created.
 */
package de.galrivio.sopas.device.integration.internal.legacy;

import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalActionWrapper;
import de.galrivio.sopas.framework.frontend.actions.BasicAction;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.devicepage.ETEditElement;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Action wrapper for legacy actions.  It keeps its own enabled and visible
 * state, which is driven by the default visibility policy through an internal
 * IVisibleComponent, and passes the device argument of the context on to
 * wrapped BasicActions.  Action events without a usable context are redirected
 * to the enclosing ETEditElement of the menu context, if there is one.
 * All other functionality is the same as the default wrapper.
 */
public class LegacyActionWrapper extends InternalActionWrapper
{
    /**
     * Null until initialize finds a policy factory, and null again after terminate.
     */
    private DummyVisibleComponent   m_visibleComponent;
    /**
     * Starts true, so without a policy factory the action stays enabled and visible.
     */
    private boolean                 m_enabled = true;
    private boolean                 m_visible = true;
    /**
     * Kept so the inner component can answer getVisibilityConstraints.
     */
    private InternalContext         m_context;

    /**
     * Inner rather than static, so its setters write the outer flags and fire the events from the
     * wrapper itself.
     */
    class DummyVisibleComponent implements IVisibleComponent
    {
        private IVisibilityPolicy m_policy;

        /**
         * {@inheritDoc}
         */
        @Override
        public IVisibilityConstraints getVisibilityConstraints()
        {
            return m_context.getVisibilityConstraints();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void initialize( IPolicyFactory policyFactory )
        {
            // Reads the outer field, which initialize assigns before calling this, so the policy
            // receives this same component.
            m_policy = policyFactory.createPolicy(m_visibleComponent);
            // A factory may return no policy; the flags then keep their current values.
            if (m_policy != null)
            {
                m_policy.initialize();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void terminate()
        {
            if (m_policy != null)
            {
                m_policy.terminate();
                // Cleared so a second terminate does nothing.
                m_policy = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setEnabled( boolean enabled )
        {
            if (m_enabled != enabled)
            {
                m_enabled = enabled;
                // Only a real change gets here, so the old value is the negation; for example,
                // true to false fires old true and new false.
                firePropertyChange( "enabled", !enabled, enabled );
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setVisible( boolean visible )
        {
            if (m_visible != visible)
            {
                m_visible = visible;
                // Fired under the same key that getValue answers from m_visible.
                firePropertyChange( "ETVisibleKey", !visible, visible );
            }
        }
    }
    
    /**
     * Create an LegacyActionWrapper.
     * 
     * @param   action
     *          The Action to be wrapped.
     */
    public LegacyActionWrapper( Action action )
    {
        super(action);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize( InternalContext context )
    {
        super.initialize( context );

        // Stored before the visible component is built, because its getVisibilityConstraints reads
        // this field.
        m_context = context;

        IPolicyFactory l_policyFactory = context.getCommonContext().getDefaultPolicyFactory();
        if (l_policyFactory != null)
        {
            // The field must be assigned before initialize, since createPolicy is handed
            // m_visibleComponent.
            m_visibleComponent = new DummyVisibleComponent();
            m_visibleComponent.initialize( l_policyFactory );
        }
        // Only the device entry is forwarded, in a fresh NamedValues set as parent of the action's
        // own arguments.
        if (getAction() instanceof BasicAction && context.getArguments().get("KEY_DEVICE") != null)
        {
            BasicAction l_action = (BasicAction) getAction();
            NamedValues l_parentArgs = new NamedValues();
            l_parentArgs.setValue("KEY_DEVICE", context.getArguments().get("KEY_DEVICE"));
            l_action.getArguments().setParent(l_parentArgs);            
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate()
    {
        if (m_visibleComponent != null)
        {
            m_visibleComponent.terminate();
            m_visibleComponent = null;
        }

        super.terminate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue( String key )
    {
        // Both keys are answered from the local flags, so the wrapped action's own enabled value
        // is never returned here.
        if (key.equals( "ETVisibleKey" ))
        {
            return m_visible;
        }
        else if (key.equals( "enabled" ))
        {
            return m_enabled;
        }
        else
        {
            return super.getValue( key );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putValue( String key, Object newValue )
    {
        // Only delegates; writing "enabled" here does not change m_enabled.
        super.putValue( key, newValue );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVisible()
    {
        return m_visible;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled()
    {
        return m_enabled;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        ActionEvent l_ae = e;
        // A null event, or a source without a context, counts as having no usable context.
        boolean l_isContextProvider = l_ae != null && l_ae.getSource() instanceof IContextProvider;
        if (!l_isContextProvider || ((IContextProvider)l_ae.getSource()).getContext() == null)
        {
            // If no ETEditElement is found, the original event goes on unchanged.
            Object l_altSource = findEESource();
            if (l_altSource != null)
            {
                // ID, command, time and modifiers are copied, so only the source differs.
                l_ae = new ActionEvent( l_altSource, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers() );
            }
        } 
        super.actionPerformed( l_ae );
    }

    /**
     * Returns null when the menu context is not a DAControl or when no ancestor of its component
     * is an ETEditElement.
     */
    private Object findEESource()
    {
        Object l_menuContext = getMenuContext();
        if (l_menuContext instanceof DAControl)
        {
            Container l_controlContainer = ((DAControl)l_menuContext).getComponent();
            Container l_eeCandidate = l_controlContainer;
            // The control's own component is tested first, then each parent in turn until the
            // chain ends.
            while (l_eeCandidate != null && !(l_eeCandidate instanceof ETEditElement))
            {
                l_eeCandidate = l_eeCandidate.getParent();
            }
            return l_eeCandidate;
        }
        return null;
    }
}
