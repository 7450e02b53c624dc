package de.galrivio.sopas.framework.frontend.layout.legacydefaultui;

import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.dialogs.components.tree.TreeModelFilter;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * This class keeps the {@link IDevicePage} selected in the tree
 * and the one selected in the tab area
 * ({@link de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController}) in sync.
 */
public class TreeTabCoordinator
{
    /** logging. */
    private static final Logger LOG = Logger.getLogger(TreeTabCoordinator.class.getName());

    ////////////////////////////////////////
    // INTERNAL LISTENERS
    ////////////////////////////////////////

    /** Listener listening to selection changes in the tree structure. */
    private class TreeSelectionListener implements PropertyChangeListener
    {
        /**
         * Only IDevicePageContext values with a non-null ident are forwarded; null and all other
         * values are ignored.
         */
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            Object l_newValue = evt.getNewValue();
            if ((l_newValue instanceof IDevicePageContext))
            {
                IDevicePageContext l_context = (IDevicePageContext) l_newValue;
                DevicePageIdent l_ident = l_context.getDevicePageIdent();
                if (l_ident != null)
                {
                    updateFromTree(l_ident);
                }
            }
        }
    }

    /** Listener listening for selection changes in the tab area. */
    private class TabSelectionListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            Object l_newValue = evt.getNewValue();
            // Any value that is not an IDevicePage, including null when no view is shown, is
            // passed on as a null ident.
            if (l_newValue instanceof IDevicePage)
            {
                IDevicePage l_devicePage = (IDevicePage) l_newValue;
                DevicePageIdent l_ident = l_devicePage.getIdent();
                updateFromTabs(l_ident);
            }
            else
            {
                updateFromTabs(null);
            }
        }
    }

    /**
     * TabFocusObserver listens for changes in the focus owner and checks whether
     * one of our tab panels has got the focus.
     * This keeps the selection in the tree in sync with the focused tab.
     */
    private class TabFocusObserver implements PropertyChangeListener
    {
        private KeyboardFocusManager m_keyboardFocusManager;
        private ITabViewPanel m_tabViewPanel;

        public TabFocusObserver()
        {
            // initialize and terminate add and remove the listener on this same focus manager
            // instance.
            m_keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        }

        void initialize(final ITabViewPanel tabViewPanel)
        {
            // Only the first call registers; later calls with another panel are ignored until
            // terminate.
            if (m_tabViewPanel == null)
            {
                m_tabViewPanel = tabViewPanel;
                m_keyboardFocusManager.addPropertyChangeListener("focusOwner", this);
            }
        }

        void terminate()
        {
            // A no-op before initialize or when called a second time.
            if (m_tabViewPanel != null)
            {
                m_keyboardFocusManager.removePropertyChangeListener("focusOwner", this);
                m_tabViewPanel = null;
            }
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt)
        {
            if ("focusOwner".equals(evt.getPropertyName()))
            {
                // The new owner may be null when focus leaves the application; isAncestorOf then
                // returns false.
                Component l_focusOwner = (Component) evt.getNewValue();
                // The listener is registered only while m_tabViewPanel is set, so it is non-null
                // here.
                if (m_tabViewPanel.getContainer().isAncestorOf(l_focusOwner))
                {
                    // --> Focus moved to current tab!
                    Component l_currentView = m_tabViewPanel.getCurrentView();
                    // Focus on a view that is not a device page leaves the tree selection
                    // unchanged.
                    if (l_currentView instanceof IDevicePage)
                    {
                        DevicePageIdent l_ident = ((IDevicePage) l_currentView).getIdent();
                        updateFromTabs(l_ident);
                    }
                }
            }
        }
    }


    ////////////////////////////////////////
    // MEMBER
    ////////////////////////////////////////

    /** Exclusive access to the tabbedPanel. */
    private ITabViewController m_tabViewController;

    /** Exclusive access to the tree. */
    private ITreeController m_treeController;

    /** Semaphore preventing updates to trigger updates from the selection change event. <br/>
     *  (Only for internal logic, <em>not</em> getting or setting a var affects the setSelectedIndex).
     */
    private boolean m_holdTabViewUpdates;

    /** Semaphore preventing updates to trigger updates from the selection change event. <br/>
     *  (Only for internal logic, <em>not</em> getting or setting a var affects the selected node).
     */
    private boolean m_holdTreeUpdates;


    ////////////////////////////////////////
    // MEMBER
    ////////////////////////////////////////

    /** Listener listening to selection changes in the tree structure.  */
    private TreeSelectionListener m_treeSelectionListener;

    /** Listener listening for selection changes in the tab area.  */
    private TabSelectionListener m_tabSelectionListener;

    /** FocusObserver that acts as "simulation" for a "focusGained" event to the TabViewPanels. */
    private TabFocusObserver m_tabFocusObserver;


    ////////////////////////////////////////
    // METHODES
    ////////////////////////////////////////


    /** Default Constructor. */
    public TreeTabCoordinator()
    {
        // Listeners are created once so the same instances can later be removed in terminate.
        m_treeSelectionListener = new TreeSelectionListener();
        m_tabSelectionListener = new TabSelectionListener();
        m_tabFocusObserver = new TabFocusObserver();
    }

    /**
     * Initialization, including registration for all appropriate selection change events.
     * @param treeController the tree.
     * @param tabViewController the tab hosting panel.
     */
    void initialize(final ITreeController treeController, final ITabViewController tabViewController)
    {
        // Each controller is bound only once; a second initialize keeps the first one.
        if (m_treeController == null)
        {
            m_treeController = treeController;
            m_treeController.addPropertyChangeListener
        			("CurrentDeviceContext", m_treeSelectionListener);
        }

        if (m_tabViewController == null)
        {
            m_tabViewController = tabViewController;
            ITabViewPanel l_tabViewPanel = m_tabViewController.getTabRootPanel();
            l_tabViewPanel.addPropertyChangeListener
            		("CurrentView", m_tabSelectionListener);
            m_tabFocusObserver.initialize(l_tabViewPanel);
        }
    }

    /** Should be called to deregister any handles and free any memory used. */
    public void terminate()
    {
        if (m_treeController != null)
        {
            m_treeController.removePropertyChangeListener
            	("CurrentDeviceContext", m_treeSelectionListener);
            m_treeController = null;
        }

        if (m_tabViewController != null)
        {
            // After terminate both controller fields are null, so events that still arrive make
            // updateFromTree and updateFromTabs do nothing.
            m_tabFocusObserver.terminate();
            m_tabViewController = null;
        }
    }

    /**
     * Called whenever the tree selection changes.
     * <br/>Changes the selection in the {@link ITabViewController}...
     * @param ident id of page.
     */
    private void updateFromTree(final DevicePageIdent ident)
    {
        // Swing-Updates only in the EDT
        Assert.evalAssertion(SwingUtilities.isEventDispatchThread(),
                            "Swing update must be done in the EDT.");

        // m_holdTreeUpdates is true only while updateFromTabs is selecting a tree node, so the
        // echoed tree event is dropped and the tree-tab-tree loop is broken.
        if (m_tabViewController != null && !m_holdTreeUpdates)
        {
            // Select corresponding TabbedView...
            m_holdTabViewUpdates = true;
            // The flag raised just before this suppresses the TabSelectionListener echo while the
            // tab is being selected.
            IDevicePage l_devicePage = m_tabViewController.getDevicePageForPageIdent(ident);
            // Pages with no open tab leave the tab selection unchanged.
            if (l_devicePage != null)
            {
                m_tabViewController.selectViewElementInTab(l_devicePage);
            }
            // This is not reset in a finally block, so if the selection throws, the flag stays
            // true and later tab-driven updates are skipped.
            m_holdTabViewUpdates = false;

            // refresh the tree rendering
            reloadTree();
        }
    }

    /**
     * Called whenever the tab selection changes.
     * <br/>Changes the selection in the tree...
     * @param ident page description.
     */
    private void updateFromTabs(final DevicePageIdent ident)
    {
        // Swing-Updates only in the EDT
        Assert.evalAssertion(SwingUtilities.isEventDispatchThread(),
                            "Swing update must be done in the EDT.");

        if (m_treeController != null && !m_holdTabViewUpdates)
        {
            // Select corresponding node...
            m_holdTreeUpdates = true;
            m_treeController.selectPageNodeByPageIdent(ident);
            // Reset as in updateFromTree, with the same effect if the selection throws.
            m_holdTreeUpdates = false;

            // refresh the tree rendering
            reloadTree();
        }
    }

    /**
     * Notifies the underlying tree model that the root node changed,
     * so the tree is rendered again.
     */
    private void reloadTree()
    {
        try
        {
            // The tree model is expected to be a TreeModelFilter wrapping a DefaultTreeModel. Any
            // other model throws ClassCastException, which is caught below, so only the repaint is
            // skipped.
            TreeModelFilter l_filter = (TreeModelFilter) m_treeController.getTree().getModel();
            DefaultTreeModel l_model = (DefaultTreeModel) l_filter.getModel();
            // Only the root is reported as changed, and no structure change is fired, so expanded
            // paths and the selection are kept.
            l_model.nodeChanged((TreeNode) l_filter.getRoot());
        }
        catch (ClassCastException ex)
        {
            // The exception is logged, not rethrown, because the selection change has already been
            // applied.
            LOG.info(ex.getMessage());
        }
    }

}
