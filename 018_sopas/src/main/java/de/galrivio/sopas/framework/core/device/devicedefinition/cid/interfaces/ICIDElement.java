package de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces;

/**
 * The interface definition for CID elements.
 */
public interface ICIDElement {

    /**
     * Prepares this element for use; terminate is its counterpart. The argument is a sub index,
     * the same kind of index that getSubIndex reports.
     */
    void initialize(int subIdx);

    /**
     * Counterpart of initialize.
     */
    void terminate();

    /**
     * Gets the Name of this item (short form).
     *
     * @return item name
     */
    String getName();

    /**
     * Returns information about availability according to CID file.
     *
     * @return availibility as defined in file
     */
    boolean isPublished();

    /**
     * Returns the index of this Element within the parent defined by each
     * client. Do not mistake this with the index attribute in napi.
     *
     * @return the Index of this element
     */
    int getSubIndex();

    /**
     * Returns the Parent of the element
     *
     * @return the parent
     */
    ICIDElement getParent();

    /**
     * Sets a parent for this item.
     *
     * @param parent the parent of this item
     */
    void setParent(ICIDElement parent);

    /**
     * Gets the full name of this item.
     *
     * @return fully scoped name of the item
     */
    String getFullName();

    /**
     * Get the closest parent for this item which is labeled published.
     *
     * @return closest parent labeld prublished or device (itself)
     */
    ICIDElement getClosestPublishedElement();

    /**
     * Gets the CID root of this item.
     *
     * @return the root object of the CID
     */
    ICIDElement getCIDRoot();
}
