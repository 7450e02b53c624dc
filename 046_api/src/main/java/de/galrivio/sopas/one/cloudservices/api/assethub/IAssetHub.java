package de.galrivio.sopas.one.cloudservices.api.assethub;

import de.galrivio.sopas.one.cloudservices.api.error.CloudException;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Every query and change declares CloudException for connectivity problems, so callers must handle
 * it on each call. Assets form trees: getAvailableTrees returns the trees holding the root assets,
 * and getChildren goes one level down, taking a UUID string, an asset or a tree. The two
 * createAsset overloads differ only in whether a parent is given; without one the asset is created
 * under the root. search matches on partial name, vendor and serial number, and also takes a tree
 * UUID and the apps the asset is assigned to.
 */
public interface IAssetHub
{
    /**
     * Returns the asset with the given uuid.
     * 
     * @param uuid
     *            of asset to be found
     * @return found asset
     * @throws CloudException
     *             on cloud connectivity problems
     */
    IAsset getAsset(String uuid) throws CloudException;

    /**
     * Returns all trees of assethub. The given {@link ITree} contains the root assets for which the sub-assets
     * can be found in the contained children.
     * 
     * @return the list of available trees
     * @throws CloudException
     *             on cloud connectivity problems
     */
    List<ITree> getAvailableTrees() throws CloudException;

    /**
     * Returns the children of the asset with the given uuid.
     * 
     * @param parentUuid
     *            to get children for
     * @return list of children to the given parent
     * @throws CloudException
     *             on cloud connectivity problems
     */
    List<IAsset> getChildren(String parentUuid) throws CloudException;

    /**
     * Returns the children of the given asset.
     * 
     * @param parentAsset
     *            to get children for
     * @return list of children to the given parent
     * @throws CloudException
     *             on cloud connectivity problems
     */
    List<IAsset> getChildren(IAsset parentAsset) throws CloudException;

    /**
     * Return the children of the specified tree.
     */
    List<IAsset> getChildren(ITree tree) throws CloudException;

    /**
     * Checks if a device already exist in the asset hub.
     * 
     * @param vendorId
     *            the vendor ID of the device to look for
     * @param productId
     *            the product ID of the device to look for
     * @return true if a device with the specified vendor and product IDs is found; otherwise, false
     * @throws CloudException
     *             on cloud connectivity problems
     */
    boolean deviceExists(int vendorId, int productId) throws CloudException;

    /**
     * Searches asset with the given criteria.
     * 
     * @param partialName
     *            part of the name of the asset
     * @param partialVendor
     *            part of the vendor of the asset
     * @param partialSerialNumber
     *            part of the serial number of the asset
     * @param treeUuid
     *            the tree in which the asset should be searched in
     * @param assignedToApps
     *            the apps the asset is assigned to
     * @return a filtered list of assets
     * @throws CloudException
     *             on cloud connectivity problems
     */
    List<IAsset> search(String partialName, String partialVendor, String partialSerialNumber, UUID treeUuid, String[] assignedToApps)
            throws CloudException;

    /**
     * Create a new asset with the given name as well as the given custom name, description, vendor, owner, part
     * number and date in the specified parent.
     * 
     * @param parent
     *            the parent to create in
     * @param type
     *            the type of the asset
     * @param assetName
     *            the name of the asset
     * @param customName
     *            a custom name for the asset
     * @param assetDescription
     *            optional asset description
     * @param vendor
     *            the vendor of the asset
     * @param owner
     *            the owner of the asset
     * @param partNumber
     *            the part number of the asset
     * @param commissioningDate
     *            the commission date of the asset
     * @return the new asset
     * @throws CloudException
     *             on cloud connectivity problems
     */
    IAsset createAsset(IAsset parent, IAssetType type, String assetName, String customName, String assetDescription, String vendor,
            String owner, String partNumber, Date commissioningDate) throws CloudException;

    /**
     * Create a new asset with the given name as well as the given custom name, description, vendor, owner, part
     * number and date under the root.
     * 
     * @param type
     *            the type of the asset
     * @param assetName
     *            the name of the asset
     * @param customName
     *            a custom name for the asset
     * @param assetDescription
     *            optional asset description
     * @param vendor
     *            the vendor of the asset
     * @param owner
     *            the owner of the asset
     * @param partNumber
     *            the part number of the asset
     * @param commissioningDate
     *            the commission date of the asset
     * @return the new asset
     * @throws CloudException
     *             on cloud connectivity problems
     */
    IAsset createAsset(IAssetType type, String assetName, String customName, String assetDescription, String vendor, String owner,
                       String partNumber, Date commissioningDate) throws CloudException;

    /**
     * Create a new child asset in the specified parent.
     */
    IAsset createChild(IAsset parent, IAssetType type, String assetName, String customName, String assetDescription, String vendor,
            String owner, String partNumber, Date commissioningDate) throws CloudException;

    /**
     * Declares CloudException like the other calls, so a failed delete is reported by exception
     * rather than by a return value. It takes an asset object, not a UUID string as getAsset does.
     */
    void deleteAsset(IAsset asset) throws CloudException;

    /**
     * Unlike the other calls this declares no CloudException, so reachability comes back as a
     * plain boolean. Callers can check it before issuing requests that throw on connectivity
     * problems.
     */
    boolean isReachable();

}
