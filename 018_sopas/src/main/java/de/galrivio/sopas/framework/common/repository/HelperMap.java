package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.BuildInfoComparator;

import java.util.TreeMap;

/**
 * Map from {@link BuildInfo} keys to {@link IPackageEntity} items.
 */
public class HelperMap
    extends TreeMap<BuildInfo, IPackageEntity>
{
    /**
     * BuildInfoComparator orders the keys and decides equality, so keys it treats as equal share
     * one entry.
     */
    public HelperMap()
    {
        super(new BuildInfoComparator());
    }
}
