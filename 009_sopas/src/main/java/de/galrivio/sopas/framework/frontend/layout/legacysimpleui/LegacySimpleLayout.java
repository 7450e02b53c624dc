package de.galrivio.sopas.framework.frontend.layout.legacysimpleui;

import de.galrivio.sopas.devices.extender.sudd.ISimpleUiExtender;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.BeanResourcePack;
import de.galrivio.sopas.framework.common.resources.MenuResourcePack;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.resources.TextResourcePack;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ETStatusBar;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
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
import de.galrivio.sopas.framework.frontend.taskhelp.ETTaskHelp;
import de.galrivio.sopas.framework.frontend.taskhelp.ITaskHelp;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.frontend.toolbar.ETToolBar;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.util.CollapsableSplitPane;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * This is the LegacySimpleUI layout.
 *
 */
public class LegacySimpleLayout implements ILayout {

	/** The diagnosis logger. */
	private static final Logger LOG = Logger.getLogger(LegacySimpleLayout.class.getName());

	/** The name of the LegacySimpleUI layout. */
	public static final String NAME = "LEGACYSIMPLEUI";

	/** The action name of the action that displays the context help */
	private static final String ACTION_CONTEXT_HELP = "ACTION_CONTEXT_HELP";

	/** The main application frame. */
	private final JFrame m_frame;

	/** The Menu bar instance. */
	private ETMenuBar m_menuBar;

	/** The Main Toolbar instance. */
	private ETToolBar m_toolBar;

	/** The splitpane, between the left and the right side of the frame. */
	private final CollapsableSplitPane m_splitpane;

	/** The splitpane between context help content and taskhelp. */
	private final CollapsableSplitPane m_helpsplitpane;

	/** The splitpane between tabcontainer content and GroupFoldingBar content. */
	private final CollapsableSplitPane m_outlookbarSplitPane;

	/** An empty panel, only for initialization of the TabbedPaneSplitPane. */
	private final JPanel m_emptyPanel;

	/** The TabViewController. */
	private TabViewController m_tabViewController;

	/** The StatusViewController. */
	private StatusViewController m_statusViewController;

	/** The DevicePageController. */
	private DevicePagesController m_devicePagesController;

	/** The StatusBar. */
	private ETStatusBar m_statusBar;

	/** The group folding bar. */
	private ETGroupFoldingBar m_groupFoldingBar;

	/** The scroll pane that contains the task help content tabbed area. */
	private JScrollPane m_taskHelpScroller;

	/** The task help content tabbed area. */
	private SimpleTabContainer m_taskhelpTabbedPane;

	/** The context help content tabbed area. */
	private SimpleTabContainer m_infoContainer;

	/** This listener will maximize/restore the splitpane depending on the maximized tab.*/
	private TabMaximizeListener m_tabMaximizeListener;

	/** This listener will maximize/restore the splitpane whenever something is added/removed to/from the infoContainer.*/
	private InfoBoxCollapseListener m_infoBoxCollapseListener;

	/** The MenuResourcePack. */
	private MenuResourcePack m_menuResourcePack;

	/** The TextResourcePack. */
	private TextResourcePack m_textResourcePack;

	/** The BeanResourcePack. */
	private BeanResourcePack m_beanResourcePack;

	/** The TaskHelp implementation. */
	private ITaskHelp m_taskHelp;

	/** Flag that indicates whether the taskhelp is automatically hidden whenever there was a device selected without taskhelp. */
	private boolean m_taskHelpAutoHidden = false;

	/** Flag that indicates whether the group info (in the context help) is available or not. */
	private boolean m_groupInfoAvailable = true;

	/**
	 * Standard Constructor.
	 *
	 * @param frame the main application frame
	 * @param mgr   the global AppStateManager instance
	 */
	public LegacySimpleLayout(final JFrame frame, final IAppStateManager mgr) {
		// Split panes and the placeholder panel are created here and kept final, so initialize()
		// only configures them and terminate() can put the placeholder back after a group folding
		// bar was shown.
		m_frame = frame;

		// layout components
		m_menuBar               = new ETMenuBar(mgr, this);
		m_toolBar               = new ETToolBar();

		m_tabViewController     = new TabViewController(false);

		m_helpsplitpane         = new CollapsableSplitPane();
		m_splitpane             = new CollapsableSplitPane();
		m_outlookbarSplitPane   = new CollapsableSplitPane();
		m_emptyPanel            = new JPanel();

		m_devicePagesController = new DevicePagesController();
	}

	/**
	 * Returns the name of this layout.
	 *
	 * @return the layouts name
	 *
	 */
	@Override
	public String getName() {
		return LegacySimpleLayout.NAME;
	}

	/**
	 * Initializes this layout and the required sub components.
	 *
	 * @param context the application context
	 */
	@Override
	public void initialize(final IApplicationContext context) {
		// create the controller first
		m_statusViewController = new StatusViewController(context.getDevice());

		m_infoContainer = new SimpleTabContainer();
		m_infoContainer.initialize();

		m_taskhelpTabbedPane = new SimpleTabContainer();
		m_taskhelpTabbedPane.initialize();

		m_statusBar = new ETStatusBar();

		m_textResourcePack = TextResourcePack.getResourcePackFor(LegacySimpleLayout.class);
		Resources.registerResourcePack(m_textResourcePack, true);

		final URL l_menuResource = LegacySimpleLayout.class.getResource("menu.xml");
		m_menuResourcePack = new MenuResourcePack(l_menuResource);
		Resources.registerResourcePack(this, m_menuResourcePack);

		// The device must be a CoreDeviceWrapper; any other IDeviceObject fails with a
		// ClassCastException here and at the resource handle below.
		final String l_toolSpec = ((CoreDeviceWrapper) context.getDevice()).getProperty("ToolSpec");

		// A device-specific menu pack is added only when the "ToolSpec" property is set; a missing
		// resource is logged at FINE and only the layout's own menu pack stays registered.
		if (l_toolSpec != null) {
			final IZAResourceDriver l_driver = (IZAResourceDriver) ((CoreDeviceWrapper) context.getDevice()).getResourceHandle();

			// try to find a new menu
			try {
				final URL l_toolspecMenuResource = l_driver.getURL(l_toolSpec);
				final MenuResourcePack l_toolspecMenuResourcePack = new MenuResourcePack(l_toolspecMenuResource, context.getDevice(), true);
				Resources.registerResourcePack(context.getDevice(), l_toolspecMenuResourcePack);

				LOG.log(Level.INFO, "Registered MenuResources for " + context.getDevice().getName());
			} catch (MissingResourceException e) {
				LOG.log(Level.FINE, "Specified ToolSpec does not exist.");
			}
		}

		// Registered before automate(), which looks up the context-help action bean through
		// Resources.
		m_beanResourcePack = new LegacySimpleUIBeanResourcePack();
		Resources.registerResourcePack(m_beanResourcePack);

		// initialize layout components
		m_menuBar.initialize(context.getDevice());
		m_toolBar.initialize(l_menuResource, context.getDevice());

		m_devicePagesController.initialize(context, m_tabViewController);

		// The pages controller receives the tab view controller first; only then is the tab view
		// controller initialized with the pages controller.
		m_tabViewController.initialize(null, m_devicePagesController, context.getDevice());
		m_statusBar.initialize(context.getDevice());

		// create the second-level splitpane
		m_helpsplitpane.setName("SuiHelpSplitPane");
		m_helpsplitpane.setMinimumSize(new Dimension(0, 200));
		m_helpsplitpane.setPreferredSize(new Dimension(150, 200));
		// Gives 75% of any height change to the task help. Example: growing by 100 px adds 75 px
		// to the task help and 25 px to the info area.
		m_helpsplitpane.setResizeWeight(0.75);
		m_helpsplitpane.setContinuousLayout(true);
		m_helpsplitpane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// a bit more space around the taskhelp
		m_helpsplitpane.setBorder(BorderFactory.createEmptyBorder(5, 3, 0, 0));
		m_helpsplitpane.setTopComponent(m_taskhelpTabbedPane);
		m_helpsplitpane.setBottomComponent(m_infoContainer);

		// create the outlooksplitpane
		m_outlookbarSplitPane.setName("SuiOutlookBarSplitPane");
		m_outlookbarSplitPane.setContinuousLayout(true);
		m_outlookbarSplitPane.setDividerLocation(0.8d);
		// All extra width goes to the tab area, so the group folding bar keeps its width when the
		// frame is resized.
		m_outlookbarSplitPane.setResizeWeight(1.0);
		m_outlookbarSplitPane.setLeftComponent(m_tabViewController.getTabRootPanel().getAWTComponent());
		// The placeholder gives the pane a right side that can be collapsed until addGFBAndSetTHC
		// supplies a group folding bar.
		m_outlookbarSplitPane.setRightComponent(m_emptyPanel);
		m_outlookbarSplitPane.collapse(m_emptyPanel);
		m_outlookbarSplitPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		// create the and set the top-level splitpane
		m_splitpane.setName("SuiSplitPane");
		m_splitpane.setContinuousLayout(true);
		m_splitpane.setLeftComponent(m_helpsplitpane);
		m_splitpane.setRightComponent(m_outlookbarSplitPane);
		// The help column starts 250 px wide.
		m_splitpane.setDividerLocation(250);

		m_taskhelpTabbedPane.setCanCloseTabs(false);
		m_taskhelpTabbedPane.setBorder(null);

		m_infoContainer.setCanCloseTabs(false);
		m_infoContainer.setMinimumSize(new Dimension(0, 100));
		m_infoContainer.setPreferredSize(new Dimension(100, 100));

		m_infoContainer.setBorder(null);

		// initialize and open the initial pages
		m_devicePagesController.openPages(context.getDevice());
		addGFBAndSetTHC(context.getDevice());

		// create the layout panel
		final JPanel l_panel = new JPanel(new BorderLayout());

		l_panel.add(m_toolBar, BorderLayout.NORTH);
		l_panel.add(m_splitpane, BorderLayout.CENTER);
		l_panel.add(m_statusBar, BorderLayout.SOUTH);

		m_frame.getRootPane().setJMenuBar(m_menuBar);
		m_frame.getContentPane().add(l_panel);

		// additional stuff that is easier implemented by using automated listeners
		automate(context);

		m_statusViewController.initialize();
	}

	/**
	 * Registers the listeners that automate the layout and sets up the hotkeys.
	 *
	 * @param context the application context
	 */
	private void automate(final IContext context) {
		m_infoBoxCollapseListener = new InfoBoxCollapseListener();
		m_infoContainer.addContainerListener(m_infoBoxCollapseListener);

		final ITabViewPanel l_tabRootPanel = m_tabViewController.getTabRootPanel();
		m_tabMaximizeListener = new TabMaximizeListener();
		l_tabRootPanel.addPropertyChangeListener("MaximizedComponent", m_tabMaximizeListener);

		setupHotkeys();
	}

	/**
	 * Setup the hotkeys, with which special functions can be triggered from everywhere in the application.
	 */
	private void setupHotkeys() {
		final JRootPane l_rootPane = m_frame.getRootPane();

		// context help
		final IToolAction l_contextHelpAction = (IToolAction) Resources.getBean("DisplayHelpAction.ContextHelp");
		// WHEN_IN_FOCUSED_WINDOW makes F1 work whichever component inside the frame has focus.
		final InputMap l_inputMap = l_rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		l_inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), ACTION_CONTEXT_HELP);

		final ActionMap l_actionMap = l_rootPane.getActionMap();
		l_actionMap.put(ACTION_CONTEXT_HELP, l_contextHelpAction);
	}


	/**
	 * Terminate this layout and all contained
	 * sub components.
	 */
	@Override
	public void terminate() {
		// Listeners are removed before the info container is terminated and nulled, and the tab
		// root panel is fetched while m_tabViewController is still set.
		m_statusViewController.terminate();

		final ITabViewPanel l_tabRootPanel = m_tabViewController.getTabRootPanel();
		l_tabRootPanel.removePropertyChangeListener("MaximizedComponent", m_tabMaximizeListener);

		m_infoContainer.removeContainerListener(m_infoBoxCollapseListener);

		m_infoContainer.terminate();
		// After terminate(), addInfoComponent, removeInfoComponent, containsInfoComponent and
		// resetLayout fail with a NullPointerException.
		m_infoContainer = null;

		m_menuBar.terminate();
		m_toolBar.terminate();

		m_menuBar = null;
		m_toolBar = null;

		m_devicePagesController.terminate();
		m_devicePagesController = null;

		m_tabViewController.terminate();
		m_tabViewController = null;


		m_statusBar.terminate();
		m_statusBar = null;

		if (m_groupFoldingBar != null) {
			m_outlookbarSplitPane.remove(m_groupFoldingBar.getComponent());
			// Puts back the collapsed placeholder, the same right side that initialize() sets up.
			m_outlookbarSplitPane.setRightComponent(m_emptyPanel);
			m_outlookbarSplitPane.collapse(m_emptyPanel);

			m_groupFoldingBar.terminate();
			m_groupFoldingBar = null;
		}

		if (m_taskHelpScroller != null) {
			m_taskhelpTabbedPane.remove(m_taskHelpScroller);
			m_taskhelpTabbedPane.terminate();
			m_taskHelpScroller = null;
			m_taskHelp = null;
		}

		// The menu pack is unregistered with the same owner key ("this") it was registered with.
		Resources.unregisterResourcePack(this, m_menuResourcePack);
		Resources.unregisterResourcePack(m_textResourcePack);
		Resources.unregisterResourcePack(m_beanResourcePack);

		m_menuResourcePack = null;

		removeHotkeys();
	}

	/**
	 * Remove/undo the hotkeys that were set.
	 */
	private void removeHotkeys() {
		final JRootPane l_rootPane = m_frame.getRootPane();

		final InputMap l_inputMap = l_rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Must use the same keystroke and action name that setupHotkeys() registered.
		l_inputMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

		final ActionMap l_actionMap = l_rootPane.getActionMap();
		l_actionMap.remove(ACTION_CONTEXT_HELP);
	}

	/**
	 * Reset this layout to its initial state.
	 */
	@Override
	public void resetLayout() {
		getTabViewController().getTabRootPanel().setTabLayout(0);
		m_splitpane.restore();
		m_infoContainer.removeAll();
	}

	/**
	 * Returns the associated start-up strategy to this
	 * layout.
	 *
	 * @return the Start-up strategy
	 */
	@Override
	public IStartupStrategy getStartupStrategy() {
		// Always throws; this layout has no start-up strategy.
		throw new UnsupportedOperationException("LegacySimpleLayout");
	}

	/**
	 * Returns the TabViewController for this layout.
	 *
	 * @return the tab view controller.
	 */
	@Override
	public ITabViewController getTabViewController() {
		return m_tabViewController;
	}

	/**
	 * Returns the PageManger for this layout.
	 *
	 * @return the page manager
	 */
	@Override
	public IPageManager getPageManager() {
		return m_devicePagesController;
	}

	/**
	 * Add an UI component to the information area.
	 * Automatically expands the group info fold if neccessary.
	 *
	 * @param p_title      the title
	 * @param p_icon       the icon
	 * @param p_comp       the component
	 * @param p_setVisible true to automatically select this components tab
	 */
	@Override
	public void addInfoComponent(final String p_title, final Icon p_icon, final Component p_comp, final boolean p_setVisible) {
		// Nothing is expanded here; InfoBoxCollapseListener.componentAdded re-shows the info area
		// when the tab is added.
		m_infoContainer.addTab(p_title, p_icon, p_comp);

		if (p_setVisible) {
			m_infoContainer.setSelectedComponent(p_comp);
		}
	}

	/**
	 * Remove an UI component from the information area.
	 * Automatically collapses the group info fold if that was the last component.
	 *
	 * @param p_comp the component that should be removed
	 */
	@Override
	public void removeInfoComponent(final Component p_comp) {
		m_infoContainer.remove(p_comp);
	}

	/**
	 * Check if p_comp contains into the information area of the applicaiton or not.
	 *
	 * @param p_comp the component to check
	 * @return true if p_comp is contained in the applications information system
	 *          of false if not
	 */
	@Override
	public boolean containsInfoComponent(final Component p_comp) {
		// Only direct children of the info container count; a null component throws a
		// NullPointerException.
		if(m_infoContainer == p_comp.getParent()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the ProjectData for this layout.
	 *
	 * @return the ProjectData instance.
	 */
	@Override
	public IProjectData getProjectData() {
		// Always throws; this layout has no project data.
		throw new UnsupportedOperationException("LegacySimpleLayout");
	}

	/**
	 * Sets the task help content.
	 *
	 * @param p_zid  the task help id
	 * @param p_owner the owner of the task help
	 * @throws TaskHelpNotFoundException if the task help could not be found
	 */
	@Override
	public void setTaskHelpContent(final String p_zid, final Object p_owner) throws TaskHelpNotFoundException {
		// The field is replaced before the lookup, so if TaskHelpNotFoundException is thrown the
		// field still holds the new, unset instance and the Swing part is never scheduled.
		m_taskHelp = new ETTaskHelp();
		m_taskHelp.setDeviceTaskHelp(p_zid, p_owner);

		// The runnable reads m_taskHelp when it runs rather than capturing it, so after two quick
		// calls both runs show the newer task help.
		SwingUtil.invokeThreadSafeDontWait(new Runnable() {
			@Override
			public void run() {
				//change visibility of taskhelp back to visible if it was hidden automatically
				if(m_taskHelpAutoHidden) {
					// Undoes the automatic hiding from addGFBAndSetTHC; a user's explicit hide is
					// left alone.
					setTaskHelpVisible(true);
					m_taskHelpAutoHidden = false;
				}
				// The old scroller is removed first, so there is never more than one task help
				// tab.
				if (m_taskHelpScroller != null) {
					m_taskhelpTabbedPane.remove(m_taskHelpScroller);
					m_taskHelpScroller = null;
				}
				m_taskHelp.getComponent().setBackground(Color.WHITE);

				m_taskHelpScroller = new JScrollPane();
				m_taskHelpScroller.setBorder(new EmptyBorder(1, 1, 1, 1));
				m_taskHelpScroller.setViewportView(m_taskHelp.getComponent());

				m_taskhelpTabbedPane.addTab(Resources.getText("SIMPLEUI_MENUITEM_TASKHELP"), m_taskHelpScroller);
			}
		});
	}

	/**
	 * Returns the treeview for this layout.
	 *
	 * @return the treeview
	 */
	@Override
	public ITreeController getTreeController() {
		// this layout has no tree view
		return null;
	}

	/**
	 * Returns the statusbar.
	 *
	 * @return the statusbar
	 */
	@Override
	public ETStatusBar getStatusBar() {
		return m_statusBar;
	}

	/**
	 * Returns the StatusViewController of the current layout
	 *
	 * @return the StatusViewController
	 */
	@Override
	public StatusViewController getStatusViewController() {
		return m_statusViewController;
	}

	/**
	 * Returns the main Layout window.
	 *
	 * @return the main Layout window
	 */
	@Override
	public Container getDeviceWindow() {
		return m_frame;
	}

	/**
	 * Flag that indicates whether the task help is automatically hidden.
	 *
	 * @return the auto hidden falg
	 */
	public boolean isTaskHelpAutoHidden() {
		return m_taskHelpAutoHidden;
	}

	/**
	 * Flag that indicates whether the group info, part of the context help is
	 * available or not.
	 *
	 * @return the group info available flag
	 */
	public boolean isGroupInfoAvailable() {
		return m_groupInfoAvailable;
	}

	/**
	 * This listener will be attached to the maximized property of the TabRootPanel.
	 * If a tab was maximized, the help splitpane will be collapsed; otherwise the splitpane is restored.
	 *
	 */
	private final class TabMaximizeListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("MaximizedComponent")) {
				final Object l_newValue = evt.getNewValue();
				// A null new value means no tab is maximized, so the help column comes back; any
				// maximized tab hides the whole help column.
				if (l_newValue == null) {
					m_splitpane.restore();
				} else {
					m_splitpane.collapse(m_helpsplitpane);
				}
			}
		}
	}

	/**
	 * The InfoBoxCollapseListener is responsible for restoring the
	 * information sub-splitpane whenever a new info tab was added to the info area. Furthermore, this
	 * listener is responsible for collapsing the information sub-splitpane whenever the last tab
	 * in the information area was removed.
	 */
	private class InfoBoxCollapseListener extends ContainerAdapter {
		/**
		 * Collapsed states used here: "left" on the main pane hides the whole help column, "top"
		 * on the help pane hides the task help, and "bottom" hides the info area.
		 */
		@Override
		public void componentAdded(final ContainerEvent e) {
			if (e.getSource() == m_infoContainer) {
				// restore the context splitpane
				if ("left".equals(m_splitpane.getCollapsedState())) {
					// The column was hidden, so it is restored with the task help still collapsed,
					// leaving only the new info tab visible.
					m_splitpane.restore();
					m_helpsplitpane.setCollapsedState("top");
				} else if ("bottom".equals(m_helpsplitpane.getCollapsedState())) {
					// context help content was hidden
					m_helpsplitpane.restore();
				}
			}
		}

		@Override
		public void componentRemoved(final ContainerEvent e) {
			if (e.getSource() == m_infoContainer) {
				// all context help tabs were removed!
				if (m_infoContainer.getTabCount() == 0) {
					// collapse the context splitpane
					if (m_helpsplitpane.isCollapsed()) {
						// With the task help already hidden, the last info tab going away leaves
						// nothing to show, so the whole column is hidden.
						if ("top".equals(m_helpsplitpane.getCollapsedState())) {
							m_splitpane.collapse(m_helpsplitpane);
						}
					} else {
						m_helpsplitpane.setCollapsedState("bottom");
					}
				}
			}
		}

	}

	/**
	 * Add the GFB and set the task help content.
	 *
	 * @param p_device the device
	 */
	private void addGFBAndSetTHC(final IDeviceObject p_device) {
		// Without a "SimpleUi" extender nothing changes: no task help, no group folding bar, and
		// m_groupInfoAvailable stays true.
		final ISimpleUiExtender l_extender = (ISimpleUiExtender) p_device.getExtender("SimpleUi");
		if (l_extender != null) {
			LOG.log(Level.FINE, "SimpleUI extender found");

			final String l_taskHelpID = l_extender.getTaskHelpID();
			if (l_taskHelpID != null) {
				try {
					setTaskHelpContent(l_taskHelpID, p_device);
				} catch (final TaskHelpNotFoundException e) {
					LOG.log(Level.WARNING, "The TaskHelp with ID={0} was not found.", l_taskHelpID);
					LOG.log(Level.FINE, e.getMessage());
				}
			} else if ((l_taskHelpID == null) && (m_taskHelp == null)) {
				//hide the taskhelp
				setTaskHelpVisible(false);
				// Marked so that a later setTaskHelpContent shows the task help again.
				m_taskHelpAutoHidden = true;
			}

			m_groupFoldingBar = l_extender.createGroupFoldingBar();
			if (m_groupFoldingBar != null) {
				LOG.log(Level.FINE, "Add DevicePage {0}", m_groupFoldingBar.getName());

				m_groupFoldingBar.initialize();

				final JPanel l_panel = new JPanel(new BorderLayout());
				l_panel.putClientProperty("Synthetica.style", "WorkspaceGradientPanel");
				// updateUI re-installs the look-and-feel delegate so the style client property set
				// just before takes effect.
				l_panel.updateUI();
				l_panel.add(m_groupFoldingBar.getComponent(), BorderLayout.CENTER);

				m_outlookbarSplitPane.setRightComponent(l_panel);
				// Replaces the collapsed placeholder with the bar and makes it visible.
				m_outlookbarSplitPane.restore();
			}

			// resetting the tab history
			m_tabViewController.getTabHistoryManager().clear();

			m_groupInfoAvailable = l_extender.isContextHelpVisible();
		}
	}

	/*
	 * TASK HELP HIDE/SHOW
	 */

	/**
	 * Set the visibility of the TaskHelp to on/off.
	 *
	 * @param p_visible if visible or not
	 */
	public void setTaskHelpVisible(final boolean p_visible) {
		if (p_visible) {
			if ("left".equals(m_splitpane.getCollapsedState())) {
				// Mirrors InfoBoxCollapseListener for the top half: restoring a hidden column
				// shows only the task help, with the info area collapsed.
				m_splitpane.restore();
				m_helpsplitpane.setCollapsedState("bottom");
			} else if ("top".equals(m_helpsplitpane.getCollapsedState())){
				m_helpsplitpane.restore();
			}
		} else {
			if (m_helpsplitpane.isCollapsed()) {
				if ("bottom".equals(m_helpsplitpane.getCollapsedState())) {
					// The info area is already hidden, so hiding the task help too hides the whole
					// column.
					m_splitpane.collapse(m_helpsplitpane);
				}
			} else {
				m_helpsplitpane.setCollapsedState("top");
			}
		}
	}

	/**
	 * Check if the TaskHelp is visible or not.
	 *
	 * @return <code>true</code>, if the task help is visible, <code>false</code> otherwise
	 */
	public boolean isTaskHelpVisible() {
		// Any collapse of the main pane counts as hidden, even if the task help half itself is not
		// collapsed.
		if (!m_splitpane.isCollapsed() && !"top".equals(m_helpsplitpane.getCollapsedState())) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * GROUP FOLDING BAR HIDE/SHOW
	 */
	/**
	 * @return whether the groupFoldingBar is visible
	 */
	public boolean isGroupFoldingBarVisible() {
		// True also when the pane is not collapsed at all.
		return !"right".equals(m_outlookbarSplitPane.getCollapsedState());
	}

	/**
	 * @param p_groupFoldingBar the visibility of the groupFoldingBar to set
	 */
	public void setGroupFoldingBarVisible(final boolean p_groupFoldingBar) {
		if (p_groupFoldingBar) {
			m_outlookbarSplitPane.restore();
		} else {
			m_outlookbarSplitPane.setCollapsedState("right");
		}
	}

}
