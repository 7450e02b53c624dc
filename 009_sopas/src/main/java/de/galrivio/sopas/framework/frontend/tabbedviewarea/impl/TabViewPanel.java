/*
 * Arranges TabContainer panes in a split layout and ties each one to this panel. The superclass
 * fills the layout's views through createNewComponent, and the inner listener initializes each
 * container that is added and terminates each one that is removed. After construction, initialize
 * stores the controller and starts the focus, actions, current-view and collapse helpers, each
 * given this panel; terminate stops all containers, then the helpers in reverse order. The
 * ITabViewPanel methods map onto the superclass's component, current and maximized state by
 * casting to TabContainer, while the current view is kept here as a separate property.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayout;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation.TabLayoutCollapseHelper;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation.TabViewPanelActionsController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation.TabViewPanelCurrentViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation.TabViewPanelFocusHelper;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.ITabContainerVisitor;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * split layout panel arranging tab containers.
 */
public class TabViewPanel extends SplitLayoutPanel implements ITabViewPanel
{
	// logger
	private static final Logger		LOG			= Logger.getLogger(TabViewPanel.class.getName());

	/**
	 * Set by initialize and cleared by terminate, so getTabViewController returns null outside
	 * that span.
	 */
	private ITabViewController		m_controller;
	private TabViewPanelActionsController m_actionsController;
	private TabViewPanelFocusHelper	m_focusHelper;

	// currently active view
	private Component				m_currentView;

	// controller used to update the current view
	private TabViewPanelCurrentViewController m_currentViewController;

	// default value indicating if the sub-tabbed panes offer a close-button on the tabs
	private final boolean			m_canCloseTabsDefault;

	// helper used to collapse layouts
	private TabLayoutCollapseHelper m_collapseHelper;

	/**
	 * listener initializing added tab containers and terminating removed ones.
	 */
	private class TabContainerInitializer extends SplitLayoutPaneListenerAdapter
	{

		/**
		 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter#componentAdded(java.awt.Component)
		 */
		@Override
		public void componentAdded(Component component)
		{
			// The listener receives every component the superclass adds, so only TabContainer
			// instances are initialized with this panel.
			if (component instanceof TabContainer)
			{
				((TabContainer) component).initialize(TabViewPanel.this);
			}
		}

		/**
		 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter#componentRemoved(java.awt.Component)
		 */
		@Override
		public void componentRemoved(Component component)
		{
			// Fires from remove(Component) and for containers dropped by a layout change, which
			// disposeUnusedComponent then empties.
			if (component instanceof TabContainer)
			{
				((TabContainer) component).terminate();
			}
		}
	}

	/**
	 * default constructor.
	 */
	public TabViewPanel()
	{
		// Tabs offer close buttons unless the boolean constructor is called with false.
		this(true);
	}

	/**
	 * constructor
	 * 
	 * @param canCloseTabsDefault
	 *            indicator if the sub-tab-panels should display close-buttons on their tabs.s
	 */
	public TabViewPanel(boolean canCloseTabsDefault)
	{
		// Names the underlying Swing component so that code looking it up through
		// Component.getName can find this panel.
		getAWTComponent().setName("TabViewPanel");
		m_canCloseTabsDefault = canCloseTabsDefault;
		// Registered only after the superclass constructor has applied the default layout, so only
		// components added from here on are initialized through this listener; containers already
		// present are initialized directly.
		final TabContainerInitializer l_initializer = new TabContainerInitializer();
		addSplitLayoutPaneListener(l_initializer);
		// getComponents returns a fresh array, so the loop is unaffected if a container's
		// initialization changes the component list.
		for (Component component : getComponents())
		{
			l_initializer.componentAdded(component);
		}
	}

	public void initialize(ITabViewController p_controller)
	{
		m_controller = p_controller;
		// Helpers are created and started in this order, and terminate stops them in the reverse
		// order.
		m_focusHelper = new TabViewPanelFocusHelper(this);
		m_focusHelper.initialize();
		
		m_actionsController = new TabViewPanelActionsController();
		m_actionsController.initialize(this);

		m_currentViewController = new TabViewPanelCurrentViewController();
		m_currentViewController.initialize(this);
		
		m_collapseHelper = new TabLayoutCollapseHelper();
		m_collapseHelper.initialize(this);
	}

	public void terminate()
	{
		// Containers are terminated but stay in the component list; the null checks below let
		// terminate run before initialize, or more than once, without failing.
		for (Component component : getComponents())
		{
			if (component instanceof TabContainer)
			{
				((TabContainer) component).terminate();
			}
		}

		if (m_collapseHelper != null)
		{
			m_collapseHelper.terminate();
			m_collapseHelper = null;
		}

		if (m_currentViewController != null)
		{
			m_currentViewController.terminate();
			m_currentViewController = null;
		}

		if ( m_actionsController != null )
		{
			m_actionsController.terminate();
			m_actionsController = null;
		}
		
		if ( m_focusHelper != null )
		{
			m_focusHelper.terminate();
			m_focusHelper = null;
		}
		
		m_controller = null;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPanel#createNewComponent()
	 */
	@Override
	protected Component createNewComponent()
	{
		TabContainer l_tabContainer = new TabContainer();
		// Each new container takes the close-button default that was passed to the constructor.
		l_tabContainer.setCanCloseTabs(m_canCloseTabsDefault);
		return l_tabContainer;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPanel#disposeUnusedComponent(Component)
	 */
	@Override
	protected void disposeUnusedComponent(Component p_component)
	{
		// The cast assumes the component is a TabContainer, as createNewComponent produces.
		TabContainer l_tabContainer = (TabContainer) p_component;
		l_tabContainer.removeAll();
	}

	/**
	 * @return the controller (null if not initialized or already terminated)
	 */
	public ITabViewController getTabViewController()
	{
		return m_controller;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getTabLayout()
	 */
	public int getTabLayout()
	{
		// Returns the ID of the layout object currently applied by setLayout.
		return getLayout().getID();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#setMaximizedTabContainer(TabContainer)
	 */
	public void setMaximizedTabContainer(TabContainer p_idx)
	{
		// Passing null clears the maximized state; a container not held by this panel raises
		// IllegalArgumentException.
		setMaximizedComponent(p_idx);
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#isMaximizedTabContainer(TabContainer)
	 */
	public boolean isMaximizedTabContainer(TabContainer p_idx)
	{
		// Compares by reference, so a null argument yields true exactly when nothing is maximized.
		if (getMaximizedComponent() == p_idx)
		{
			return true;
		}
		return false;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#setTabLayout(int)
	 */
	public void setTabLayout(int p_layoutID)
	{
		// setLayout first clears any maximized container; only if the layout object differs does
		// it rebuild the containers and make index 0 current, and a null result falls back to the
		// default layout.
		setLayout(SplitLayout.createLayout(p_layoutID));
	}

	public void visitTabContainers(ITabContainerVisitor p_visitor)
	{
		Component[] l_components = getComponents();

		// visit while everybody approves
		int l_action = 0;
		for (int i = 0; i < l_components.length && l_action == 0; i++)
		{
			if (l_components[i] instanceof TabContainer)
			{
				TabContainer l_tabContainer = (TabContainer) l_components[i];
				try
				{
					l_action = p_visitor.visit(this, l_tabContainer);
				}
				catch (Exception e)
				{
					// A failing visitor is logged and l_action keeps its previous value of 0, so
					// the walk continues with the next container.
					LOG.log(Level.SEVERE, "Error visiting TabContainer " + l_tabContainer, e);
				}
			}
		}
	}

	/**
	 * sets the currently active view and fires a property change for {@link #CURRENT_VIEW}.
	 * 
	 * @param view
	 */
	public void setCurrentView(Component view)
	{
		// Unlike setCurrentTabContainer, the view is not checked against this panel's containers;
		// nothing is fired when the same reference is set again.
		if (m_currentView != view)
		{
			Component l_oldValue = m_currentView;
			m_currentView = view;

			// Uses the inherited property support, so listeners registered through
			// addPropertyChangeListener under CURRENT_VIEW receive this event.
			m_propertyChange.firePropertyChange(CURRENT_VIEW, l_oldValue, m_currentView);
		}
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getCurrentView()
	 */
	public Component getCurrentView()
	{
		return m_currentView;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getCurrentTabContainer()
	 */
	public TabContainer getCurrentTabContainer()
	{
		// Returns null while no component is current; the cast fails if the current component is
		// not a TabContainer.
		return (TabContainer) getCurrentComponent();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getCurrentTabContainerIndex()
	 */
	public int getCurrentTabContainerIndex()
	{
		// Yields -1 when no container is current.
		return getCurrentComponentIndex();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getMaximizedTabContainer()
	 */
	public TabContainer getMaximizedTabContainer()
	{
		return (TabContainer) getMaximizedComponent();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getTabContainer(int)
	 */
	public TabContainer getTabContainer(int p_idx)
	{
		// An index outside the component list throws IndexOutOfBoundsException from List.get.
		return (TabContainer) getComponent(p_idx);
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#getTabContainerCount()
	 */
	public int getTabContainerCount()
	{
		return getComponentCount();
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#setCurrentTabContainer(Component)
	 */
	public void setCurrentTabContainer(Component p_tabContainer)
	{
		// Throws IllegalArgumentException for a container not held by this panel, while null
		// clears the current container.
		setCurrentComponent(p_tabContainer);
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel#setCurrentTabContainerIndex(int)
	 */
	public void setCurrentTabContainerIndex(int p_tabContainerIndex)
	{
		// Resolves the index through getComponent, then applies the same ownership check as
		// setCurrentTabContainer.
		setCurrentComponentIndex(p_tabContainerIndex);
	}


}
