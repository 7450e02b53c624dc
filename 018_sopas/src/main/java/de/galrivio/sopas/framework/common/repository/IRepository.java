package de.galrivio.sopas.framework.common.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

/**
 * A repository of packages.
 *
 */
public interface IRepository
{
    // === query =======================================================================

    /**
     * All resource helpers with already mapped resources.
     * @return A non-<code>null</code> list.
     */
    List<IPackageEntity> getResourceHelpers();

    /**
     * Extract a helper with a known identifier.
     * @param p_ident The component identifier.
     * @return A non-<code>null</code> object.
     */
    IPackageEntity getHelperByIdent(final Ident p_ident);
}
