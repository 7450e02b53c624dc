package de.galrivio.sopas.framework.frontend.tabbedviewarea;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.automation.TabViewControllerProjectAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayout;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.TabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.ITabHistoryManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.TabHistoryManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindComponentByClassVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindDevicePageByIdentVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.FindTabContainerAncestorVisitor;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.HasOpenPagesForDeviceVisitor;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TabViewController.
 */
public class TabViewController implements ITabViewController
{
    /**
     * Used only when selecting a component found by class fails.
     */
    private static final Logger LOG = Logger.getLogger(TabViewController.class.getName());

    /**
     * Null before initialize() and after terminate(); every method that calls getTabRootPanel()
     * dereferences it and so needs an initialized controller.
     */
    private TabViewPanel m_rootPanel;
    private ITreeController m_treeController;
    private final TabViewControllerProjectAdapter m_coreAdapter;
    /**
     * Passed to each root panel created in initialize(), so a re-initialized controller keeps the
     * same closing behaviour.
     */
    private final boolean m_canCloseTabsDefault;
    
    private TabHistoryManager m_tabHistoryManager;
    
    /**
     * Default constructor. When created, it will be closeable by default.
     */
    public TabViewController()
    {
        this(true);
    }

    /**
     * Constructor. It can be specified if it should be closeable by default.
     */
    public TabViewController(boolean canCloseTabsDefault)
    {
        m_canCloseTabsDefault = canCloseTabsDefault;
        // Created once per controller and kept across terminate()/initialize() cycles; only its
        // initialize/terminate calls follow the panel's lifetime.
        m_coreAdapter = new TabViewControllerProjectAdapter(this);
        m_tabHistoryManager = new TabHistoryManager();
    }

    /**
     * Initialize the controller.
     */
    public void initialize(ITreeController treeController, IPageManager pageManager, IDeviceObject device)
    {
        m_treeController = treeController;
        // A new root panel on every initialize(); the previous one is only released by
        // terminate().
        m_rootPanel = new TabViewPanel(m_canCloseTabsDefault);
        
        // The panel is initialized before the history manager, which receives this panel.
        m_rootPanel.initialize(this);
        m_coreAdapter.initialize(device);
        m_tabHistoryManager.initialize(m_rootPanel, pageManager);
        
        // The single split layout is applied last, after the adapter and history manager are set
        // up.
        m_rootPanel.setLayout(SplitLayout.SINGLE);
    }

    /**
     * Terminate the controller. Cleans up controller resources e.g. before changing 
     * the project or removing the device page from the tab area.
     */
    public void terminate()
    {
        // History manager and adapter are terminated unconditionally; only the root panel is
        // null-checked.
        m_tabHistoryManager.terminate();
        m_coreAdapter.terminate();
        if (m_rootPanel != null)
        {
            m_rootPanel.terminate();
            m_rootPanel = null;
        }
        m_treeController = null;
    }

    /**
     * Get the root panel of the tab area. The root container 
     * groups all tab containers (as tabs in the tab panel). The tab area is 
     * used to layout view elements such as the device page.
     * Can return null if no tab panel is initialized yet.
     * @return the root panel of the tab area
     */
    @Override
    public ITabViewPanel getTabRootPanel()
    {
        return m_rootPanel;
    }

    /**
     * Get the tree controller instance to operate with the tree area of the application. 
     * @return the tree controller
     */
    @Override
    public ITreeController getTreeController()
    {
        return m_treeController;
    }

    @Override
    public ITabHistoryManager getTabHistoryManager()
    {
        return m_tabHistoryManager;
    }

    /**
     * Add a view element to the current tab within the tab panel.
     * @param viewElement newly created view element to add
     */
    @Override
    public void addViewElementToCurrentTab(IViewElement viewElement)
    {
        // Anything that is not a Component is silently ignored; no tab is changed.
        if (viewElement instanceof Component)
        {
            TabContainer l_currentTabContainer = getTabRootPanel().getCurrentTabContainer();
            l_currentTabContainer.add((Component) viewElement);
        }
        // else: if not valid, do not add to any panel...
    }

    
    /**
     * Add a generic component to an existing tab. If the tabIndex is not an 
     * existing tab container index, the add takes place at the current tab container. 
     * This method should be used when you a) know the tab index, and b) 
     * when you do not know whether you are adding a viewElement or generic component.
     * @param component the component to add
     * @param tabContainerIndex the index to add the component to
     */
    @Override
    public void addToTabContainer(Component component, int tabContainerIndex)
    {
        int l_numTabContainers = getTabRootPanel().getTabContainerCount();
        TabContainer l_tabContainer = getTabRootPanel().getCurrentTabContainer();
        // An out-of-range index falls back to the current tab container. Example: with 3
        // containers, indices 0 to 2 are used as given, while -1 or 3 add to the current tab.
        if (tabContainerIndex >= 0 && tabContainerIndex < l_numTabContainers)
        {
            l_tabContainer = getTabRootPanel().getTabContainer(tabContainerIndex);
        }
        l_tabContainer.add(component);        
    }
    

    /**
     * Selects a view element in a tab if it was previously opened.
     * @param viewElement
     * @return whether the view element was opened
     */
    @Override
    public boolean selectViewElementInTab(IViewElement viewElement)
    {
        //First check whether this element is present in the tab panel.
        if (viewElement instanceof Component)
        {
            // Elements that are not Components cannot be in a tab, so the method returns false
            // without searching.
            FindTabContainerAncestorVisitor l_visitor = new FindTabContainerAncestorVisitor(
                    (Component) viewElement);

            getTabRootPanel().visitTabContainers(l_visitor);

            // Read before the found check; the container is used only when the visitor reports a
            // match.
            TabContainer l_tabContainer = l_visitor.getTabContainer();

            if (l_visitor.isFound())
            {
                //Set the current tab so that the component gets selected.
                getTabRootPanel().setCurrentTabContainer(l_tabContainer);
                l_tabContainer.setSelectedComponent((Component) viewElement);
            } 

            return l_visitor.isFound();
        }
        return false;
    }

    
    /**
     * Selects the component in the tabs that is an instance of the given class.
     * This method is used as a fallback when non-IViewElements are added to a tab container.
     * @param  myClass the class of the component to select
     * @return whether the component was opened
     */
    @Override
    public boolean selectViewElementInTabByClass(Class<?> myClass)
    {
        //Locate the component with the specified class inside opened tabs.
        FindComponentByClassVisitor l_visitor = new FindComponentByClassVisitor(myClass);
        getTabRootPanel().visitTabContainers(l_visitor);
        if (l_visitor.isFound())
        {
            try
            {
                //Set the current tab container and select the component.
                getTabRootPanel().setCurrentTabContainer(l_visitor.getTabContainer());
                // Any failure while selecting is logged and swallowed.
                l_visitor.getTabContainer().setSelectedComponent(l_visitor.getComponent());
            }
            catch (Exception e)
            {
                LOG.log(Level.SEVERE, "Error launching swing worker");
            }

        } 
        // True whenever a match was found, even if selecting it threw above.
        return l_visitor.isFound(); 
    }

    
    /**
     * Remove all view elements from all tab containers in the area.
     */
    @Override
    public void removeAllViewElements()
    {
        // check for tab containers, if any
        if (getTabRootPanel().getTabContainerCount() > 0)
        {
            AbstractComponentVisitor l_visitor = new AbstractComponentVisitor()
            {
                @Override
                protected int visit(ITabViewPanel rootPanel, TabContainer tabContainer, 
                        Component component)
                {
                    // Only IViewElement components are removed; other components added through
                    // addToTabContainer() stay in their tabs.
                    if (component instanceof IViewElement)
                    {
                        IViewElement l_viewElement = (IViewElement) component;
                        tabContainer.remove((Component) l_viewElement);
                    }
                    return 0;
                }
            };

            getTabRootPanel().visitTabContainers(l_visitor);
        }
    }

    
    /**
     * Finds the device page for the given ident.
     * @param ident the ident of the device page
     * @return the device page, or null if none was found
     */
    @Override
    public IDevicePage getDevicePageForPageIdent(DevicePageIdent ident)
    {
        // A null ident returns null without visiting any tab container.
        if (ident == null)
        {
            return null;
        }
        FindDevicePageByIdentVisitor l_visitor = new FindDevicePageByIdentVisitor(ident);
        getTabRootPanel().visitTabContainers(l_visitor);
        // Null when no open page matches the ident.
        return l_visitor.getDevicePage(); // might be null
    }

    
    /**
     * Whether any of the pages is open for the specified IDeviceObject.
     */
    @Override
    public boolean hasOpenPagesForDevice(IDeviceObject device)
    {
        // The device is passed to the visitor as given, without a null check.
        HasOpenPagesForDeviceVisitor l_visitor = new HasOpenPagesForDeviceVisitor(device);
        getTabRootPanel().visitTabContainers(l_visitor);
        return l_visitor.isFound();
    }

    /**
     * Remove the device page from the tab view.
     */
    @Override
    public void removeDevicePage(DevicePageIdent devicePageIdent)
    {
        FindDevicePageByIdentVisitor l_visitor = new FindDevicePageByIdentVisitor(devicePageIdent);
        getTabRootPanel().visitTabContainers(l_visitor);
        if (l_visitor.isFound())
        {
            // remove the device page component from its tab container, then terminate the page
            l_visitor.getTabContainer().remove(l_visitor.getComponent());
            l_visitor.getDevicePage().terminate();
        }
    }

}
