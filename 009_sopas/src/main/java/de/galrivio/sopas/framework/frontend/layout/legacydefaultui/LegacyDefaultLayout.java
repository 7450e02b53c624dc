package de.galrivio.sopas.framework.frontend.layout.legacydefaultui;

import de.galrivio.sopas.framework.common.resources.MenuResourcePack;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ETProjectPane;
import de.galrivio.sopas.framework.frontend.ETStatusBar;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.layout.IProjectData;
import de.galrivio.sopas.framework.frontend.layout.IStartupStrategy;
import de.galrivio.sopas.framework.frontend.menu.menubar.ETMenuBar;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.statusview.StatusViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.TabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.simpletabcontainer.SimpleTabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.frontend.toolbar.ETToolBar;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.util.CollapsableSplitPane;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Legacy layout consisting of a project tree with an info container below it,
 * a tabbed view area, a menu bar, a tool bar and a status bar.
 * Additionally a ToolSpec will be loaded if present for the device corresponding
 * to this layout.
 */
public class LegacyDefaultLayout implements ILayout
{
	/** logging. */
	private static final Logger LOG = Logger.getLogger(LegacyDefaultLayout.class.getName());
	/** the layouts name. */
	private static final String NAME = "DEFAULTLEGACYUI";
	
	/** the frame. */
	private final JFrame m_frame;

	/**
	 * The main controller for all operations concerning the tabbedviews on the right.
	 * @see TabViewController
	 */
	private final TabViewController m_tabViewController;
	
	/**
	 * Instance of the class coordinating the state of the tabbed views and of the navigation tree.
	 */
	@SuppressWarnings("unused")
	private final TreeTabCoordinator m_treeTabCoordinator;
	
	/** the tree splitpane. */
	private CollapsableSplitPane m_treesplitpane;
	/** the splitpane. */
	private CollapsableSplitPane m_splitpane;

	/** the status view controller. */
	private StatusViewController m_statusViewController;

	/** the tree view on the left. */
	private ETProjectPane m_projectPane;

	/** the info container at the left bottom. */
	private SimpleTabContainer m_infoContainer;
	/** the status bar. */
	private ETStatusBar m_statusBar;
	/** the tool bar. */
	private ETToolBar m_toolBar;
	/** the menubar. */
	private ETMenuBar m_menuBar;

	/** the menu resources. */
	private MenuResourcePack m_menuResourcePack;
	/** listens to maximized tabs. */
	@SuppressWarnings("unused")
	private TabMaximizeListener m_tabMaximizeListener;
	/** listens to collapsing and expanding sidebars. */
	@SuppressWarnings("unused")
	private InfoBoxCollapseListener m_infoBoxCollapseListener;
	
	/**
	 * The default constructor for LegacyDefaultLayout instances.
	 *
	 * @param frame the frame
	 * @param mgr the manager
	 */
	public LegacyDefaultLayout(final JFrame frame, final IAppStateManager mgr)
	{
		// Only parts that need no device are built here; parts tied to the context are created in
		// initialize, so getStatusBar and getStatusViewController return null until then.
		m_frame = frame;
		m_menuBar = new ETMenuBar(mgr, this);
        m_tabViewController = new TabViewController();
        m_treeTabCoordinator = new TreeTabCoordinator();
        
        m_projectPane = new ETProjectPane();
        m_toolBar = new ETToolBar();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getName()
	 */
	@Override
	public String getName()
	{
		return NAME;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#initialize(de.galrivio.sopas.framework.frontend.context.IApplicationContext)
	 */
	@Override
	public void initialize(final IApplicationContext context)
	{
		m_infoContainer = new SimpleTabContainer();
		// Created on every initialize, so resetLayout, addInfoComponent, removeInfoComponent and
		// terminate all expect initialize to have run first.
		m_statusViewController = new StatusViewController(context.getDevice());

		// menu resources for device/app
		URL l_menuResource = LegacyDefaultLayout.class.getResource("menu.xml");
		// menu.xml is looked up next to this class, and the same URL later feeds the tool bar, so
		// both read one resource.
		m_menuResourcePack = new MenuResourcePack(l_menuResource);
		// Keyed by this layout; terminate unregisters with the same key and pack.
		Resources.registerResourcePack(this, m_menuResourcePack);
		
		// menu resources for toolspec
		String l_toolSpec = ((CoreDeviceWrapper)(context.getDevice())).getProperty("ToolSpec");
		if (l_toolSpec != null)
		{
			// The resource handle is cast to IZAResourceDriver; any other handle type throws
			// ClassCastException.
			IZAResourceDriver l_driver = (IZAResourceDriver) ((CoreDeviceWrapper)(context.getDevice())).getResourceHandle();
			try
			{
				URL l_toolspecMenuResource = l_driver.getURL(l_toolSpec);
				MenuResourcePack l_toolspecMenuResourcePack = new MenuResourcePack(l_toolspecMenuResource, context.getDevice(), true);
				// This pack is keyed by the device, unlike the base pack, which is keyed by this
				// layout.
				Resources.registerResourcePack(context.getDevice(), l_toolspecMenuResourcePack);
				LOG.log(Level.INFO, "Registered MenuResources for " + context.getDevice().getName());
			}
			catch (MissingResourceException e)
			{
				// A missing ToolSpec resource is only logged, and the layout continues with the
				// base menus alone.
				LOG.log(Level.FINE, "Specified ToolSpec does not exist.");
			}
		}

		m_menuBar.initialize(context.getDevice());
		
        // Initialize Tab Management
        m_tabViewController.initialize
                (m_projectPane.getTreeController(), m_projectPane.getTreeController(), context.getDevice());
		
        /// Managers for TabViewPanels
        m_projectPane.getTreeController().initialize(context, m_tabViewController, context.getDevice(), this);
        
        // Initialize coordinator for coherent tree / tab display
        m_treeTabCoordinator.initialize(m_projectPane.getTreeController(), m_tabViewController);

        ////////////////////
        // LAYOUT
        ////////////////////

        // JSplitPane 1
        m_treesplitpane = new CollapsableSplitPane();
        m_treesplitpane.setName("TreeSplitPane");
        // Zero width lets the outer split pane shrink the left column freely, while its height is
        // held at no less than 200 pixels.
        m_treesplitpane.setMinimumSize(new Dimension(0, 200));
        // With 0.75, 100 extra pixels of height give 75 to the project tree and 25 to the info
        // container.
        m_treesplitpane.setResizeWeight(0.75); // Top component gets most of the extra space.
        m_treesplitpane.setContinuousLayout(true);
        m_treesplitpane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        m_treesplitpane.setBorder(null);

        // The collapse listener and the maximize listener refer to these components by identity,
        // so the tree must stay on top and the info container at the bottom.
        m_treesplitpane.setTopComponent(m_projectPane);
        m_treesplitpane.setBottomComponent(m_infoContainer);

        // JSplitPane2
        m_splitpane = new CollapsableSplitPane();
        m_splitpane.setName("SplitPane");
        m_splitpane.setContinuousLayout(true);

        // TabMaximizeListener collapses m_treesplitpane, so it must stay the left component of
        // this pane.
        m_splitpane.setLeftComponent(m_treesplitpane);
        // tab area on the right
        m_splitpane.setRightComponent(m_tabViewController.getTabRootPanel().getAWTComponent());

        // Adds a 4 pixel gap only at the top, between the tool bar and the split panes.
        m_splitpane.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

        // Final Initialization of 'm_infoContainer'
        m_infoContainer.setCanCloseTabs(true);
        // Info container minimum height is 100, preferred size 300 by 100.
        m_infoContainer.setMinimumSize(new Dimension(0, 100));
        m_infoContainer.setPreferredSize(new Dimension(300, 100));

        // create menu bar for the legacy application
        m_frame.getRootPane().setJMenuBar(m_menuBar);

        // create tool bar for the legacy application
        m_toolBar.initialize(l_menuResource, context.getDevice());

        // Created here, not in the constructor, so the status bar exists only after initialize.
        m_statusBar = new ETStatusBar();
        m_statusBar.initialize(context.getDevice());
        m_statusViewController.initialize();

        // add the toolbar, the statusbar and the split pane to the app frame
        JPanel l_panel = new JPanel(new BorderLayout());
        l_panel.add(m_toolBar, BorderLayout.NORTH);
        l_panel.add(m_statusBar, BorderLayout.SOUTH);
        l_panel.add(m_splitpane, BorderLayout.CENTER);
        // Tool bar at the top, status bar at the bottom, and the split pane takes the remaining
        // space.
        m_frame.getContentPane().add(l_panel);

        ////////////////////
        // INITIALIZING LAYOUT
        ////////////////////

        // Tab maximize listening
        ITabViewPanel l_tabRootPanel = m_tabViewController.getTabRootPanel();
        // Listeners are added last, because their handlers dereference m_splitpane,
        // m_treesplitpane and m_infoContainer, which must exist by then. The fields keep the
        // listener instances referenced.
        m_tabMaximizeListener = new TabMaximizeListener();
        l_tabRootPanel.addPropertyChangeListener
        		("MaximizedComponent", m_tabMaximizeListener);

        // InfoBox collapse listening
        m_infoBoxCollapseListener = new InfoBoxCollapseListener();
        // Adding a tab reopens the info area, and removing the last tab collapses it.
        m_infoContainer.addContainerListener(m_infoBoxCollapseListener);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#terminate()
	 */
	@Override
	public void terminate()
	{
		m_tabViewController.removeAllViewElements();

		m_treesplitpane = null;
		m_splitpane = null;

		// Only the info container is null-checked. The controller and the bars after it are
		// dereferenced directly, so terminate expects a completed initialize and must not run
		// twice.
		if (m_infoContainer != null)
		{
			m_infoContainer.terminate();
			m_infoContainer = null;
		}
		
		m_statusViewController.terminate();
		m_statusViewController = null;

		// clean statusbar
		m_statusBar.terminate();
		m_statusBar = null;

		// clean menubar
		m_menuBar.terminate();
		m_menuBar = null;

		// clean toolbar
		m_toolBar.terminate();
		m_toolBar = null;

		// Same key and pack as registered in initialize.
		Resources.unregisterResourcePack(this, m_menuResourcePack);
		
		m_projectPane.getTreeController().terminate();
		m_tabViewController.terminate();
		m_treeTabCoordinator.terminate();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#resetLayout()
	 */
	@Override
	public void resetLayout()
	{
	   // Reset the tab layout
        getTabViewController().getTabRootPanel().setTabLayout(0);

        // Restore the splitpane if changed from maximized window to normal window
        m_splitpane.restore();        

        //remove all infopages
        m_infoContainer.removeAll();

	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getStartupStrategy()
	 */
	@Override
	public IStartupStrategy getStartupStrategy()
	{
		// This layout provides no startup strategy, and every call throws.
		throw new UnsupportedOperationException("LegacyDefaultLayout");
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getTabViewController()
	 */
	@Override
	public ITabViewController getTabViewController()
	{
		return m_tabViewController;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getPageManager()
	 */
	@Override
	public IPageManager getPageManager()
	{
		return m_projectPane.getTreeController();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#addInfoComponent
	 * 						(java.lang.String, javax.swing.Icon, java.awt.Component, boolean)
	 */
	@Override
	public void addInfoComponent
					(final String title, final Icon icon, final Component component, final boolean select)
	{
		m_infoContainer.addTab(title, icon, component);

		if (select)
		{
			m_infoContainer.setSelectedComponent(component);
		}
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#removeInfoComponent(java.awt.Component)
	 */
	@Override
	public void removeInfoComponent(final Component component)
	{
		m_infoContainer.remove(component);
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#containsInfoComponent(java.awt.Component)
	 */
	@Override
	public boolean containsInfoComponent(final Component component)
	{
		// Membership means direct parent identity: a component nested deeper inside a tab counts
		// as absent, and a null component throws NullPointerException.
		if (m_infoContainer == component.getParent())
		{
			return true;
		}

		return false;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getProjectData()
	 */
	@Override
	public IProjectData getProjectData()
	{
		// This layout holds no project data, and every call throws.
		throw new UnsupportedOperationException("LegacyDefaultLayout");
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#setTaskHelpContent(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setTaskHelpContent(final String helpId, final Object owner) throws TaskHelpNotFoundException
	{
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getTreeController()
	 */
	@Override
	public ITreeController getTreeController()
	{
		return m_projectPane.getTreeController();
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getStatusBar()
	 */
	@Override
	public ETStatusBar getStatusBar()
	{
		return m_statusBar;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getStatusViewController()
	 */
	@Override
	public StatusViewController getStatusViewController()
	{
		return m_statusViewController;
	}

	/*
	 * (non-JavaDoc)
	 * 
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getDeviceWindow()
	 */
	@Override
	public Container getDeviceWindow()
	{
		// The device window is the frame itself.
		return m_frame;
	}


    /** Propertychangelistener handling maximizing of single TabViews. */
    private final class TabMaximizeListener implements PropertyChangeListener
    {
        /*
         * (non-JavaDoc)
         * @see java.beans.PropertyChangeListener
         * 			#propertyChange(java.beans.PropertyChangeEvent)
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals("MaximizedComponent"))
            {
                Object l_newValue = evt.getNewValue();
                // A null value means no tab is maximized any more, so the split pane is restored.
                // Otherwise the tree side is collapsed and the tab area fills the frame.
                if (l_newValue == null)
                {
                    // restore main split pane
                    m_splitpane.restore();
                }
                else
                {
                    // maximize right side of main split pane
                    m_splitpane.collapse(m_treesplitpane);
                }
            }
        }
    }

    /** ContainerListener handling expanding and collapsing of sidebars containing InfoViews. */
    private class InfoBoxCollapseListener extends ContainerAdapter
    {
        /*
         * (non-JavaDoc)
         * @see java.awt.event.ContainerAdapter#componentAdded(java.awt.event.ContainerEvent)
         */
        @Override
        public void componentAdded(final ContainerEvent e)
        {
            // Only additions to the info container itself reopen the tree split pane.
            if (e.getSource() == m_infoContainer)
            {
                m_treesplitpane.restore();
            }
        }

        /*
         * (non-JavaDoc)
         * @see java.awt.event.ContainerAdapter#componentRemoved(java.awt.event.ContainerEvent)
         */
        @Override
        public void componentRemoved(final ContainerEvent e)
        {
            // Collapses only when the last tab is gone; removing one of several leaves the area
            // open.
            if (e.getSource() == m_infoContainer && m_infoContainer.getTabCount() == 0)
            {
                m_treesplitpane.collapse(m_infoContainer);
            }
        }
    }

}
