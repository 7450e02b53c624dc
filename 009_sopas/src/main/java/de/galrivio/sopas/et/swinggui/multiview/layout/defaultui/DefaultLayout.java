package de.galrivio.sopas.et.swinggui.multiview.layout.defaultui;

import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.layout.ILayout;
import de.galrivio.sopas.et.swinggui.multiview.layout.IProjectData;
import de.galrivio.sopas.et.swinggui.multiview.layout.defaultui.automation.DefaultTitleBarAdapter;
import de.galrivio.sopas.et.swinggui.multiview.layout.defaultui.automation.TreeTabCoordinator;
import de.galrivio.sopas.et.swinggui.multiview.menu.menubar.ETMenuBar;
import de.galrivio.sopas.et.swinggui.multiview.services.common.IAppStateListener;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.et.swinggui.multiview.tabbedviewarea.TabViewController;
import de.galrivio.sopas.et.swinggui.multiview.toolbar.ETToolBar;
import de.galrivio.sopas.et.swinggui.multiview.treeview.TreeController;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.MenuResourcePack;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ETStatusBar;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.layout.IStartupStrategy;
import de.galrivio.sopas.framework.frontend.statusview.StatusViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.simpletabcontainer.SimpleTabContainer;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.util.CollapsableSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Frame layout: menu bar, toolbar at the top, and a split pane with the tree over the info tabs on
 * the left and the tabbed view on the right.
 */
public class DefaultLayout implements ILayout
{
	public final static String NAME = "DEFAULTUI";

	private static final String ACTION_CONTEXT_HELP = "ACTION_CONTEXT_HELP";
	private static final String ACTION_CLOSE_TAB = "ACTION_CLOSE_TAB";
	private static final String ACTION_CLOSE_ALL_TABS = "ACTION_CLOSE_ALL_TABS";
	private static final String ACTION_CLOSE_ALL_OPEN_TABS = "ACTION_CLOSE_ALL_OPEN_TABS";

	/** The menu bar that reflects the current state of the application */
	private final ETMenuBar m_menuBar;

	/** The tool bar that reflects the current state of the application */
	private final ETToolBar m_toolBar;

	/** The tree controller that controls the tree view */
	private final TreeController m_treeController;

	/** The controller that controls the tabbedpane */
	private final TabViewController m_tabViewController;

	/** Keeps the tabbedpane-Index in sync with the tree selection */
	private final TreeTabCoordinator m_treeTabCoordinator;

	/** First Splitpane : Tree<->Info */
	final CollapsableSplitPane m_treesplitpane;

	/** Second Splitpane : Tree+Info<->TabPanes */
	final CollapsableSplitPane m_splitpane;

	/** Quasi-Bean for the Project properties relevant to the UI */
	private final DefaultProjectData m_projectData;

	/** Adapter between the project data and the title bar */
	private final DefaultTitleBarAdapter m_titleBarAdapter;

	/** The tabbedpane to display the various help info in */
	SimpleTabContainer m_infoContainer;

	private IAppStateManager m_appStateManager;
	private TabMaximizeListener m_tabMaximizeListener;
	private InfoBoxCollapseListener m_infoBoxCollapseListener;
	private AppStateListener m_appStateListener;

	private MenuResourcePack m_menuResourcePack;

	private JFrame m_frame;
    private IContext m_context;

    static final class AppStateListener implements IAppStateListener
	{

		public void deviceChanged(IDeviceObject currentDeviceObject, IAppStateInfo info) {
		}

		public void projectChanged(IProject currentProject, IAppStateInfo info) {
		}

		public void userLevelChanged(UserLevel currentUserLevel, IAppStateInfo info) {
		}
		
	}

	final class TabMaximizeListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt) {

			if (evt.getPropertyName().equals("MaximizedComponent"))
			{
				Object l_newValue = evt.getNewValue();
				if (l_newValue == null)
				{ 
					m_splitpane.restore();		
				}
				else
					m_splitpane.collapse(m_treesplitpane);
			}
		}
	}
	
	class InfoBoxCollapseListener extends ContainerAdapter
	{
		public void componentAdded(ContainerEvent e)
		{
			if (e.getSource() == m_infoContainer)
				m_treesplitpane.restore();
		}

		public void componentRemoved(ContainerEvent e)
		{
			if (e.getSource() == m_infoContainer && m_infoContainer.getTabCount()==0)
				m_treesplitpane.collapse(m_infoContainer);
		}
	}
	
	public DefaultLayout(IContext context)
	{
		m_context = context;
		// The root window must be a JFrame, or this cast throws ClassCastException.
		m_frame = (JFrame) context.getRootWindow();
		
		// Only the parts are created here; they are wired and placed in initialize.
		m_menuBar = new ETMenuBar();
		m_toolBar = new ETToolBar();
		m_treeController = new TreeController();
		m_tabViewController = new TabViewController();
		m_treeTabCoordinator = new TreeTabCoordinator();

		m_treesplitpane = new CollapsableSplitPane();
		m_splitpane = new CollapsableSplitPane();
		m_projectData = new DefaultProjectData();
		m_titleBarAdapter = new DefaultTitleBarAdapter(m_projectData);
	}
	
	/**
	 * The order matters. Project data comes first, and the menu pack is registered before the tool
	 * and menu bars are set up. The tab view controller is initialized before the tree controller,
	 * which receives it, and the coordinator comes after both.
	 */
	public void initialize(IAppStateManager asm, IETCore core) 
	{
		// Initialize some member variables
		m_projectData.initialize(core);
		
		m_infoContainer = new SimpleTabContainer();

		m_appStateManager = asm;

	    // Install the resources menu into the menu roots
	    // Create MenuResourcePack and menu definitions and register it so resources can be accessed
	    URL menuResource = DefaultLayout.class.getResource("menu.xml");
		// menu.xml is resolved relative to this class's package.
		m_menuResourcePack = new MenuResourcePack(menuResource);
		// It stays registered until terminate unregisters it.
		Resources.registerResourcePack(m_menuResourcePack);	
		// the page controls look their popup menus up with this layout as owner
		Resources.registerResourcePack(this, m_menuResourcePack);

		// Setup the toolbar from the same menu definitions
		m_toolBar.initialize(menuResource, m_appStateManager);

		m_menuBar.initialize(m_frame, m_appStateManager);

        // Initialize the container of the tabbed view area.
        m_tabViewController.initialize(core, m_treeController, m_treeController, m_appStateManager);
        
        // Initialize the tree controller.
        m_treeController.initialize(m_context, core, m_tabViewController, this);
        
        //The TreeTabCoordinator reacts on application state changes and synchronizes the current selected TabIdx
        //with the DeviceTreeModel
		m_treeTabCoordinator.initialize(m_appStateManager, m_treeController, m_tabViewController);

        
		m_treesplitpane.setName("TreeSplitPane");
		// A zero minimum width lets the left side collapse completely, while the tree side always
		// keeps at least 200 pixels of height.
		m_treesplitpane.setMinimumSize(new Dimension(0,200));
		// Extra height goes three quarters to the tree and one quarter to the info tabs; growing
		// by 100 pixels gives 75 and 25.
		m_treesplitpane.setResizeWeight(0.75);
		m_treesplitpane.setContinuousLayout(true);
		m_treesplitpane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		m_treesplitpane.setBorder(null);
		m_treesplitpane.setBottomComponent(m_infoContainer);

		m_splitpane.setName("SplitPane");
		m_splitpane.setContinuousLayout(true);
		m_splitpane.setLeftComponent((Component)m_treesplitpane);
		m_splitpane.setRightComponent((Component)m_tabViewController.getTabRootPanel().getAWTComponent());
		// The proportion is taken from the pane's current width; 0.3 of 1000 pixels puts the
		// divider at 300.
		m_splitpane.setDividerLocation(0.3);
		m_splitpane.setBorder(BorderFactory.createEmptyBorder(4,0,0,0));
		
		// setup the panel holding the project tree
		final JPanel l_projTreePanel = new JPanel();
		// This client property is read by the look and feel to choose the panel style.
		l_projTreePanel.putClientProperty("Synthetica.style","WorkspaceGradientPanel");

		l_projTreePanel.setLayout(new BorderLayout());
		l_projTreePanel.add(m_treeController.getTreeComponent(), BorderLayout.CENTER);
		l_projTreePanel.setBorder(BorderFactory.createEmptyBorder(5, 3, 3, 3));
		m_treesplitpane.setTopComponent(l_projTreePanel);
		
		
		// Info tabs can be closed by the user.
		m_infoContainer.setCanCloseTabs(true);
		// A zero minimum width and 100 pixels of height bound how far the tree divider can squeeze
		// the info tabs.
		m_infoContainer.setMinimumSize(new Dimension(0,100));
		m_infoContainer.setPreferredSize(new Dimension(300,100));
		m_infoContainer.setBorder(null);


		// Setup using BorderLayout
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(m_toolBar.getComponent(), BorderLayout.NORTH);
		panel.add(m_splitpane, BorderLayout.CENTER);
		
		// The menu bar and the content are installed on the frame taken from the context, so
		// initialize is meant to run once per frame.
		m_frame.getRootPane().setJMenuBar(m_menuBar);
		m_frame.getContentPane().add(panel);
		
		automate();
	}

	void automate()
	{
	}

	void setupHotkeys()
	{
	}
	
	/**
	 * This undoes initialize; the menu pack registered there is unregistered here, and its field
	 * is cleared.
	 */
	public void terminate() 
	{
		m_titleBarAdapter.terminate();	
		m_menuBar.terminate();
		m_treeController.terminate();
		m_toolBar.terminate();
		
		Resources.unregisterResourcePack(m_menuResourcePack);
		Resources.unregisterResourcePack(this, m_menuResourcePack);
		m_menuResourcePack = null;

		removeHotkeys();
		m_projectData.terminate();
	
	}

	private void removeHotkeys()
	{
	}
	
	public ITabViewController getTabViewController() 
	{
		return m_tabViewController;
		
	}

	public ITreeController getTreeController() 
	{
		return m_treeController;
	} 	
	
    /**
     * Resets the layout. 
     */
    public void resetLayout()
    {		
    	//reset the view to Tabs (in case it is not reset)
    	getTabViewController().getTabRootPanel().setTabLayout(0);
    	// Restore all splitters and remove any info components from view
    	m_splitpane.restore();
    	// All info tabs are dropped, so the info area is empty after a reset.
    	m_infoContainer.removeAll();
    }

	public void removeInfoComponent(Component component)
	{
    	m_infoContainer.remove(component);
    }

	/**
	 * component must not be null, because its parent is read. Only a direct child of the info
	 * container counts.
	 */
	public boolean containsInfoComponent(Component component)
	{
		if(m_infoContainer == component.getParent()) return true;
		return false;
    }

	public IToolAction getCloseProjectAction() 
	{
		// The action is looked up by key on every call; a bean that is not an IToolAction throws
		// ClassCastException.
		return (IToolAction)Resources.getBean("CloseProjectAction.java");
	}

	public void setGroupFoldingBar(Object gfb) 
	{
		// Callers always get UnsupportedOperationException.
		throw new UnsupportedOperationException();
		
	}

	/**
	 * @return the current position of the split pane dividing the info and
	 * the status tree, as a double in [0,1]
	 */
	public double getTreeSplitPos()
	{
		// The value is a proportion, so it can be stored and later given to setTreeSplitPos
		// regardless of the window size.
		return m_treesplitpane.getProportionalDividerLocation();
	}

	/**
	 * @return the current position of the split pane dividing the tree and
	 * the tabbed view, as a double in [0,1]
	 */
	public double getMainSplitPos()
	{
		return m_splitpane.getProportionalDividerLocation();
		
	}

	/**
	 * pos is a proportion in [0,1], matching what getTreeSplitPos returns.
	 */
	public void setTreeSplitPos(double pos)
	{
		m_treesplitpane.setDividerLocation(pos);		
	}

	/**
	 * pos is a proportion in [0,1], matching what getMainSplitPos returns.
	 */
	public void setMainSplitPos(double pos)
	{
		m_splitpane.setDividerLocation(pos);
	}

	/* Cannot enforce a device limit with this layout. (non-Javadoc)
	 * @see de.galrivio.sopas.et.swinggui.multiview.layout.ILayout#getMaxDevicesInProject()
	 */
	public int getMaxDevicesInProject()
	{
		// By the ILayout contract, 0 means no device limit.
		return 0;
	}

	/**
	 * Provide access to pieces of the project data used by the layout.
	 * @return the project data.
	 */
	public IProjectData getProjectData()
	{
		return m_projectData;
	}


	public void setTaskHelpContent(String contentid, Object autoHide) throws TaskHelpNotFoundException
	{
		// not implemented
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getName()
	 */
	public String getName()
	{
		return NAME;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getPageManager()
	 */
	public IPageManager getPageManager()
	{
		// The tree controller is also the page manager.
		return m_treeController;
	}

	/**
	 * @return the tabbed pane that displays the help info.
	 */
	public SimpleTabContainer getHelpContainer()
	{
		return m_infoContainer;
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.ILayout#initialize(de.galrivio.sopas.framework.frontend.context.IApplicationContext)
     */
    public void initialize(IApplicationContext context)
    {
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getStartupStrategy()
     */
    public IStartupStrategy getStartupStrategy()
    {
        // Always null; callers must handle a missing startup strategy.
        return null;
    }

	/**
	 * Add a component as a tab to the info container.
	 */
	public void addInfoComponent(String title, Icon icon, Component component, boolean select)
	{
		// With select false, the selection is left to the tab container.
		m_infoContainer.addTab(title, icon, component);
		if (select)
		    m_infoContainer.setSelectedComponent(component);
	}

	/**
	 * not implemented
	 */
	public ETStatusBar getStatusBar()
	{
		// Always null; callers must handle a missing status bar.
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getStatusViewController()
	 */
	public StatusViewController getStatusViewController()
	{
	    // Always null; callers must handle a missing status view controller.
	    return null;
	}

	/**
	 * @see de.galrivio.sopas.framework.frontend.layout.ILayout#getDeviceWindow()
	 */
	public Container getDeviceWindow()
	{
		// The frame from the context doubles as the device window.
		return m_frame;
	}
}
