/*
 * Manages the project tree of devices and their device pages. It builds a Swing tree inside a
 * scroll pane and rebuilds it when the "ProjectTreeMode" user preference changes. It also opens,
 * selects and describes device pages found among the tree's nodes. initialize must run before the
 * other methods, because it stores the context, core, tab view controller and layout that tree
 * creation and page opening use, and it builds the first tree; terminate removes the preference
 * registration and drops those references. Page lookups walk the tree model with visitor objects
 * through TreeModelTraverser. Opened pages are added to tabs of the tab view controller, and
 * changes of the current node context are published as property change events.
 */
package de.galrivio.sopas.et.swinggui.multiview.treeview;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageFactory;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeUtils;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.layout.AbstractPageManager;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.treeview.IDeviceTreeBuilder;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.treeview.context.ITreeConstraints;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractDeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.AbstractTreeNode;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;
import de.galrivio.sopas.framework.frontend.treeview.visitor.FindPageContextVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.FindPageNodeVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.GetCompareXMLVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.GetPrintXMLVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.OpenAllPagesVisitor;
import de.galrivio.sopas.framework.frontend.treeview.visitor.TreeModelTraverser;
import de.galrivio.sopas.framework.frontend.treeview.xml.DefaultDeviceTreeBuilder;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeController extends AbstractPageManager implements ITreeController
{
    private static final Logger LOG = Logger.getLogger(TreeController.class.getName());
    /**
     * The only tree mode value this code uses; updateTree compares m_treeMode against it.
     */
    private static final int    SIMPLE_TREE        = 0;

    private IContext            m_context;
    private IETCore            m_core;
    private ITabViewController   m_tvc;

    /**
     * Mode of the tree that is currently built, so updateTree rebuilds only when no tree exists or
     * the mode differs.
     */
    private int                 m_treeMode         = SIMPLE_TREE;
    /**
     * The scroll pane is final and is what getTreeComponent returns, so callers keep one component
     * while the tree inside it is replaced.
     */
    private final JScrollPane     m_treeScrollPane   = new JScrollPane();
    /**
     * Null before initialize and after terminate; most public methods dereference it without a
     * check, so they need an initialized controller.
     */
    private AbstractProjectTree    m_tree;

    /**
     * Carries the "CurrentDeviceContext" events fired by setCurrentNodeContext.
     */
    private final PropertyChangeSupport m_propertyChange;
    private PreferencesListenerAdapter m_preferencesListenerAdapter;
    private LabelChangedListener m_labelListener;

    private IContext m_currentNodeContext;

    private ILayout m_layout;

    /**
     * Forwards every preference change event to updateTree without looking at the key or value; it
     * is registered only for "ProjectTreeMode".
     */
    private static class PreferencesListenerAdapter implements PreferenceChangeListener
    {
        private final TreeController m_controller;

        public PreferencesListenerAdapter(TreeController controller)
        {
            m_controller = controller;
        }

        public void preferenceChange(PreferenceChangeEvent evt)
        {
            m_controller.updateTree();
        }
    }

    /**
     * On any value change it schedules, on the Swing thread and without waiting, a nodeChanged for
     * the root node only, so the tree repaints the root label.
     */
    private class LabelChangedListener implements ChangeListener<Object> {

        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            // update root node only
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {

                @Override
                public void run() {
                    // A null root also fails the instanceof test, so only a DeviceNode root is
                    // refreshed.
                    if (m_tree != null && m_tree.getModel() != null
                	    && m_tree.getModel().getRoot() != null
                	    && m_tree.getModel().getRoot() instanceof DeviceNode) {
                	DeviceNode l_node = (DeviceNode) m_tree.getModel().getRoot();
                	// The tree's model is cast to a TreeModelFilter, and nodeChanged is sent to
                	// the DefaultTreeModel it wraps.
                	DefaultTreeModel l_model = (DefaultTreeModel ) ((TreeModelFilter)m_tree.getModel()).getModel();
                	l_model.nodeChanged(l_node);
                    }
                }
            });

        }
    }

    public TreeController()
    {
	// With the Windows theme, a non-opaque viewport and pane with no border let the parent
	// background show through.
	if (DialogSupport.isWindowsThemeActive()) {
	    m_treeScrollPane.getViewport().setOpaque(false);
	    m_treeScrollPane.setOpaque(false);
	    m_treeScrollPane.setBorder(null);
	}
	// The adapter is created once so terminate removes the same instance that initialize
	// registered.
	m_preferencesListenerAdapter = new PreferencesListenerAdapter(this);
	m_propertyChange = new PropertyChangeSupport(this);

    }

    public void initialize(IContext context,
                   IETCore core,
                   ITabViewController tabViewController, ILayout layout)
    {
	this.m_context = context;
	this.m_core = core;
	this.m_tvc = tabViewController;
	m_layout = layout;
	// Registered before the first build, so later changes of the tree mode setting reach
	// updateTree.
	ETPrefs.addUserPreferenceChangeListener("ProjectTreeMode", m_preferencesListenerAdapter);

	updateTree();
    }

    public void terminate()
    {
	// After this, methods that use m_tree or m_tvc cannot be used until initialize runs again.
	ETPrefs.removeUserPreferenceChangeListener("ProjectTreeMode", m_preferencesListenerAdapter);
	if (m_tree != null)
	{
	    m_tree.terminate();
	    m_tree = null;
	}
	m_context = null;
	m_core = null;
	m_tvc = null;
    }

    public Component getTreeComponent()
    {
	return m_treeScrollPane;
    }

    public JTree getTree()
    {
	return m_tree;
    }

    public void updateTree()
    {
	// The mode is fixed at SIMPLE_TREE; the user setting read next appears only in the log
	// message.
	int l_treeMode = SIMPLE_TREE;
	String l_userSetting = ETPrefs.getUserSetting("ProjectTreeMode");

	// The first call, from initialize, builds the tree; a later call with an existing tree and an
	// equal mode leaves the tree as it is.
	if (m_tree == null || m_treeMode != l_treeMode)
	{
	    // Focus is read before the old tree is removed, so the new tree can take it back on the
	    // next steps.
	    boolean l_hadFocus = m_tree == null ? false : m_tree.hasFocus();
	    // cleanup existing tree
	    if (m_tree != null)
	    {
		m_treeScrollPane.remove(m_tree);
		// The old tree is terminated before it is dropped, so its own cleanup runs before the
		// replacement is built.
		m_tree.terminate();
		m_tree = null;
	    }

	    IDeviceTreeBuilder l_deviceTreeBuilder = new DefaultDeviceTreeBuilder();

	    // create a new tree
	    switch(l_treeMode)
	    {

	    // The switch has only a default branch, so every rebuild creates a SimpleTree.
	    default:
		m_tree = new SimpleTree(m_context, l_deviceTreeBuilder);
		// The new tree receives this controller, the core and the layout before it is placed in
		// the viewport.
		m_tree.initialize(this, m_core, m_layout);
		m_treeScrollPane.setViewportView(m_tree);
		m_treeScrollPane.doLayout();
		// Recording the mode makes the next call with the same mode skip the rebuild.
		m_treeMode = l_treeMode;

		if (l_hadFocus)
		{
		    m_tree.requestFocusInWindow();
		}

		// done
		LOG.log(Level.INFO,
			"Switched Tree Layout to {0}",
			new Object[]{l_userSetting});
	    }
	}
    }

    /**
     * Visits every node of the current model and returns what the visitor found, or null when no
     * node matches; selectPageOrDevice and gotoPage treat null as "page not in tree".
     */
    public IDevicePageContext getPageContext(final DevicePageIdent pageIdent)
    {
	// find page in tree
	FindPageContextVisitor l_visitor = new FindPageContextVisitor(pageIdent);
	TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
	return l_visitor.getSearchResult();
    }

    /**
     * Returns null when the context has no page ident or the factory returns no page (that case is
     * logged). Otherwise the page arguments form a chain: page values, then a device-level set
     * holding "KEY_DEVICE", then the frontend's global arguments from getArguments(null).
     */
    public IDevicePage createAndInitDevicePage(IDevicePageContext context) {

        IDevicePage l_devicePage = null;
        DevicePageIdent l_pageIdent = context.getDevicePageIdent();
        if (l_pageIdent != null) {
            l_devicePage = DevicePageFactory.createDevicePage(l_pageIdent);
            if (l_devicePage != null) {
                // userlevel min/max
                UserLevel l_minUserLevel = UserLevel.MIN;
                UserLevel l_maxUserLevel = UserLevel.MAX;
                String l_conditionName = null;
                ITreeConstraints l_constraints = context.getConstraints();
                if (l_constraints != null) {
                    l_minUserLevel = l_constraints.getMinUserLevel();
                    l_maxUserLevel = l_constraints.getMaxUserLevel();
                    l_conditionName = l_constraints.getConditionName();
                }
                // setup page arguments
                INamedValues l_parentArgs = new NamedValues();
                l_parentArgs.setParent(FrontendResources.getArguments(null));
                l_parentArgs.setValue("KEY_DEVICE",
                                      l_pageIdent.getDevice());
                INamedValues l_args = new NamedValues();
                // NAME: page caption
                String l_caption = getDevicePageCaption(l_pageIdent.
                    getDevice(), Resources.
                                 getText(l_pageIdent.getDevice(),
                                         context.getCaptionKey(),
                                         context.getCaptionKey()), context.getLabelVariable());
                l_args.setValue("KEY_NAME", l_caption);
                // userlevel min/max
                l_args.setValue("KEY_MIN_USERLEVEL", l_minUserLevel);
                l_args.setValue("KEY_MAX_USERLEVEL", l_maxUserLevel);
                // Conditional Page
                l_args.setValue("Condition", l_conditionName);
                // labelVariable
                if (context.getLabelVariable() != null
                    && !context.getLabelVariable().trim().isEmpty()) {
                    l_args.setValue("LabelVariableName", context.getLabelVariable());
                }
                l_args.setParent(l_parentArgs);
                // initialize page
                l_devicePage.setArguments(l_args);
                l_devicePage.initialize();
                // show page
                if (l_devicePage instanceof IShowable) {
                    ( (IShowable) l_devicePage).componentShown();
                }
            }
            else {
                LOG.log(Level.SEVERE, "Error creating DevicePage {0}.", l_pageIdent.getPageName());
            }
        }
        return l_devicePage;
    }

    public IDevicePage openNewDevicePage(IDevicePageContext context)
    {
	return openDevicePage(context, false, -1);
    }

    public IDevicePage openNewDevicePageIn(IDevicePageContext context, int tabContainerIndex)
    {
	return openDevicePage(context, false, tabContainerIndex);
    }

    public IDevicePage openDevicePage(IDevicePageContext context)
    {
	return openDevicePageIn(context, -1);
    }

    public IDevicePage openDevicePageIn(IDevicePageContext context, int tabContainerIndex)
    {
	return openDevicePage(context, true, tabContainerIndex);
    }

    /**
     * Common path of the four public open methods. Variants without an index pass -1. The tree
     * node is always selected first. With reUseExistingPages true, a page already held by the tab
     * controller for this ident is returned and no tab is added; otherwise a new page is created
     * and added.
     */
    private IDevicePage openDevicePage(IDevicePageContext context,
                       boolean reUseExistingPages, int tabContainerIndex)
    {
	IDevicePage l_devicePage = null;
	DevicePageIdent l_pageIdent = context.getDevicePageIdent();
	if (l_pageIdent != null)
	{
	    //First of all select the node
	    selectPageOrDevice(l_pageIdent);
	    
	    // page matching context is available
	    l_devicePage = m_tvc.getDevicePageForPageIdent(l_pageIdent);
	    // Example: openDevicePage on an already open page returns that page, while
	    // openNewDevicePage on the same context adds a second instance as another tab.
	    if ((l_devicePage == null) || !reUseExistingPages)
	    {
		// no matching page yet
		// => create a new instance
		l_devicePage = createAndInitDevicePage(context);
		if (l_devicePage != null)
		{
		    ((JComponent) l_devicePage).setToolTipText(getTextPathToDevicePage(context));
		    m_tvc.addToTabContainer((Component)l_devicePage, tabContainerIndex);
		}
	    }
	}
	return l_devicePage;
    }

    /**
     * select the given page by selecting the accurate node in unified tree if possible.If the page can't be found, simply select the device.
     * @param pageIdent
     */
    private void selectPageOrDevice(final DevicePageIdent pageIdent) {
	if (pageIdent != null) {
	    IDevicePageContext l_pageContext = getPageContext(pageIdent);
	    if (l_pageContext != null) {
		// page matching context is available
		final TreePath l_path = new TreePath(TreeUtils.getTreePath((TreeNode) l_pageContext));
		// In both branches the path is made visible, expanding its ancestors, before it is
		// selected.
		m_tree.makeVisible(l_path);
		m_tree.setSelectionPath(l_path);
	    } else {
		// no matching page yet => select device node
		// get device node of ICD desc from which the page comes from
		DeviceNode l_deviceNode = findDeviceNode(pageIdent.getDevice());
		// make the device node visible
		final TreePath l_path = new TreePath(TreeUtils.getTreePath(l_deviceNode));
		m_tree.makeVisible(l_path);
		m_tree.setSelectionPath(l_path);
	    }
	}
    }

    public String getTextPathToDevicePage(IDevicePageContext context)
    {
	// The context is cast to AbstractTreeNode, so only contexts that are tree nodes are accepted.
	return getTextPathToDevicePage((AbstractTreeNode)context);
    }

    /**
     * Recurses through parents up to a DeviceNode, whose name and label form the first segment,
     * and appends each AbstractDeviceNode caption after '/'. Example: device > "Settings" >
     * "Network" gives "<device name and label>/Settings/Network". Any other node type returns
     * null, so the path starts below it. DeviceNode is tested first, so it ends the recursion.
     */
    private String getTextPathToDevicePage(AbstractTreeNode node)
    {
	String l_textPath = null;
	if (node instanceof DeviceNode)
	{
	    DeviceNode l_deviceNode = (DeviceNode)node;
	    l_textPath = DeviceUtils.getNameAndLabel(l_deviceNode.getDevice());
	}
	else if (node instanceof AbstractDeviceNode)
	{
	    AbstractDeviceNode l_deviceNode = (AbstractDeviceNode)node;
	    String l_captionKey = node.getCaptionKey();
	    String l_caption = getDevicePageCaption(l_deviceNode.getDevice(), Resources.getText(l_deviceNode.getDevice(), l_captionKey), l_deviceNode.getLabelVariable());
	    l_textPath = getTextPathToDevicePage((AbstractTreeNode)node.getParent());
	    if (l_textPath != null)
	    {
		l_textPath = new StringBuilder(l_textPath).append('/').append(l_caption).toString();
	    }
	    else
	    {
		l_textPath = l_caption;
	    }
	}
	return l_textPath;
    }

    public void removeDevicePage(DevicePageIdent devicePageIdent)
    {
	// Only fires the page hidden event from the base class; a null ident is ignored.
	if (devicePageIdent != null)
	{
	    // fire a page hidden event
	    firePageHidden(devicePageIdent);
	}
    }

    public List<GetPrintXMLVisitor.Printable> getPrintables(IDeviceObject device,
                     boolean onlyDisplayedPages)
    {
	// search for all displayable pages
	GetPrintXMLVisitor l_visitor = new GetPrintXMLVisitor(this, device, onlyDisplayedPages);
	TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
	return l_visitor.getPrintables();
    }

    public IDevicePage getFindExistingDevicePageByPageIdent(DevicePageIdent pageIdent)
    {
	return m_tvc.getDevicePageForPageIdent(pageIdent);
    }

    public String getCompareXML(IDeviceObject device)
    {
	// search for all displayable pages
	GetCompareXMLVisitor l_visitor = new GetCompareXMLVisitor(this, device);
	TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
	return l_visitor.getXML();
    }

    public void selectPageNodeByPageIdent(DevicePageIdent devicePageIdent)
    {
	if (devicePageIdent != null)
	{
	    // The path is selected first, then its ancestors are expanded and the tree scrolls to it.
	    IDevicePageContext l_pageContext = getPageContext(devicePageIdent);
	    TreePath l_path = new TreePath(TreeUtils.getTreePath((TreeNode)l_pageContext));
	    // select page in tree
	    m_tree.setSelectionPath(l_path);
	    m_tree.makeVisible(l_path);
	    m_tree.scrollPathToVisible(l_path);
	}
    }

    public DeviceNode findDeviceNode(IDeviceObject device)
    {
	return m_tree.findDeviceNode(device);
    }

    public ITabViewController getTabViewController()
    {
	return m_tvc;
    }

    public void collapseAllTreeItems()
    {
	// Rows are collapsed from last to first, because collapsing a row removes the rows below it
	// and upward order keeps the remaining indices valid.
	for (int i = m_tree.getRowCount() - 1; i >= 0; i--)
        {
            m_tree.collapseRow(i);
        }
    }

    public void expandAllTreeItems()
    {
	// getRowCount is read again on every pass, so rows uncovered by an expansion are expanded too,
	// opening the whole tree.
	for (int i = 0; i < m_tree.getRowCount(); i++)
        {
            m_tree.expandRow(i);
        }
    }

    public int getNodeIndex(IContext context)
    {
	if (context instanceof AbstractTreeNode)
	{
	    return m_tree.getNodeIndex((AbstractTreeNode)context);
	}
	// Contexts that are not tree nodes give -1, and setNodeIndex ignores them.
	return -1;
    }

    public int getMaxNodeIndex()
    {
	return m_tree.getMaxNodeIndex();
    }

    public void setNodeIndex(IContext context, int newIndex)
    {
	if (context instanceof AbstractTreeNode)
	{
	    m_tree.setNodeIndex((AbstractTreeNode)context, newIndex);
	}
    }

    public void addPropertyChangeListener(String property,
                  PropertyChangeListener listener)
    {
	m_propertyChange.addPropertyChangeListener(property, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
	m_propertyChange.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String property,
                         PropertyChangeListener listener)
    {
	m_propertyChange.removePropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
	m_propertyChange.removePropertyChangeListener(listener);
    }

    public void setCurrentNodeContext(IContext context)
    {
	// Fires only when the reference changes; setting the same object again sends no event.
	if (m_currentNodeContext != context)
	{
	    IContext l_oldContext = m_currentNodeContext;
	    m_currentNodeContext = context;
	    m_propertyChange.firePropertyChange("CurrentDeviceContext", l_oldContext, m_currentNodeContext);
	}
    }

    public IContext getContext()
    {
	return m_context;
    }

    public IContext getCurrentNodeContext()
    {
	return m_currentNodeContext;
    }

    public void openAllPages(IDeviceObject device)
    {
        // The visitor walks the whole model and opens the pages of the given device.
        OpenAllPagesVisitor l_visitor = new OpenAllPagesVisitor(this, device);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
    }

    public IDevicePage gotoPage(DevicePageIdent ident, String controlName,
                boolean forceNewPageInstance)
    {
        IDevicePageContext l_pageContext = getPageContext(ident);
        IDevicePage l_page = null;
        // Returns null when the ident has no node in the tree.
        if (l_pageContext == null)
        {
            return l_page;
        }
        // forceNewPageInstance chooses between a new tab and reuse of an existing page for the
        // ident.
        if (forceNewPageInstance)
        {
            // open new page instance
            l_page = openNewDevicePage(l_pageContext);
        }
        else
        {
            // show current page instance
            l_page = openDevicePage(l_pageContext);
        }
        // A control is focused only when a page was returned and a control name was given.
        if ((l_page != null) && (controlName != null))
        {
            // focus control on page
            focusControlOnDevicePage(l_page, controlName);
        }
        return l_page;
    }

    public boolean isPageAvailable(DevicePageIdent ident)
    {
        // find page in tree
        FindPageNodeVisitor l_visitor = new FindPageNodeVisitor(ident);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
        // True when any node in the current model matches the ident.
        if (l_visitor.getSearchResult() != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the value of the label variable if it is set and not blank, otherwise the localized caption.
     */
    public static String getDevicePageCaption (final IDeviceObject device, final String localizedCaption, final String labelVariableName) {
	String l_ret = localizedCaption;
	if (labelVariableName != null && !labelVariableName.trim().isEmpty()) {
	    final IDeviceParameter l_parameter = device.getParameter(labelVariableName);
	    if (l_parameter != null) {
		// A value that is not a String throws ClassCastException on the cast, which is caught, and
		// the localized caption is kept.
		try {
		    String l_value = (String) l_parameter.getValue();
		    if (l_value == null || l_value.trim().isEmpty()) {
			// keep the localized caption
		    } else {
			// The value is read a second time here rather than reusing l_value.
			l_ret = (String) l_parameter.getValue();
		    }
		} catch (Exception e) {
		    // keep the localized caption
		}
	    }

	}
	return l_ret;
    }
}
