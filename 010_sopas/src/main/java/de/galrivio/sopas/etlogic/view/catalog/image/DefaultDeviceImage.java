/*
 * Supplies the built-in default device image: each size requested through inSize is loaded from
 * the bundled DefaultDeviceImage resource and kept in the base class cache, and getFile yields
 * null.
 */
package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;

import java.io.File;

public class DefaultDeviceImage extends BaseDeviceImage
{

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    @Override
    protected void loadImage( ImageSize inSize )
    {
        loadDefaultImage( inSize );
    }

    public File getFile()
    {
        return null;
    }
}
