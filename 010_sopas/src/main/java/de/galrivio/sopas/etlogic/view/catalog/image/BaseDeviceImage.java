package de.galrivio.sopas.etlogic.view.catalog.image;

import de.galrivio.sopas.framework.sdd.update.repository.IDeviceImage;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

/**
 * Represents a JavaFx image. The image is cached after first load access, separately for each {@link ImageSize}.
 */
public abstract class BaseDeviceImage implements IDeviceImage<Image>
{
    //==================================================================================================================
    // CONSTANTS
    //==================================================================================================================

    private static final Logger LOGGER                                                                  = Logger.getLogger( BaseDeviceImage.class.getName() );
    /**
     * Base names only; size and extension are added by createImageFileName.
     */
    private static final String DEFAULT_DEVICE_IMAGE_NAME                                               = "DefaultDeviceImage";
    private static final String DEFAULT_SYSTEM_IMAGE_NAME                                               = "DefaultSystemImage";
    /**
     * Used both as the ImageIO format name and, with a leading dot, as the file extension, so the
     * two always match.
     */
    private static final String FILE_FORMAT                                                             = "png";
    private static final String FILE_EXTENSION                                                          = "." + FILE_FORMAT;

    //==================================================================================================================
    // ATTRIBUTES
    //==================================================================================================================

    private final HashMap<ImageSize, Image>                                                             m_imageCache            = new HashMap<>();

    //==================================================================================================================
    // PUBLIC INTERFACE
    //==================================================================================================================

    @Override
    public Image inSize( ImageSize inSize )
    {
        // A missing entry and a null entry both trigger loading; if loadImage stores nothing, the
        // next call tries again.
        if( m_imageCache.get( inSize ) == null )
        {
            loadImage( inSize );
        }

        return m_imageCache.get( inSize );
    }

    @Override
    public byte[] inRaw( ImageSize rawSize )
    {
        // The JavaFX image is converted to an AWT image so that ImageIO can encode it.
        BufferedImage l_image = SwingFXUtils.fromFXImage( inSize( rawSize ), null );

        try( ByteArrayOutputStream l_os = new ByteArrayOutputStream() )
        {
            ImageIO.write( l_image, FILE_FORMAT, l_os );
            // The bytes are always PNG encoded, whatever format the source file had.
            return l_os.toByteArray();
        }
        catch ( final IOException l_ioe )
        {
            // A short message is logged at SEVERE, and the stack trace only at FINE.
            LOGGER.log( Level.SEVERE, "Failed to write image to byte array: " + l_ioe.getMessage() );
            LOGGER.log( Level.FINE, "Failed to write image to byte array!", l_ioe );
        }

        // Callers get null when encoding fails.
        return null;
    }

    /**
     * Loads an compatible Image in a given size.
     *
     * @param inSize
     *          The size of the Image to be loaded.
     */
    protected abstract void loadImage( ImageSize inSize );

    /**
     * Loads predefined default image in the requested {@link ImageSize}.
     *
     * @param size Requested size of the image.
     */
    protected void loadDefaultImage( final ImageSize size )
    {
        // The resource is opened and closed here; only the decoded image is kept in the cache.
        try( InputStream l_inputStream = findImage( DEFAULT_DEVICE_IMAGE_NAME, size ).openStream() )
        {
            m_imageCache.put( size, createImage( l_inputStream ) );
        }
        catch( final IOException l_exception )
        {
            LOGGER.log( Level.WARNING, "Could not create default image: ", l_exception );
        }
    }

    /**
     * Loads predefined default system image in the requested {@link ImageSize}.
     *
     * @param size Requested size of the image.
     */
    protected void loadDefaultSystemImage( final ImageSize size )
    {
        // Same as loadDefaultImage, but with the system image name.
        try( InputStream l_inputStream = findImage( DEFAULT_SYSTEM_IMAGE_NAME, size ).openStream() )
        {
            m_imageCache.put( size, createImage( l_inputStream ) );
        }
        catch( final IOException l_exception )
        {
            LOGGER.log( Level.WARNING, "Could not create default image: ", l_exception );
        }
    }

    /**
     * Searches a requested image within the resources folder.
     *
     * @param imageName
     *          Name of the requested default image.
     * @param size
     *          Size of the requested default image.
     * @return Returns an URL to the given image in an not cached state.
     */
    protected URL findImage( final String imageName, final ImageSize size )
    {
        // Resolved relative to the package of DeviceImage, so the default images must lie in the
        // resources of this package.
        return DeviceImage.class.getResource( createImageFileName( imageName, size ) );
    }

    /**
     * Creates an image filename in the requested size with the correct extension.
     *
     * @param imageName
     *          Name of the image to be generated.
     * @param size
     *          Size of the image to be generated.
     * @return The filename of the given attributes.
     */
    protected String createImageFileName( final String imageName, final ImageSize size )
    {
        // The size is worked into the name by ImageSize before ".png" is appended, so each size
        // maps to its own file.
        return size.appendSize( imageName ) + FILE_EXTENSION;
    }

    /**
     * Creates the image from the given inputStream
     */
    protected Image createImage( final InputStream inputStream )
    {
        return  new Image( inputStream );
    }

    /**
     * Add the loaded image to the internal cache.
     * @param size
     *          Size of the image added to the cache.
     * @param image
     *          Image added to the cache.
     */
    protected void addToCache( final ImageSize size, final Image image )
    {
        // Overwrites any image already cached for this size.
        m_imageCache.put( size, image );
    }

}
