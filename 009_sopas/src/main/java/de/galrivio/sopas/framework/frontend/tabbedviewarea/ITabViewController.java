package de.galrivio.sopas.framework.frontend.tabbedviewarea;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.ITabHistoryManager;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.Component;

/**
 * TabViewController.
 */
public interface ITabViewController
{

    /**
     * Get the root container of the tab panel. The root container groups all tab containers 
     * (as tabs in the tab panel). The tab area is used to layout view elements 
     * such as the device page.
     * Can return null if no tab panel is initialized yet.
     * @return the root panel of the tab area
     */
    public ITabViewPanel getTabRootPanel();
    
    /**
     * Get the tree controller instance to operate with the tree area of the application.
     * @return the tree controller
     */
    public ITreeController getTreeController();   
    
    
    /**
     * Finds the device page for the given ident. 
     * @param ident the ident of the device page
     * @return the device page, or null if none was found
     */
    public IDevicePage getDevicePageForPageIdent(DevicePageIdent ident);

    
    /**
     * Whether any of the pages is open for the specified IDeviceObject.
     */
    public boolean hasOpenPagesForDevice(IDeviceObject device);

    
    /**
     * Add a view element to the current tab within the tab panel.
     * @param viewElement newly created view element to add
     */
    public void addViewElementToCurrentTab(IViewElement viewElement);
    
    /**
     * Add a generic component to an existing tab. If the tabIndex is not an 
     * existing tab container index, the add takes place at the current tab container. 
     * This method should be used when you a) know the tab index, and b) 
     * when you do not know whether you are adding a viewElement or generic component.
     * @param component the component to add
     * @param tabContainerIndex the index to add the component to
     */
    public void addToTabContainer(Component component, int tabContainerIndex);    

    /**
     * Remove the device page from the tab view.
     */
    public void removeDevicePage(DevicePageIdent devicePageIdent);
    
    /**
     * Selects a view element in a tab if it was previously opened.
     * @param viewElement
     * @return whether the view element was opened
     */
    public boolean selectViewElementInTab(IViewElement viewElement);
    
    /**
     * Get the tab history.
     * @return tab history
     */
    public ITabHistoryManager getTabHistoryManager();
    
    /**
     * Selects the component in the tabs that is an instance of the given class.
     * This method is used as a fallback when non-IViewElements are added to a tab container.
     * @param  myClass the class of the component to select
     * @return whether the component was opened
     */
    public boolean selectViewElementInTabByClass(Class<?> myClass);
    
    /**
     * Remove all view elements from all containers. Useful when the tab area has to be  
     * cleaned.
     */
    public void removeAllViewElements();
}
