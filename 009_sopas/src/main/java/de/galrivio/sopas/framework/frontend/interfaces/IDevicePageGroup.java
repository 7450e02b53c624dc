package de.galrivio.sopas.framework.frontend.interfaces;

/**
 * Groups are placed in devicepages as well on treeitems in the treeview as in window mode and
 * editmode. When toggling between edit and pagemode, we must recreate the tree structure
 * to always new components.
 * This class has methods in order to handle data in the tree-representation as well
 * in the view-representation.
 *
 */
public interface IDevicePageGroup extends IEditElement{

    /** calculate the width of the longest label */
    public int calculateLargestLabel();

    /** set the width of the element label according to the largest label **/
    public void setElementLabelSize(int elementLabelWidth);

    /** initialize all elementTypes in the retrieved etCore structure */
    public void initializeAllEditElements();

}
