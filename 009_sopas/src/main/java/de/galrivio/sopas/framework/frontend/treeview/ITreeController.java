package de.galrivio.sopas.framework.frontend.treeview;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.treeview.visitor.GetPrintXMLVisitor;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JTree;

/**
 * Tree Controller Interface.
 */
public interface ITreeController {

    /**
     * Tree layout identifiers. Refer to them through these constants rather than repeating the
     * literal strings.
     */
    public static final String DEFAULT_LAYOUT = "DefaultLayout";
    public static final String TOPOLOGY_LAYOUT = "TopologyLayout";
    /**
     * Property name for changed current node context.
     * @see #getCurrentNodeContext()
     */
    public static final String CURRENT_NODE_CONTEXT = "CurrentDeviceContext";

    /**
     * Listeners registered for CURRENT_NODE_CONTEXT are told when this value changes. The property
     * string is "CurrentDeviceContext", not a name built from this method, so always register with
     * the constant.
     */
    IContext getCurrentNodeContext();

    /**
     * The context the controller was set up with, shared by the whole tree. It is separate from
     * getCurrentNodeContext(), which is replaced through setCurrentNodeContext while the tree is
     * in use.
     */
    IContext getContext();

    /**
     * Get the start component for the device tree.
     * @return the start component
     */
    Component getTreeComponent();

    /**
     * Get the current device tree itself.
     * @return The current device tree
     */
    JTree getTree();

    /**
     * Get the page contexts available for the specified page identity.
     * @param pageIdent
     * @return The page contexts of the searched page identity, or null if it is not available
     */
    IDevicePageContext getPageContext(DevicePageIdent pageIdent);

    /**
     * Open a page in the active page container (top left by default).
     * @param pageContext The page context with all information to open the page
     * @return The newly opened page or the page which it was already opened on
     */
    IDevicePage openDevicePage(IDevicePageContext pageContext);

    /**
     * Open a page in the page container at the specified location (preferred 0 to 3, top left to bottom right).
     * If index is -1 and the page already is opened, it is selected, otherwise it is opened in the
     * active tab (this is identical to openDevicePage(IDevicePageContext pageContext)).
     * If the index is greater than 0, a page that is not already
     * opened in this page container is opened in this page container.
     * @param pageContext The page context with all information to open the page
     * @param tabContainerIndex The location to open the page at
     * @return The newly opened page or the page which it was already opened on
     */
    IDevicePage openDevicePageIn(IDevicePageContext pageContext, int tabContainerIndex);

    /**
     * Open a new page in the previously active page container (top left by default).
     * As opposed to openPage(IDevicePageContext pageContext), this does not check if the
     * page already exist.
     * @param pageContext The page context with all infos to open the specified page
     * @return The newly opened page
     */
    IDevicePage openNewDevicePage(IDevicePageContext pageContext);

    /**
     * Open a new page in the page container at the specified location (preferred 0 to 3, top left to bottom right).
     * As opposed to openPage(IDevicePageContext pageContext), this does not check if the
     * page already exist. If the index is -1, it is opened in the handling container (this is
     * identical to openNewDevicePage(IDevicePageContext pageContext)).
     * @param pageContext The page context with all information to open the page
     * @param tabContainerIndex The location to open the page at
     * @return The newly opened page
     */
    IDevicePage openNewDevicePageIn(IDevicePageContext pageContext, int tabContainerIndex);

    /**
     *
     * @param context
     * @return The original text path to the page behind the specified device page context
     */
    String getTextPathToDevicePage(IDevicePageContext context);

    /**
     * Remove the page for the specified page identity.
     * @param devicePageIdent The page identity of the page of which the existing device page should be removed
     */
    void removeDevicePage(DevicePageIdent devicePageIdent);

    /**
     *
     * @param device The device of the process to retrieve the printables from
     * @param onlyDisplayedPages If set to true, only pages that are currently displayed are shown,
     * otherwise all pages are shown.
     * @return The pages that should be printed
     */
    List<GetPrintXMLVisitor.Printable> getPrintables(IDeviceObject device,
        boolean onlyDisplayedPages);

    /**
     * Generates the page specified by the device page context, logs an error in case the page could not be created.
     * @param context The page context specifying the page to be generated.
     * @return The generated page or null if the page could not be generated.
     */
    IDevicePage createAndInitDevicePage(IDevicePageContext context);

    /**
     * Should only be used to find an existing device page. If the page has to be generated if non existing, use goto(DevicePageIdent ident) from the frontend device instead.
     * @param pageidentifyer specifying the page.
     * @return The existing page
     */
    IDevicePage getFindExistingDevicePageByPageIdent(
        DevicePageIdent pageidentifyer);

    /**
     * Get a compare XML document for the pages of the device.
     * @param device the device for which the pages should be found and compared
     * @return XML document comparing the pages
     */
    String getCompareXML(IDeviceObject device);

    /**
     * Select the node for an existing page in the device tree.
     * @param devicePageIdent The page identity specifying the page
     */
    void selectPageNodeByPageIdent(DevicePageIdent devicePageIdent);

    /**
     * The tab view controller that holds the opened device pages. Opening, finding and removing
     * pages all go through it, so it has to be present before any of those calls.
     */
    ITabViewController getTabViewController();

    /**
     * Collapse all items of the device tree.
     */
    void collapseAllTreeItems();

    /**
     * Expand all items of the device tree.
     */
    void expandAllTreeItems();

    /**
     * Get the index of the specific node context as child of its parent.
     * @param context the context for which the node index is searched
     * @return the node index of the specified context
     */
    int getNodeIndex(IContext context);

    /**
     * Get the max node index of the device tree.
     * @return the max node index
     */
    public int getMaxNodeIndex();

    /**
     * Set the context of a specific node to the specified index of its parent.
     * @param context the context that should be added to another index of its parent
     * @param newIndex the new index of the context in its parent
     */
    void setNodeIndex(IContext context, int newIndex);

    /**
     * Add the specified property change listener to the listener list.
     * @param property the property name
     * @param l the change listener
     */
    void addPropertyChangeListener(String property, PropertyChangeListener l);

    /**
     * Add the specified property change listener to the listener list.
     * @param l the change listener
     */
    void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * Remove the specified property change listener to the listener list.
     * @param property the property name
     * @param l the change listener
     */
    void removePropertyChangeListener(String property, PropertyChangeListener l);

    /**
     * Remove the specified property change listener to the listener list.
     * @param l the change listener
     */
    void removePropertyChangeListener(PropertyChangeListener l);

    /**
     * Replaces the current node context and fires a CURRENT_NODE_CONTEXT change carrying the old
     * and new value. Setting the same instance again fires nothing. Null is accepted and is
     * reported like any other change.
     */
    void setCurrentNodeContext(IContext newCurrentNodeContext);

    /**
     * Open all pages with the device.
     * @param device the process to retrieve pages from
     */
    void openAllPages(final IDeviceObject device);

}
