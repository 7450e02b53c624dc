/*
 * Creates JavaFX device images bound to the all-users device images folder and downloads new
 * images into that folder. save skips files already present; otherwise it writes the download to a
 * temporary file in the same folder and moves it into place, so an interrupted download never
 * appears under the final name.
 */
package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.update.URLParser;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImageFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.scene.image.Image;

/**
 * This class allows to create various types of device images.
 */
public class DeviceImageFactory implements IDeviceImageFactory<Image>
{

    /**
     * Read once when the factory is constructed; every image and download uses this folder.
     */
    private final File m_imageFolder = ETFolders.getAllUsersDeviceImagesFolder();

    public IDeviceImage<Image> createDeviceImage( String name )
    {
        return new DeviceImage( m_imageFolder, name );
    }

    public IDeviceImage<Image> createDefaultDeviceImage()
    {
        return new DefaultDeviceImage();
    }

    public IDeviceImage<Image> createDefaultSystemImage()
    {
        return new DefaultSystemImage();
    }

    public void save( URL urlToImage ) throws IOException
    {
        final String l_fileName = URLParser.getFileNameWithExtension( urlToImage );

        final File l_localImageFile = new File( m_imageFolder, l_fileName );
        if( l_localImageFile.exists() )
        {
            return;
        }

        // The temporary file sits in the target folder so the later move stays on one file system.
        final Path l_tempFile = Files.createTempFile( m_imageFolder.toPath(), l_fileName, ".tmp" );
        try( InputStream l_input = urlToImage.openStream() )
        {
            Files.copy( l_input, l_tempFile, StandardCopyOption.REPLACE_EXISTING );
            // REPLACE_EXISTING covers a file written by another caller since the exists check.
            Files.move( l_tempFile, l_localImageFile.toPath(), StandardCopyOption.REPLACE_EXISTING );
        }
        finally
        {
            // After a successful move nothing is left to delete; after a failure this removes the
            // partial temporary file.
            Files.deleteIfExists( l_tempFile );
        }
    }
}
