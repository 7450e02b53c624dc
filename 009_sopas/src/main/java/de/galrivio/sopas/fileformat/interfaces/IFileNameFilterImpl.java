package de.galrivio.sopas.fileformat.interfaces;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

/**
 * This is the implementation of the
 * {@link de.galrivio.sopas.fileformat.interfaces.IFileNameFilter} interface.
 * The {@link #initialize(IPackageEntity)} method is called to retrieve all configuration
 * data from the package entity. After initialization, a file select dialog
 * can be shown.
 * <p>
 * Implementations must provide an empty <code>nullary</code> constructor so they can be called by
 * {@link de.galrivio.sopas.fileformat.admin.FileFormatFactory} for initializing
 * and configuring. 
 *
 */
public interface IFileNameFilterImpl extends IFileNameFilter
{

    /**
     * Initialize this class with properties from the
     * given package entity.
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
