package de.galrivio.sopas.one.cloudservices.api.assethub;

import java.util.UUID;

/**
 * This class represents a single asset.
 */
public interface IAsset
{
    String getName();

    UUID getRootUuid();

    int getSequenceNumber();

    IAssetType getAssetType();

    UUID getUuid();

    int getTypeId();

    String getCustomName();

    String getDescription();

    /**
     * The parent assets UUID.
     * 
     * @return parent UUID
     */
    UUID getParentUuid();

    /**
     * Vendor, owner, part and serial numbers come from these details, not from IAsset itself.
     */
    IAssetDetails getAssetDetails();

    String getAssetName();

}
