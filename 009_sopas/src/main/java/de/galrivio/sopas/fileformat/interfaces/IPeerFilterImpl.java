package de.galrivio.sopas.fileformat.interfaces;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

/**
 * This is the implementation of the
 * {@link de.galrivio.sopas.fileformat.interfaces.IPeerFilter} interface.
 * Implementations must provide an empty <code>nullary</code> constructor so they can be called by
 * {@link de.galrivio.sopas.fileformat.admin.FileFormatFactory} for initiating
 * and configuring.
 *
 */
public interface IPeerFilterImpl extends IPeerFilter
{

    /**
     * Initialize this class.
     *
     * @param entity the package entity
     */
    void initialize( IPackageEntity entity );

    /**
     * This method has to be called before removing the
     * package implementation.
     */
    void terminate();

}
