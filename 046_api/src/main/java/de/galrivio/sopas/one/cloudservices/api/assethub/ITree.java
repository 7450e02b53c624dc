/*
 * Exposes a tree's UUID, its child assets, asset type, name and sequence number.
 */
package de.galrivio.sopas.one.cloudservices.api.assethub;

import java.util.List;
import java.util.UUID;

public interface ITree
{
    UUID getUuid();

    List<IAsset> getChildren();

    IAssetType getType();

    String getName();

    int getSequenceNumber();
}
