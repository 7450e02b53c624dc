/*
 * Holds the project tree for one device in a scroll pane and connects it to the tab view
 * controller that shows device pages. initialize stores the context, tab view controller, device
 * and layout, builds the tree through updateTree, and registers a listener on the ProjectTreeMode
 * preference and, for wrapped devices, on the device label; terminate undoes this. Page opening
 * first selects the matching tree node, then reuses or creates a page and adds it to a tab
 * container. Searches, printing, comparison and opening all pages run visitors over the tree
 * model. Changes of the current node context are published as CURRENT_NODE_CONTEXT property
 * changes.
 */
package de.galrivio.sopas.framework.frontend.treeview;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.ETDevice;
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
import de.galrivio.sopas.framework.frontend.treeview.context.ITreeConstraints;
import de.galrivio.sopas.framework.frontend.treeview.impl.AbstractProjectTree;
import de.galrivio.sopas.framework.frontend.treeview.impl.SimpleTree;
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

/**
 * TreeController for XMLConfiguration.
 */
public class TreeController extends AbstractPageManager implements ITreeController {
    /**
     * Used for the tree-switch info message and for page creation failures.
     */
    private static final Logger LOG = Logger.getLogger(TreeController.class.getName());

    /**
     * The only tree mode constant; updateTree always computes this mode, so its switch always
     * takes the default branch.
     */
    private static final int SIMPLE_TREE = 0;

	/**
	 * Passed to the SimpleTree constructor; null until initialize and again after terminate.
	 */
	private IContext m_context;

	/**
	 * Looked up, added to and removed from when pages are opened or removed.
	 */
	private ITabViewController m_tvc;

	/**
	 * Mode of the tree currently in m_tree, compared against the computed mode in updateTree.
	 */
	private int m_treeMode = SIMPLE_TREE;

	/**
	 * Final container returned by getTreeComponent; only its viewport content is replaced when the
	 * tree is rebuilt.
	 */
	private final JScrollPane m_treeScrollPane = new JScrollPane();

	/**
	 * Null before initialize and after terminate; methods that traverse, select or index
	 * dereference it directly, so they need initialize to have run and terminate not yet.
	 */
	private AbstractProjectTree m_tree;

	private final PropertyChangeSupport m_propertyChange;

	/**
	 * The same instance is registered in initialize and removed in terminate, so removal matches
	 * the registration.
	 */
	private PreferencesListenerAdapter m_preferencesListenerAdapter;

	/**
	 * Non-null only when the device was a CoreDeviceWrapper at initialize; terminate uses it as
	 * the sign that a label listener must be removed.
	 */
	private LabelChangedListener m_labelListener;

	/**
	 * Changed only through setCurrentNodeContext, which fires the property change.
	 */
	private IContext m_currentNodeContext;

	private IDeviceObject m_device;

	private ILayout m_layout;

	/**
	 * Listener for changes of the user preference ProjectTreeMode.
	 */
	private static class PreferencesListenerAdapter implements PreferenceChangeListener {

		/**
		 * Back reference used to rebuild the owning controller's tree on preference changes.
		 */
		private final TreeController m_controller;

		public PreferencesListenerAdapter(final TreeController controller) {
			m_controller = controller;
		}

		@Override
		public void preferenceChange(PreferenceChangeEvent evt) {
			// Every ProjectTreeMode change ends here; with the mode fixed, updateTree builds only
			// when no tree exists.
			m_controller.updateTree();
		}

	}

	/**
	 * Does not build the tree; that waits for initialize, when context, device and layout are
	 * known.
	 */
	public TreeController() {
        // Under the Windows theme the scroll pane and its viewport become transparent and
        // borderless.
        if (DialogSupport.isWindowsThemeActive()) {
            m_treeScrollPane.getViewport().setOpaque(false);
            m_treeScrollPane.setOpaque(false);
            m_treeScrollPane.setBorder(null);
        }
		// Created in the constructor so the identical adapter exists for both registration and
		// removal.
		m_preferencesListenerAdapter = new PreferencesListenerAdapter(this);
		m_propertyChange = new PropertyChangeSupport(this);
	}

	/**
	 * Hands over the context, tab view controller, device and layout,
	 * builds the tree and registers the preference and label listeners.
	 * 
	 * @param context
	 * @param tabViewController
	 * @param device
	 * @param layout
	 */
	public void initialize(final IContext context,
			final ITabViewController tabViewController, final IDeviceObject device, final ILayout layout) {
		// These fields must be set before updateTree, because building the SimpleTree reads
		// m_context, m_device and m_layout.
		m_context = context;
		m_tvc = tabViewController;
		m_device = device;
		m_layout = layout;

		ETPrefs.addUserPreferenceChangeListener("ProjectTreeMode",
				m_preferencesListenerAdapter);
		updateTree();

		// Only wrapped devices get a label listener; the delegate is cast to ETDevice to reach its
		// JavaFX label property.
		if (m_device != null && m_device instanceof CoreDeviceWrapper) {
			m_labelListener = new LabelChangedListener();
			ETDevice l_etDevice = (ETDevice) ((CoreDeviceWrapper) m_device).getDelegate();
			l_etDevice.labelProperty().addListener(m_labelListener);
		}
	}

	/**
	 * Removes the registered listeners and releases the tree and references.
	 */
	public void terminate() {
		// Removes the same adapter instance that initialize registered.
		ETPrefs.removeUserPreferenceChangeListener(
				"ProjectTreeMode", m_preferencesListenerAdapter);

		// m_device is still set here because it is cleared only further down, so the delegate can
		// be reached again to detach the listener.
		if (m_labelListener != null) {
            ETDevice l_etDevice = (ETDevice) ((CoreDeviceWrapper)m_device).getDelegate();
            l_etDevice.labelProperty().removeListener(m_labelListener);
		}

		// After this, methods that use m_tree can no longer be called until a new tree is built.
		if (m_tree != null) {
		    m_tree.terminate();
		    m_tree = null;
		}

        m_device = null;
        m_context = null;
        m_tvc = null;
	}

	@Override
    public Component getTreeComponent() {
		// Callers get the scroll pane rather than the tree, so the component stays valid when the
		// tree inside is replaced.
		return m_treeScrollPane;
	}

    @Override
    public JTree getTree() {
        // Returns null before initialize and after terminate.
        return m_tree;
    }

	/**
	 * Checks if the m_tree member matches the user setting and creates or
	 * updates it if necessary
	 */
	public void updateTree() {
	    // The built mode is always SIMPLE_TREE; the user setting read below is used only in the
	    // log message.
	    int l_treeMode = SIMPLE_TREE;


		String l_userSetting = ETPrefs.getUserSetting("ProjectTreeMode");

		// Since the mode never differs, this is true only when there is no tree yet, as on the
		// first call from initialize.
		if ((m_tree == null) || (m_treeMode != l_treeMode)) {
			// Focus is remembered before the old tree is removed so the new tree can take it back.
			boolean l_hadFocus = m_tree == null ? false : m_tree.hasFocus();

			if (m_tree != null) {
				m_treeScrollPane.remove(m_tree);
				m_tree.terminate();
				m_tree = null;
			}

			// A new builder is made for each rebuild and handed to the tree.
			IDeviceTreeBuilder l_deviceTreeBuilder = new DefaultDeviceTreeBuilder();

			switch (l_treeMode) {
			// The default branch handles every mode, so some tree is always built.
			default:
				m_tree = new SimpleTree(m_context, l_deviceTreeBuilder);
				// The tree receives this controller, the device and the layout.
				m_tree.initialize(this, m_device, m_layout);
				m_treeScrollPane.setViewportView(m_tree);
				m_treeScrollPane.doLayout();
				// Recording the built mode keeps later calls from rebuilding.
				m_treeMode = l_treeMode;

				if (l_hadFocus) {
					m_tree.requestFocusInWindow();
				}
				// Logs the raw preference text, which can differ from the mode actually built.
				LOG.log(Level.INFO, "Switched Tree Layout to {0}", new Object[] { l_userSetting });
				break;
			}
		}
	}

	@Override
	public IDevicePageContext getPageContext(DevicePageIdent pageIdent) {
		// Searches the whole tree model for the page context of the identity; callers treat a null
		// result as not in the tree.
		FindPageContextVisitor l_visitor = new FindPageContextVisitor(pageIdent);
		TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
        return l_visitor.getSearchResult();
	}

    @Override
    public IDevicePage createAndInitDevicePage(IDevicePageContext context) {
        // Stays null when the context has no page identity or the factory cannot create the page.
        IDevicePage l_devicePage = null;
        DevicePageIdent l_pageIdent = context.getDevicePageIdent();

        if (l_pageIdent != null) {
            l_devicePage = DevicePageFactory.createDevicePage(l_pageIdent);
            if (l_devicePage != null) {
                // Without constraints the page gets the full user level range and no condition
                // name.
                UserLevel l_minUserLevel = UserLevel.MIN;
                UserLevel l_maxUserLevel = UserLevel.MAX;
                String l_conditionName = null;
                ITreeConstraints l_constraints = context.getConstraints();
                if (l_constraints != null) {
                    l_minUserLevel = l_constraints.getMinUserLevel();
                    l_maxUserLevel = l_constraints.getMaxUserLevel();
                    l_conditionName = l_constraints.getConditionName();
                }

                // Arguments form a chain: the page's own values, then a parent carrying the
                // device, whose own parent is the frontend arguments.
                INamedValues l_parentArgs = new NamedValues();
                l_parentArgs.setParent(FrontendResources.getArguments(null));
                l_parentArgs.setValue("KEY_DEVICE", l_pageIdent.getDevice());
                INamedValues l_args = new NamedValues();
                // Caption is the localized text for the caption key, falling back to the key
                // itself, and is replaced by the label variable's value when that value is
                // non-blank.
                String l_caption = TreeController.getDevicePageCaption(l_pageIdent.getDevice(), Resources.getText(l_pageIdent.getDevice(), context.getCaptionKey(), context.getCaptionKey()), context.getLabelVariable());
                l_args.setValue("KEY_NAME", l_caption);
                l_args.setValue("KEY_MIN_USERLEVEL", l_minUserLevel);
                l_args.setValue("KEY_MAX_USERLEVEL", l_maxUserLevel);
                l_args.setValue("Condition", l_conditionName);
                // LabelVariableName is set only for a non-blank label variable.
                if (context.getLabelVariable() != null && ! context.getLabelVariable().trim().isEmpty()) {
                    l_args.setValue("LabelVariableName", context.getLabelVariable());
                }
                l_args.setParent(l_parentArgs);
                l_devicePage.setArguments(l_args);
                // Initialized only after the arguments are set, so the page sees them; an
                // IShowable page is then told it was shown.
                l_devicePage.initialize();
                if (l_devicePage instanceof IShowable) {
                    ((IShowable)l_devicePage).componentShown();
                }
            }
            else {
                LOG.log(Level.SEVERE, "Error creating DevicePage {0}.", l_pageIdent.getPageName());
            }
        }

        return l_devicePage;
    }

    @Override
    public IDevicePage openNewDevicePage(IDevicePageContext pageContext) {
        // New instance every time, in the container index -1 selects.
        return openDevicePage(pageContext, false, -1);
    }

    @Override
    public IDevicePage openNewDevicePageIn(IDevicePageContext pageContext, int tabContainerIndex) {
        // New instance every time, in the given container.
        return openDevicePage(pageContext, false, tabContainerIndex);
    }

    @Override
    public IDevicePage openDevicePage(IDevicePageContext pageContext) {
        // Delegates with index -1, so this reuses a page and ends at openDevicePage with reuse on.
        return openDevicePageIn(pageContext, -1);
    }

    @Override
    public IDevicePage openDevicePageIn(IDevicePageContext pageContext, int tabContainerIndex) {
        // Reuses an existing page for the identity; only a missing page is added at the given
        // index.
        return openDevicePage(pageContext, true, tabContainerIndex);
    }

    /**
     * Shared by all four open methods. The tree node is selected first, even when an existing page
     * is returned. With reuse on, an open page is returned without adding it again; with reuse
     * off, a new page is created and added each time.
     */
    private IDevicePage openDevicePage(IDevicePageContext pageContext, boolean reUseExistingPages, int tabContainerIndex) {
        IDevicePage l_devicePage = null;
        DevicePageIdent l_pageIdent = pageContext.getDevicePageIdent();

        if (l_pageIdent != null) {
            selectPageOrDevice(l_pageIdent);
            l_devicePage = m_tvc.getDevicePageForPageIdent(l_pageIdent);

            if (l_devicePage == null || ! reUseExistingPages) {
                l_devicePage = createAndInitDevicePage(pageContext);
                if (l_devicePage != null) {
                    ((JComponent)l_devicePage).setToolTipText(getTextPathToDevicePage(pageContext));
                    // The tooltip is the tree text path; the index is passed through unchanged,
                    // including -1.
                    m_tvc.addToTabContainer((Component) l_devicePage, tabContainerIndex);
                }
            }
        }

        return l_devicePage;
    }

    /**
     * Selects the page's node when the identity is in the tree, otherwise the node of the page's
     * device; makeVisible expands the ancestors before selecting.
     */
    private void selectPageOrDevice(DevicePageIdent pageIdent) {
        if (pageIdent != null) {
            IDevicePageContext l_pageContext = getPageContext(pageIdent);
            if (l_pageContext != null) {
                // The found context is cast to a TreeNode to compute its path from the root.
                TreePath l_path = new TreePath(TreeUtils.getTreePath((TreeNode) l_pageContext));
                m_tree.makeVisible(l_path);
                m_tree.setSelectionPath(l_path);
            } else {
                DeviceNode l_deviceNode = findDeviceNode(pageIdent.getDevice());
                TreePath l_path = new TreePath(TreeUtils.getTreePath(l_deviceNode));
                m_tree.makeVisible(l_path);
                m_tree.setSelectionPath(l_path);
            }
        }
    }

    @Override
    public String getTextPathToDevicePage(IDevicePageContext context) {
        // The context must be an AbstractTreeNode.
        return getTextPathToDevicePage((AbstractTreeNode) context);
    }

    /**
     * Builds the path by recursing up the parents: a DeviceNode yields the device name and label,
     * each AbstractDeviceNode appends "/" and its caption, any other node yields null. Example:
     * device "Dev" with child page captioned "Settings" gives "Dev/Settings".
     */
    private String getTextPathToDevicePage(AbstractTreeNode node) {
        String l_textPath = null;

        if (node instanceof DeviceNode) {
            DeviceNode l_deviceNode = (DeviceNode) node;
            l_textPath = DeviceUtils.getNameAndLabel(l_deviceNode.getDevice());
        } else if (node instanceof AbstractDeviceNode) {
            AbstractDeviceNode l_deviceNode = (AbstractDeviceNode) node;
            String l_captionKey = node.getCaptionKey();
            String l_caption = TreeController.getDevicePageCaption(l_deviceNode.getDevice(), Resources.getText(l_deviceNode.getDevice(), l_captionKey), l_deviceNode.getLabelVariable());

            // A null parent fails both instanceof checks and returns null, so the caption alone
            // becomes the path.
            l_textPath = getTextPathToDevicePage((AbstractTreeNode) node.getParent());
            if (l_textPath != null) {
                l_textPath = l_textPath + "/" + l_caption;
            } else {
                l_textPath = l_caption;
            }
        }

        return l_textPath;
    }

    @Override
    public void removeDevicePage(DevicePageIdent devicePageIdent) {
        if (devicePageIdent != null) {
            // The tab view removes the page first, then listeners are told it is hidden.
            m_tvc.removeDevicePage(devicePageIdent);
            firePageHidden(devicePageIdent);
        }
    }

    @Override
    public List<GetPrintXMLVisitor.Printable> getPrintables(IDeviceObject device, boolean onlyDisplayedPages) {
        // The visitor collects printables for the device, honouring the displayed-pages flag.
        GetPrintXMLVisitor l_visitor = new GetPrintXMLVisitor(this, device, onlyDisplayedPages);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
        return l_visitor.getPrintables();
    }

    @Override
    public IDevicePage getFindExistingDevicePageByPageIdent(DevicePageIdent pageidentifyer) {
        // Only looks in the tab view; no page is created.
        return m_tvc.getDevicePageForPageIdent(pageidentifyer);
    }

    @Override
    public String getCompareXML(IDeviceObject device) {
        // The visitor builds the compare XML while walking every node.
        GetCompareXMLVisitor l_visitor = new GetCompareXMLVisitor(this, device);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
        return l_visitor.getXML();
    }

    @Override
    public void selectPageNodeByPageIdent(DevicePageIdent devicePageIdent) {
        // Unlike selectPageOrDevice this has no device-node branch for an identity missing from
        // the tree, and it also scrolls the path into view.
        if (devicePageIdent != null) {
            IDevicePageContext l_pageContext = getPageContext(devicePageIdent);
            TreePath l_path = new TreePath(TreeUtils.getTreePath((TreeNode) l_pageContext));
            m_tree.setSelectionPath(l_path);
            m_tree.makeVisible(l_path);
            m_tree.scrollPathToVisible(l_path);
        }
    }

	/**
	 * Delegates to the current tree; needs a built tree.
	 */
	public DeviceNode findDeviceNode(IDeviceObject device) {
	    return m_tree.findDeviceNode(device);
	}

    @Override
    public ITabViewController getTabViewController() {
        return m_tvc;
    }

    @Override
    public void collapseAllTreeItems() {
        // Goes from the last row up because collapsing a row hides its descendants and lowers the
        // row count; rows above keep their indices.
        for (int i = m_tree.getRowCount() - 1; i >= 0; --i) {
            m_tree.collapseRow(i);
        }
    }

    @Override
    public void expandAllTreeItems() {
        // getRowCount is re-read each pass, so rows revealed by an expansion are expanded too,
        // reaching every level.
        for (int i = 0; i < m_tree.getRowCount(); ++i) {
            m_tree.expandRow(i);
        }
    }


    @Override
    public int getNodeIndex(IContext context) {
        // Contexts that are not tree nodes get -1.
        if (context instanceof AbstractTreeNode) {
            return m_tree.getNodeIndex((AbstractTreeNode) context);
        } else {
            return -1;
        }
    }

    @Override
    public int getMaxNodeIndex() {
        return m_tree.getMaxNodeIndex();
    }

    @Override
    public void setNodeIndex(IContext context, int newIndex) {
        // Contexts that are not tree nodes are ignored without notice.
        if (context instanceof AbstractTreeNode) {
            m_tree.setNodeIndex((AbstractTreeNode) context, newIndex);
        }
    }

    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener l) {
        m_propertyChange.addPropertyChangeListener(property, l);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        m_propertyChange.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener l) {
        m_propertyChange.removePropertyChangeListener(property, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        m_propertyChange.removePropertyChangeListener(l);
    }

    @Override
    public void setCurrentNodeContext(IContext newCurrentNodeContext) {
        // Compares by identity and fires only on a change, passing the old and new context.
        if (m_currentNodeContext != newCurrentNodeContext) {
            IContext l_oldContext = m_currentNodeContext;
            m_currentNodeContext = newCurrentNodeContext;
            m_propertyChange.firePropertyChange(CURRENT_NODE_CONTEXT, l_oldContext, m_currentNodeContext);
        }
    }

    @Override
    public IContext getContext() {
        return m_context;
    }

    @Override
    public IContext getCurrentNodeContext() {
        return m_currentNodeContext;
    }

    @Override
    public void openAllPages(final IDeviceObject device) {
        OpenAllPagesVisitor l_visitor = new OpenAllPagesVisitor(this, device);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
    }

    @Override
    public IDevicePage gotoPage(DevicePageIdent ident, String controlName, boolean forceNewPageInstance) {
        // An identity that is not in the tree opens no page and returns null.
        IDevicePageContext l_pageContext = getPageContext(ident);
        IDevicePage l_page = null;
        if (l_pageContext == null) {
            return l_page;
        }
        // forceNewPageInstance chooses a new instance over reusing an open page.
        if (forceNewPageInstance) {
            l_page = openNewDevicePage(l_pageContext);
        } else {
            l_page = openDevicePage(l_pageContext);
        }
        // A control is focused only when a page was opened and a control name was given.
        if (l_page != null && controlName != null) {
            focusControlOnDevicePage(l_page, controlName);
        }
        return l_page;
    }

    @Override
    public boolean isPageAvailable(DevicePageIdent ident) {
        boolean l_ret = false;
        // Counts as available when the node search finds any node for the identity.
        FindPageNodeVisitor l_visitor = new FindPageNodeVisitor(ident);
        TreeModelTraverser.visitTreeNodes(m_tree.getModel(), l_visitor);
        if (l_visitor.getSearchResult() != null) {
            l_ret = true;
        }
        return l_ret;
    }

    /**
     * Example: localized "Settings", label variable "Label" whose value is "Gate A" gives "Gate
     * A"; a blank or null value keeps "Settings". The device must be non-null whenever the label
     * variable name is non-blank.
     */
    public static String getDevicePageCaption(IDeviceObject device, final String localizedCaption, final String labelVariableName) {
        String l_ret = localizedCaption;
        if (labelVariableName != null && ! labelVariableName.trim().isEmpty()) {
            IDeviceParameter l_parameter = device.getParameter(labelVariableName);
            if (l_parameter != null) {
                // Any exception from reading or casting the value leaves the localized caption in
                // place.
                try {
                    String l_value = (String)l_parameter.getValue();
                    if (l_value != null && ! l_value.trim().isEmpty()) {
                        // The value is read a second time here rather than reusing l_value.
                        l_ret = (String)l_parameter.getValue();
                    }
                }
                catch (Exception e) {
                    // simply ignore
                }
            }
        }
        return l_ret;
    }

    /**
     * This listener listens for changes of the device label. Whenever the
     * device label is changed, the changes have to be reflected at the
     * root node of project tree.
     */
    private class LabelChangedListener implements ChangeListener<Object> {

        /**
         * Runs when the device label changes; the tree update is passed to SwingUtil to run
         * without waiting instead of running in the listener.
         */
        @Override
        public void changed(ObservableValue<? extends Object> observable,
                Object oldValue, Object newValue) {
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    // Re-checks the tree at run time, since terminate may have cleared it before
                    // the queued task runs.
                    if (m_tree != null && m_tree.getModel() != null
                            && m_tree.getModel().getRoot() != null) {
                        if (m_tree.getModel().getRoot() instanceof DeviceNode) {
                            DeviceNode l_node = (DeviceNode) m_tree.getModel()
                                    .getRoot();
                            // The tree's model is a TreeModelFilter wrapping a DefaultTreeModel;
                            // nodeChanged is sent to the wrapped model so the root is redrawn with
                            // the new label.
                            DefaultTreeModel l_model = (DefaultTreeModel)((TreeModelFilter)m_tree.getModel()).getModel();
                            l_model.nodeChanged(l_node);
                        }

                    }
                }
            });
        }

    }
}
