package de.galrivio.sopas.framework.frontend.layout;

import de.galrivio.sopas.framework.frontend.ETStatusBar;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.statusview.StatusViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Icon;

/**
 * Interface describing the layout of an ETool.
 * This interface is used as a template for different
 * ETool layouts.
 * 
 */
public interface ILayout {
    /**
     * initialize must be given the application context before the getters below are used.
     * terminate frees all resources, so nothing obtained from them should be used after it.
     */
    String getName();
    
    	/**
	 * Layout has to be initialized with an application context.
	 * 
	 * @param context Context for the current instantiation of EasyTool.
	 */
    void initialize(IApplicationContext context);

    
    /**
	 * When terminating Easy Tool all resources are freed.
	 */
    void terminate();

    
    /**
	 * Resets the Easy Tool layout completely.
	 */
    void resetLayout();

    
    /**
	 * Retrieves the startup strategy which is capable to startup
	 * the current layout.  
	 * 
	 * @return Startup strategy.
	 */
	IStartupStrategy getStartupStrategy();

    
    /**
	 * Get view manager which is used to create and handle views in the
	 * current layout.
	 * 
	 * @return View manager for this layout.
	 */
    ITabViewController getTabViewController();
    
    
    /**
     * Get page manager of this layout.
     * 
     * @return page manager.
     */
    IPageManager getPageManager();

    
	/**
	 * Add an information component to the current layout. For different layouts
	 * additional information can be located at different places.
	 * 
	 * @param label
	 *            Title of the information component.
	 * @param icon
	 *            Icon of the information component.
	 * @param info
	 *            Information component which shall be added.
	 * @param visible
	 *            Set visibility of the information component.
	 */
    void addInfoComponent(String label, Icon icon, Component info, boolean visible);

    
	/**
	 * Removes an information component from current layout.
	 * 
	 * @param info
	 *            Information component which shall be removed.
	 */
    void removeInfoComponent(Component info);

    
	/**
	 * Checks if an information component is part of the current layout.
	 * 
	 * @param info
	 *            Component which shall be checked.
	 * @return <code>true</code> if the component is part of the current
	 *         layout, <code>false</code> otherwise.
	 */
    boolean containsInfoComponent(Component info);

    
    /**
     * Get project data which is associated with current layout.
     * 
     * @return Project data, which can be used, to access project settings and information.
     */
    IProjectData getProjectData();

    
	/**
	 * Set content of the task-specific help view.
	 * 
	 * @param id
	 *            Resource ID of the html file which has to be shown.
	 * @param viewOrContext
	 *            Optional view or context object belonging to the title.
	 * @throws TaskHelpNotFoundException
	 *             Thrown if requested task help has not been found.
	 */
    void setTaskHelpContent(String id, Object viewOrContext) throws TaskHelpNotFoundException;

    /**
     * Get tree controller of this layout.
     * 
     * @return ITreeController
     */
    ITreeController getTreeController();
    
    
	/**
	 * Deliver visible status bar for current layout.
	 * 
	 * @return Visible status bar.
	 */
    ETStatusBar getStatusBar();

    
	/**
	 * Gives the controller of the status view, separate from the status bar returned by
	 * getStatusBar.
	 */
	StatusViewController getStatusViewController();

    
	/**
	 * Returns the container of the window rendering the device connected.
	 * @return the container of the window rendering the device connected.
	 */
	public Container getDeviceWindow();

}
