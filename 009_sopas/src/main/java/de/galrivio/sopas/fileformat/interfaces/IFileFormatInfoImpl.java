package de.galrivio.sopas.fileformat.interfaces;

import de.galrivio.sopas.fileformat.common.FileFormatException;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;

/**
 * This is the implementation of the
 * {@link de.galrivio.sopas.fileformat.interfaces.IFileFormatInfo} interface.
 * Implementations must provide an empty <code>nullary</code> constructor so they can be called by
 * {@link de.galrivio.sopas.fileformat.admin.FileFormatFactory} for initiating
 * and configuring. 
 * 
 */
public interface IFileFormatInfoImpl extends IFileFormatInfo
{

    /**
     * This method initializes the file format implementation. It will
     * read configuration data from the package entity. After initialization
     * the file format provides methods for application to read information
     * about file format.
     * 
     * @param packageEntity the package entity
     * @throws FileFormatException if there was any error with the
     *         configuration data.
     */
    void initialize( PackageEntityHelper packageEntity ) throws FileFormatException;

}
