package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;

/**
 * Adapter implementation for the <code>DAActionPolicy</code>.
 */
public class DAActionPolicyAdapter extends DAActionPolicy {

    // The default policy factory to be used. If null, no policy is attached and the default value is provided.
    private final IPolicyFactory m_defaultPolicyFactory;

    // Visibility constraints to be used.
    private final IVisibilityConstraints m_visibilityConstraints;

    // The current policy, if one was created.
    private PolicyAdapter m_policyAdapter;

    // Current state, no policy means everything is enabled and visible.
    private boolean m_enabled;
    private boolean m_visible;

    // Tracks initialization phase in order to report the enabled/visible state during initialization.
    private boolean m_initializing;

    /**
     * Standard constructor.
     *
     * @param defaultPolicyFactory the policy factory to be used. If null, no policy will be attached to this adapter.
     * @param visibilityConstraints the visibility constraints to be evaluated.
     */
    public DAActionPolicyAdapter(IPolicyFactory defaultPolicyFactory, IVisibilityConstraints visibilityConstraints) {
        m_defaultPolicyFactory = defaultPolicyFactory;
        m_visibilityConstraints = visibilityConstraints;
    }

    @Override
    public void initialize(IDAActionContext context) {
        super.initialize(context);

        // While this flag is set, enabledUpdated and visibleUpdated fire even when the value is
        // unchanged. This lets listeners receive the initial state set during initialize.
        m_initializing = true;

        if (m_defaultPolicyFactory != null) {
            // A repeated initialize without terminate keeps the existing adapter and creates no
            // second policy.
            if (m_policyAdapter == null) {
                m_policyAdapter = new PolicyAdapter();
                m_policyAdapter.initialize(m_defaultPolicyFactory);
            }
        }
        else {
            // No policy attached: everything is enabled and visible.
            m_enabled = true;
            m_visible = true;
        }

        // From here on, events fire only on an actual change of state.
        m_initializing = false;
    }

    @Override
    public void terminate() {
        super.terminate();

        if (m_policyAdapter != null) {
            m_policyAdapter.terminate();
            // Clearing the adapter lets a later initialize create a fresh policy.
            m_policyAdapter = null;
        }
    }

    private synchronized void enabledUpdated(boolean enabled) {
        // An event fires only when the value changes, or on every call during initialization.
        if ((m_enabled != enabled) || m_initializing) {
            m_enabled = enabled;
            fireEnabledChanged(enabled);
        }
    }

    private synchronized void visibleUpdated(boolean visible) {
        if ((m_visible != visible) || m_initializing) {
            m_visible = visible;
            fireVisibleChanged(visible);
        }
    }

    /**
     * Fires both states unconditionally, even if unchanged. Before the first initialize, both are
     * false.
     */
    public synchronized void fireStates() {
        // Report current enabled and visible state to all listeners.

        fireEnabledChanged(m_enabled);
        fireVisibleChanged(m_visible);
    }

    /**
     * Adapter of an instance of <code>IVisibleComponent</code> which forwards the state changes of its visibility
     * policy to the enclosing action policy.
     */
    private class PolicyAdapter implements IVisibleComponent {

        /** The current policy. */
        private IVisibilityPolicy m_policy;

        PolicyAdapter() {}

        @Override
        public IVisibilityConstraints getVisibilityConstraints() {
            return m_visibilityConstraints;
        }

        @Override
        public void initialize(IPolicyFactory policyFactory) {
            // While a policy is held, a second initialize is ignored.
            if (m_policy == null) {
                // The factory may return null. The state is then set directly on the enclosing
                // adapter, bypassing enabledUpdated and visibleUpdated, so no event fires for it.
                m_policy = policyFactory.createPolicy(this);

                if (m_policy != null) {
                    m_policy.initialize();
                }
                else {
                    // No policy attached: we have to set state initially
                    m_enabled = true;
                    m_visible = true;
                }
            }
        }

        @Override
        public void terminate() {
            if (m_policy != null) {
                m_policy.terminate();
                m_policy = null;
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Routes through the enclosing adapter so that the change-only rule and the
            // initialization rule apply.
            enabledUpdated(enabled);
        }

        @Override
        public void setVisible(boolean visible) {
            visibleUpdated(visible);
        }
    }

}
