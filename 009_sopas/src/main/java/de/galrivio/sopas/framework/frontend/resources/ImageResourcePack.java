package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.resources.ResourcePack;
import de.galrivio.sopas.framework.common.util.Assert;

import java.awt.Image;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.logging.Level;

/**
 * Resource pack with image information.
 *
 */
public class ImageResourcePack extends ResourcePack {

    /**
     * Type of the resources in this pack.
     */
    public static final String TYPE = "IMAGE";
    /**
     * Image cache for resource images.
     */
    protected ImageCache imageCache;

    /**
     * Resource Bundle base name which maps resource keys to resource image names.
     */
    protected final String resourceBundleBaseName;

    /**
     * Constructs an ImageResourcePack. The image resource bundle provides entries,
     * that allows for mapping resource image keys to resource image file names (relative to a certain path).
     *
     * @param imageResourceBundleBaseName Base name of the bundle for all image resources
     * of this pack.
     * @param imageBasePath Base path for all image resources of this pack.
     */
    public ImageResourcePack(String imageResourceBundleBaseName, String imageBasePath) {
        this(imageResourceBundleBaseName, imageBasePath, ClassLoader.getSystemClassLoader());
    }
    
    /**
     * Constructs an ImageResourcePack. The image resource bundle provides 
     * entries, which allows for mapping resource image keys to resource image 
     * file names (relative to a certain path).
     *
     * @param resourceBundleBaseName Base name of the bundle for all image resources
     * of this pack.
     * @param imageBasePath Base path for all image resources of this pack.
     * @param classLoader Class loader used to load the bundle and the images.
     */
    public ImageResourcePack(
            String resourceBundleBaseName, String imageBasePath, 
            ClassLoader classLoader) {
        // The same loader serves both the bundle and the images.
        super(classLoader);

        Assert.evalAssertion(resourceBundleBaseName != null);
        Assert.evalAssertion(imageBasePath != null);

        this.resourceBundleBaseName = resourceBundleBaseName;
        // Image names taken from the bundle are resolved under imageBasePath.
        this.imageCache = new ImageCache(imageBasePath, classLoader);
    }

    /**
     * Get the resource pack type
     * @return String constant "{@link #TYPE}".
     */
    public String getType() {
        return TYPE;
    }

    /**
     * Gets the resource image by the resource key.
     *
     * @param resourceKey
     * @return Image which is identified by given resourceKey, or null if not found.
     * @exception MissingResourceException Is thrown when the key does not
     * exist in the given resource bundle.
     */
    public Image getImage(String resourceKey)
            throws MissingResourceException {

        // Safe as long as the cache only produces Image objects or null.
        return (Image) getResource(resourceKey);
    }

    /**
     * @see ResourcePack#getResource
     * {@inheritDoc }
     *
     * @param resourceKey
     * @return Image which is identified by given resourceKey, or null if not found.
     * @exception MissingResourceException Is thrown when the key does not
     * exist in the given resource bundle.
     */
    @Override
    public Object getResource(String resourceKey) throws MissingResourceException {
        // resource bundle holds image name
        String l_resourceImageName =
                getResourceBundle(resourceBundleBaseName).
                getString(resourceKey);
        // The bundle lookup sits outside the try, so a key missing from the bundle still
        // propagates MissingResourceException. Only a missing image file is turned into null.
        try {
            // load resource image via image cache
            return imageCache.get(l_resourceImageName);
        } catch (final MissingResourceException mre) {
            final String msg =
                    MessageFormat.format(
                    "Error retrieving image name for {0} from ResourceBundle {1}.",
                    resourceKey, resourceBundleBaseName);
            LOG.log(Level.WARNING, msg);
            return null;
        }
    }
}
