/*
 * Loads each requested size from the bundled DefaultSystemImage resource into the base class
 * cache; getFile yields null.
 */
package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;

import java.io.File;

public class DefaultSystemImage extends BaseDeviceImage
{
    public File getFile()
    {
        return null;
    }

    @Override
    protected void loadImage( ImageSize inSize )
    {
        loadDefaultSystemImage( inSize );
    }
}
