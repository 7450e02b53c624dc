/*
 * Creates visibility policies for tree menu components that follow the current selection context.
 * Each policy reads its constraints once from the component. On initialize it registers with the
 * context provider and evaluates the current context. Each later context change recomputes visible
 * and enabled from the device, its user level and condition, the node type, and the open device
 * pages known to the tab view controller.
 */
package de.galrivio.sopas.framework.frontend.treeview.policy;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.ProjectNode;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class TreeMenuPolicyFactory implements IPolicyFactory {

   private final IMutableContextProvider m_contextProvider;
   private final ITabViewController      m_tabViewController;

   private static class TreeMenuPolicy implements IVisibilityPolicy, IMutableContextListener {

      private final ITabViewController      m_tabViewController;
      private final IMutableContextProvider m_context;
      private final IVisibleComponent       m_component;
      private final String                  m_conditionName;
      private final UserLevel               m_minUserLevel;
      private final UserLevel               m_maxUserLevel;
      private final boolean                 m_isPageNodeRelated;
      private final boolean                 m_isOpenNodePageRelated;
      private final boolean                 m_isOpenDevicePagesRelated;
      private final boolean                 m_isProjectRelated;
      private final boolean                 m_isDeviceRelated;

      public TreeMenuPolicy(IMutableContextProvider context, IVisibleComponent component, ITabViewController tabViewController) {
         m_context = context;
         m_component = component;
         m_tabViewController = tabViewController;

         final IVisibilityConstraints l_constr = m_component.getVisibilityConstraints();

         // The five Boolean constraints are unboxed, so each must be present; a missing one throws
         // NullPointerException here.
         m_minUserLevel = (UserLevel)l_constr.getConstraint("minUserLevel");
         m_maxUserLevel = (UserLevel)l_constr.getConstraint("maxUserLevel");
         m_conditionName = (String)l_constr.getConstraint("Condition");
         m_isPageNodeRelated = (Boolean)l_constr.getConstraint("PageNodeRelated");
         m_isOpenNodePageRelated = (Boolean)l_constr.getConstraint("OpenNodePageRelated");
         m_isOpenDevicePagesRelated = (Boolean)l_constr.getConstraint("OpenDevicePagesRelated");
         m_isProjectRelated = (Boolean)l_constr.getConstraint("ProjectRelated");
         m_isDeviceRelated = (Boolean)l_constr.getConstraint("DeviceRelated");
      }

      @Override
      public void initialize() {
         m_context.addContextListener(this);
         // Evaluates once right away, so the component matches the context before the first change
         // arrives.
         this.contextChanged(m_context.getContext());
      }

      @Override
      public void terminate() {
         m_context.removeContextListener(this);
      }

      /**
       * True when no condition is named or there is no device, and false when the device has no
       * condition by that name. Otherwise it is the condition's state.
       */
      private boolean getConditionState(IDeviceObject device) {
         boolean l_state = true;

         if ((m_conditionName != null) && (device != null)) {
            final ICondition l_cond = device.getCondition(m_conditionName);
            if (l_cond != null) {
               l_state = l_cond.getState();
            } else {
               l_state = false;
            }
         }

         return l_state;
      }

      @Override
      public void contextChanged(IContext context) {
         IDeviceObject l_device = null;
         UserLevel l_currentUserLevel = null;
         DevicePageIdent l_pageIdent = null;
			boolean l_isDeviceNode = false;
			boolean l_isProjectNode = false;

         // The device, user level and page ident are only read from device contexts; the
         // project-node test runs only for other contexts.
         if (context instanceof IDeviceContext) {
            l_device = ((IDeviceContext)context).getDevice();
            if (l_device != null) {
               // Stays null without a device, which later makes l_isConditionValid false and hides
               // every item that is not project-related.
               l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();
            }
            if (context instanceof IDevicePageContext) {
               l_pageIdent = ((IDevicePageContext)context).getDevicePageIdent();
            }
				l_isDeviceNode = context instanceof DeviceNode;
			} else {
				l_isProjectNode = context instanceof ProjectNode;
         }
         final boolean l_nodeHasDevicePage = l_pageIdent != null;
         // Both lookups run even with a null page ident or device; their results only matter when
         // the related flag is set.
         final boolean l_nodeHasOpenDevicePage = m_tabViewController.getDevicePageForPageIdent(l_pageIdent) != null;
         final boolean l_deviceHasOpenDevicePages = m_tabViewController.hasOpenPagesForDevice(l_device);

         final boolean l_conditionState = getConditionState(l_device);

			// Tests only the user level range; the named condition feeds l_enabled, not
			// visibility.
			final boolean l_isConditionValid = l_currentUserLevel != null
					&& l_currentUserLevel.isBetween(m_minUserLevel, m_maxUserLevel);
			// Project-related items show only on a project node. Others need a level in range and,
			// if device-related, a DeviceNode context. For example, a device-related item with the
			// level in range on a plain PageNode context is hidden.
			final boolean l_visible = (m_isProjectRelated && l_isProjectNode)
					|| (!m_isProjectRelated && l_isConditionValid && (!m_isDeviceRelated || l_isDeviceNode));
			// Each set flag adds a requirement, and the condition must hold. For example,
			// PageNodeRelated on a node without a device page gives false.
			boolean l_enabled = (!m_isPageNodeRelated || l_nodeHasDevicePage)
                && (!m_isOpenNodePageRelated || l_nodeHasOpenDevicePage)
                && (!m_isOpenDevicePagesRelated || l_deviceHasOpenDevicePages)
					&& (!m_isProjectRelated || l_isProjectNode) && l_conditionState;

         // A button's own action can still disable it, but it never enables a component the rules
         // disabled.
         if (m_component instanceof AbstractButton) {
            final Action l_action = ((AbstractButton)m_component).getAction();
            if (l_action != null) {
               l_enabled &= l_action.isEnabled();
            }
         }

         m_component.setVisible(l_visible);
         m_component.setEnabled(l_enabled);
      }
   }

   /**
    * Constructor for TreeMenuPolicyFactory.
    * 
    * @param contextProvider
    *           the context provider
    * @param tabViewController
    *           the tab view controller
    */
   public TreeMenuPolicyFactory(IMutableContextProvider contextProvider, ITabViewController tabViewController) {
      m_contextProvider = contextProvider;
      m_tabViewController = tabViewController;
   }

   @Override
   public IVisibilityPolicy createPolicy(IVisibleComponent component) {
      // Each component gets its own policy, sharing the factory's context provider and tab view
      // controller.
      return new TreeMenuPolicy(m_contextProvider, component, m_tabViewController);
   }
}
