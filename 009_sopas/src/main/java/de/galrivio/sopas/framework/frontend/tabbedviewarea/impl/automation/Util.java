package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation;

import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * this class includes all methods and a logger,
 * used by multiple automata classes
 */
public final class Util {

    /** logger*/
    private static final Logger LOG = Logger.getLogger(Util.class.getName());

    /**
     * Moves a tab from one container to another.
     * @param tabViewPanel     tab view panel owning the containers
     * @param srcContainer     source container
     * @param srcTabIndex      source container tab index
     * @param destContainer    destination container
     */
    public static void moveTab(ITabViewPanel tabViewPanel, TabContainer srcContainer, int srcTabIndex, TabContainer destContainer) {
        // source component
        Component l_toBeMoved = srcContainer.getComponentAt(srcTabIndex);
        // The tab's own terminate runs before it is moved and its initialize after, so it is never
        // active while changing containers.
        if (l_toBeMoved != null) {
            // Notify move-source
            if (l_toBeMoved instanceof IViewElement) {
                ((IViewElement)l_toBeMoved).terminate();
            }

            // Release and move component
            destContainer.add(l_toBeMoved);

            // Notify move-destination
            if (l_toBeMoved instanceof IViewElement) {
                ((IViewElement)l_toBeMoved).initialize();
            }

            // The destination becomes the current container after every successful move.
            tabViewPanel.setCurrentTabContainer(destContainer);

        } else {
            // The logged container index is the panel's current one. No tab moves and nothing is
            // thrown.
            int l_srcContainerIndex = tabViewPanel.getCurrentTabContainerIndex();

            LOG.log(Level.SEVERE,"Trying to move non existant Tab from container {0} index {1}.", new Object[] {
                   new Integer(l_srcContainerIndex), new Integer(srcTabIndex)});
        }
    }


    /**
     * private empty constructor
     */
    private Util(){
        // intentionally empty
    }
}
