package de.galrivio.sopas.et.swinggui.multiview.layout;

import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.taskhelp.TaskHelpNotFoundException;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

/**
 *	Interface that implements unique requirements for the ET.
 *
 */
public interface ILayout extends de.galrivio.sopas.framework.frontend.layout.ILayout
{
	
//----------------------------------------------------------------------------
//	Public Methods
//----------------------------------------------------------------------------

	public String getName();

	/**
	 * initialization of the user interface.
	 * This is called directly after creation of the ILayout object.
	 * @param asm the application state manager.
	 * @param core the application core.
	 */
	public void initialize(IAppStateManager asm, IETCore core);

	/**
	 * shut tear-down the user interface and any sub-components.
	 */
	public void terminate();

	/**
	 * reset the layout but do not remove resources.
	 */
	public void resetLayout();

    /**
     * Return the controller for the tabbed view area.
     * @return the controller for the tabbed view area.
     */
    public ITabViewController getTabViewController();

    /**
     * The default layout returns its tree controller here, so the tree and the page management are
     * one object.
     */
    public IPageManager getPageManager();

    /**
     * Return an action that closes the project.
     */
	public IToolAction getCloseProjectAction();

	/**
	 * Get the maximum number of devices in the project for the current layout.
	 * @return the maximum number of devices; 0 means no limit.
	 */
	public int getMaxDevicesInProject();

    /**
     * Implementations may ignore the call; the default layout does nothing and never throws.
     */
    public void setTaskHelpContent(String contentid, Object autoHide) throws TaskHelpNotFoundException;

	/**
	 * @return the controller for the tree view.
	 */
	public ITreeController getTreeController();
}
