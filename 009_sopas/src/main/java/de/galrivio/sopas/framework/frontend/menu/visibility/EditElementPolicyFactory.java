/*
 * Builds one visibility policy per menu component, and every policy from a factory shares the
 * popup context passed to that factory. Each policy reads the component's "minUserLevel",
 * "maxUserLevel" and "Condition" constraints once, in its constructor. After initialize registers
 * it as a listener, it recomputes the component on each device context change. Visibility depends
 * on whether the device's current user level lies between the two bounds, and enablement depends
 * on the named device condition. terminate removes the listener that initialize added, so the two
 * calls are meant to be made as a pair.
 */
package de.galrivio.sopas.framework.frontend.menu.visibility;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;

/**
 * Edit element policy factory. Determines if the edit element should be enabled and visible.
 */
public class EditElementPolicyFactory implements IPolicyFactory {
    /**
     * Edit element policy.
     */
    private static class EditElementPolicy implements IVisibilityPolicy, IMutableContextListener {
        // -------------------------------------------------------------------------------------------
        //
        // Member variables. Private and final if possible!
        //
        // -------------------------------------------------------------------------------------------
        /** The context. */
        private final IMutableContextProvider m_context;
        /** The component. */
        private final IVisibleComponent m_component;
        /** Min user level ID. */
        private final UserLevel m_minUserLevel;
        /** Max user level ID. */
        private final UserLevel m_maxUserLevel;
        /** The condition name. */
        private final String m_conditionName;

        // -------------------------------------------------------------------------------------------
        //
        // Constructors / destructor
        //
        // -------------------------------------------------------------------------------------------
        public EditElementPolicy(IMutableContextProvider context, IVisibleComponent component) {
            // All policies created by one factory receive the same provider, so they all react to
            // the same context changes.
            m_context = context;
            m_component = component;
            // extract min and max user level
            IVisibilityConstraints l_constraints = component.getVisibilityConstraints();
            // The bounds are read once and kept in final fields, so later changes to the
            // component's constraints are not seen. The casts assume the constraints hold
            // UserLevel values; any other type fails here, at construction.
            m_minUserLevel = (UserLevel) l_constraints.getConstraint("minUserLevel"); //$NON-NLS-1$
            m_maxUserLevel = (UserLevel) l_constraints.getConstraint("maxUserLevel"); //$NON-NLS-1$

            // A null name means no condition, and getConditionState then reports true, which
            // leaves the element enabled.
            m_conditionName = (String) component.getVisibilityConstraints().getConstraint("Condition"); //$NON-NLS-1$
        }

        // -------------------------------------------------------------------------------------------
        //
        // Interface IVisibilityPolicy | IMutableContextListener
        //
        // -------------------------------------------------------------------------------------------
        @Override
        public void initialize() {
            // No evaluation happens here, so the component keeps its current state until the first
            // context change arrives.
            m_context.addContextListener(this);
        }

        @Override
        public void terminate() {
            // This undoes the registration made in initialize.
            m_context.removeContextListener(this);
        }


        /**
         * Gets the state of a certain device condition.
         *
         * @param device
         *        the device
         *
         * @return the condition state
         */
        private boolean getConditionState(IDeviceObject device) {
            // True is the default when there is no condition name or no device.
            boolean l_state = true;

            if (m_conditionName != null && device != null) {
                // For example, with the name "Condition" set to "X", a device without condition
                // "X" gives false (disabled), and a device whose "X" has state true gives true.
                ICondition l_cond = device.getCondition(m_conditionName);
                if (l_cond != null) {
                    l_state = l_cond.getState();
                } else {
                    // an unknown condition disables the element
                    l_state = false;
                }
            }

            return l_state;
        }

        // -------------------------------------------------------------------------------------------
        //
        // Interface IMutableContextListener
        //
        // -------------------------------------------------------------------------------------------
        @Override
        public void contextChanged(IContext context) {
            // Contexts that are not device contexts are ignored, and the component keeps its
            // previous visibility and enabled state.
            if (context instanceof IDeviceContext) {
                IDeviceContext l_deviceContext = (IDeviceContext) context;
                IDeviceObject l_device = l_deviceContext.getDevice();

                // Without a device the level falls back to RUN. Visibility is then judged for RUN,
                // and the condition check returns true.
                UserLevel l_currentUserLevel = UserLevel.RUN;

                if (l_device != null) {
                    l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();
                }

                boolean l_conditionState = getConditionState(l_device);

                // here get the users min and max user level
                boolean l_visible = l_currentUserLevel.isBetween(m_minUserLevel, m_maxUserLevel);
                // Enablement depends only on the condition and never on the user level, so a
                // component can be visible but disabled.
                boolean l_enabled = l_conditionState;

                // update component
                m_component.setVisible(l_visible);
                // Both flags are set on every device context change, even if they have not
                // changed.
                m_component.setEnabled(l_enabled);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    //
    // Member variables. Private and final if possible!
    //
    // -------------------------------------------------------------------------------------------
    /** The popup context. */
    private final IMutableContextProvider m_popupContext;

    // -------------------------------------------------------------------------------------------
    //
    // Constructors / destructor
    //
    // -------------------------------------------------------------------------------------------
    public EditElementPolicyFactory(IMutableContextProvider popupContext) {
        m_popupContext = popupContext;
    }


    // -------------------------------------------------------------------------------------------
    //
    // Interface IPolicyFactory
    //
    // -------------------------------------------------------------------------------------------
    @Override
    public IVisibilityPolicy createPolicy(IVisibleComponent component) {
        return new EditElementPolicy(m_popupContext, component);
    }

}
