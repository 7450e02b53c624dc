/*
 * Builds visibility policies for the two tab-closing popup entries of a SimpleTabContainer,
 * choosing one from the integer "policy" constraint on each menu component. Each policy listens
 * for children added to or removed from the container, and both also listen for the CAN_CLOSE_TABS
 * property. Every such event reruns policyUpdate, which sets the entry's visible and enabled state
 * from the container's current state. initialize registers the listeners and applies the state at
 * once, and terminate unregisters them.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.simpletabcontainer;

import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibleComponent;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IVisibilityPolicy;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Creates the visibility policies of the popup menu entries of a SimpleTabContainer
 */



class PopupMenuPolicyFactory implements IPolicyFactory
  {

  /**
   * policy constants
   */
  public final static int MENU_POLICY_NONE = 0;
  /**
   * These values are the ones SimpleTabContainer.addMenuItems stores as each item's "policy"
   * constraint, so createPolicy's switch must stay in step with them.
   */
  public final static int MENU_POLICY_CLOSE_TAB = 1;
  public final static int MENU_POLICY_CLOSE_OTHER_TABS = 2;

  private final  SimpleTabContainer m_simpleTabContainer;

  /**
   * Keeps the listener for child additions and removals shared by both close policies, while
   * subclasses decide in policyUpdate what the current state means for the entry.
   */
  abstract class AbstractTabContentsChangedPolicy implements IVisibilityPolicy
    {
    final IVisibleComponent m_component;
    private ContainerListenerAdapter m_containerListenerAdapter;

    private final class ContainerListenerAdapter extends ContainerAdapter
      {
      public void componentAdded(ContainerEvent e)
        {
        policyUpdate();

        }

      public void componentRemoved(ContainerEvent e)
        {
        policyUpdate();
        }
      }

    protected AbstractTabContentsChangedPolicy(IVisibleComponent component)
      {
      m_component = component;
      }

    public void initialize()
      {
      // The null check stops a repeated initialize from registering a second listener, which would
      // run policyUpdate twice per event.
      if (m_containerListenerAdapter == null)
        {
        m_containerListenerAdapter = new ContainerListenerAdapter();
        m_simpleTabContainer.addContainerListener(m_containerListenerAdapter);
        }
      // Applies the state right away so the entry is correct before any container event arrives.
      policyUpdate();
      }

    public void terminate()
      {
      if (m_containerListenerAdapter != null)
        {
        m_simpleTabContainer
            .removeContainerListener(m_containerListenerAdapter);
        // Clearing the field lets a later initialize register a fresh listener.
        m_containerListenerAdapter = null;
        }
      }

    protected abstract void policyUpdate();
    }

  class ClosePagePolicy extends AbstractTabContentsChangedPolicy
    {
    private CanCloseTabsPropertyAdapter m_canCloseTabsPropertyAdapter;

    private class CanCloseTabsPropertyAdapter implements PropertyChangeListener
      {
      public void propertyChange(PropertyChangeEvent evt)
        {
        if (SimpleTabContainer.CAN_CLOSE_TABS.equals(evt.getPropertyName()))
          policyUpdate();
        }
      }

    ClosePagePolicy(IVisibleComponent component)
      {
      super(component);
      }

    public void initialize()
      {
      if (m_canCloseTabsPropertyAdapter == null)
        {
        m_canCloseTabsPropertyAdapter = new CanCloseTabsPropertyAdapter();
        m_simpleTabContainer.addPropertyChangeListener(SimpleTabContainer.CAN_CLOSE_TABS,
            m_canCloseTabsPropertyAdapter);
        }
      // The property listener is added first, then super.initialize adds the container listener
      // and runs the first policyUpdate.
      super.initialize();
      }

    public void terminate()
      {
      if (m_canCloseTabsPropertyAdapter != null)
        {
        m_simpleTabContainer.removePropertyChangeListener(SimpleTabContainer.CAN_CLOSE_TABS,
            m_canCloseTabsPropertyAdapter);
        m_canCloseTabsPropertyAdapter = null;
        }
      super.terminate();
      }

    protected void policyUpdate()
      {
      boolean l_canClose = m_simpleTabContainer.getCanCloseTabs();
      boolean l_hasTabs = m_simpleTabContainer.getTabCount() > 0;

      // If closing is allowed but there are zero tabs, the entry is shown but disabled. If closing
      // is not allowed, it is both hidden and disabled.
      m_component.setVisible(l_canClose);
      m_component.setEnabled(l_canClose && l_hasTabs);
      }
    }
  /**
   * Inherits the CAN_CLOSE_TABS listener and its initialize and terminate from ClosePagePolicy,
   * and replaces only the state rule.
   */
  class CloseOtherPagesPolicy extends ClosePagePolicy
    {
    CloseOtherPagesPolicy(IVisibleComponent component)
      {
      super(component);
      }
    protected void policyUpdate()
      {
      boolean l_canClose = m_simpleTabContainer.getCanCloseTabs();
      // Counts container children rather than tabs. For example, two children with one of them
      // selected enables the entry, while a single child leaves it disabled.
      boolean l_hasOtherTabs = m_simpleTabContainer.getComponentCount() > 1;
      boolean l_isTabSelected = m_simpleTabContainer.getSelectedComponent() != null;

      m_component.setVisible(l_canClose);
      m_component.setEnabled(l_canClose && l_hasOtherTabs && l_isTabSelected);
      }
    }

  /**
   * Konstruktor
   */
  PopupMenuPolicyFactory(SimpleTabContainer simpleTabContainer)
    {
    m_simpleTabContainer = simpleTabContainer;
    }



  public IVisibilityPolicy createPolicy(IVisibleComponent component)
    {
    IVisibilityConstraints l_visibilityConstraints = component.getVisibilityConstraints();
    // Requires the constraint to be present as an Integer, which is how
    // SimpleTabContainer.createItem builds it.
    Integer l_policy = (Integer)l_visibilityConstraints.getConstraint("policy");
    switch(l_policy.intValue())
      {
      case MENU_POLICY_CLOSE_TAB:
        return new ClosePagePolicy(component);
      case MENU_POLICY_CLOSE_OTHER_TABS:
        return new CloseOtherPagesPolicy(component);
      }
    // MENU_POLICY_NONE and any unknown value give null, so no policy is attached to that
    // component.
    return null;
    }


}
