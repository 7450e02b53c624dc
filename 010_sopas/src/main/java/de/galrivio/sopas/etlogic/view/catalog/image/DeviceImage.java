/*
 * Device image backed by sized PNG files in a local folder. On a cache miss the base class calls
 * loadImage, which first copies the matching bundled resource into the folder if no file exists
 * yet and then reads the file from disk into the cache. Any failure in either stage logs a warning
 * and caches the built-in default image for that size instead, so inSize still returns an image.
 * Two instances are equal when folder and name match, regardless of what has been loaded.
 */
package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a device image. The image is cached after first load access, separately for each {@link ImageSize}.
 * If an image is not available in the correct size a default image is used as fallback.
 */
public class DeviceImage extends BaseDeviceImage
{
    //==================================================================================================================
    // CONSTANTS
    //==================================================================================================================

    private static final Logger LOGGER                                  = Logger.getLogger( DeviceImage.class.getName() );

    /**
     * Folder holding one file per size; new File with a null parent resolves the name relative to
     * the working directory.
     */
    private final File          m_imageFolder;
    private final String        m_imageName;

    public DeviceImage( File imageFolder, String imageName )
    {
        m_imageFolder = imageFolder;
        m_imageName = imageName;
    }

    /**
     * Path of the NORMAL-size file; it may not exist yet, since files are only created on first
     * load of that size.
     */
    public File getFile()
    {
        return getFile( m_imageName, ImageSize.NORMAL );
    }

    @Override
    protected void loadImage( ImageSize size )
    {
        try
        {
            // Stage one: make sure the sized file is on disk.
            createImageIfNecessary( m_imageName, size );
        }
        catch( final IOException l_exception )
        {
            LOGGER.log( Level.WARNING, "Could not create image: " + getFile( m_imageName, size ).getAbsolutePath() + ". Default image will be loaded.", l_exception );
            loadDefaultImage( size );
            // Stops here so the second stage does not try to read a file that could not be
            // created.
            return;
        }

        // Stage two: decode from the local file, not the resource, so a file already present in
        // the folder takes precedence.
        try( InputStream l_inputStream = new FileInputStream( getFile( m_imageName, size ) ) )
        {
            addToCache( size, createImage( l_inputStream ) );
        }
        catch( final IOException l_exception )
        {
            // This message omits the exception, unlike the first stage.
            LOGGER.log( Level.WARNING, "Could not find image: " + m_imageName + " in size: " + size.toString() + ". Default image will be loaded." );
            loadDefaultImage( size );
        }
    }

    private void createImageIfNecessary( final String imageName, final ImageSize size ) throws IOException
    {
        // An existing file is never refreshed from the bundled resource.
        if( !getFile( imageName, size ).exists() )
        {
            // findImage looks the file name up relative to DeviceImage's package, so only images
            // shipped with the application can be copied.
            final URL l_imageUrl = findImage( imageName, size );
            if( l_imageUrl == null )
            {
                throw new FileNotFoundException( "Image not found in ET resources." );
            }

            try( InputStream l_defaultImageInput = l_imageUrl.openStream() )
            {
                // No REPLACE_EXISTING, so a file that appears after the exists check, or a missing
                // target folder, throws an IOException and loadImage falls back to the default
                // image.
                Files.copy( l_defaultImageInput, getFile( imageName, size ).toPath() );
            }
        }
    }

    private File getFile( final String imageName, final ImageSize size )
    {
        return new File( m_imageFolder, createImageFileName( imageName, size ) );
    }

    /**
     * Combines folder and name with the factor 31, treating null as 0, matching the fields
     * compared in equals.
     */
    @Override
    public int hashCode()
    {
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_imageFolder == null) ? 0 : m_imageFolder.hashCode());
        l_result = l_prime * l_result + ((m_imageName == null) ? 0 : m_imageName.hashCode());
        return l_result;
    }

    @Override
    public boolean equals( Object obj )
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance is never equal to a DeviceImage.
        if (getClass() != obj.getClass())
            return false;
        final DeviceImage l_other = (DeviceImage) obj;
        if( m_imageFolder == null )
        {
            if( l_other.m_imageFolder != null )
                return false;
        }
        else if( !m_imageFolder.equals( l_other.m_imageFolder ) )
        {
            return false;
        }
        if( m_imageName == null )
        {
            if( l_other.m_imageName != null )
                return false;
        }
        else if( !m_imageName.equals( l_other.m_imageName ) )
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "DeviceImage [m_imageFolder=" + m_imageFolder + ", m_imageName=" + m_imageName + "]";
    }
}
