package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.resources.Cache;
import de.galrivio.sopas.utils.Assert;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Simple image cache that loads and caches image objects and provides access to resource images.
 * 
 */
public class ImageCache extends Cache {

    /**
     * Logger for this class.
     */
    private static final Logger LOG = Logger.getLogger(ImageCache.class.getName());

    /**
     * Base path for resource objects.
     */
    private final String m_basePath;
    /**
     * Classloader that all resource objects are loaded from.
     */
    private final ClassLoader m_classLoader;

    /**
     * Constructor. Fetches the system classloader by default and fetches all
     * resources relative to this class loader.
     *
     * @param path Base path for the images.
     */
    public ImageCache(final String path) {
        this(path, ClassLoader.getSystemClassLoader());
    }

    /**
     * Constructor
     * @param path Base path for the images.
     * @param classLoader Classloader that all resource objects are loaded from.
     */
    public ImageCache(final String path, final ClassLoader classLoader) {
        Assert.evalAssertion(path != null);
        Assert.evalAssertion(classLoader != null);

        // Guarantees a trailing slash so keys append as child paths, e.g. "img" and "a.png" give
        // "img/a.png".
        if (!path.endsWith("/")) {
            m_basePath = new StringBuilder(path).append("/").toString();
        } else {
            m_basePath = path;
        }
        m_classLoader = classLoader;
    }

    /**
     * @see Cache#createCachedObject
     *
     * {@inheritDoc }
     * @throws MissingResourceException if the image can not be found.
     */
    @Override
    protected Object createCachedObject(String key) throws MissingResourceException {
        Image l_result = null;
        // The key is resolved relative to the base path through the configured class loader.
        URL l_resource = m_classLoader.getResource(new StringBuilder(m_basePath).append(key).toString());
        if (l_resource != null) {
            LOG.log(Level.FINE, "Trying to load Image {0}", l_resource);
            try {
                InputStream in = l_resource.openStream();
                try {
                    // The whole stream is buffered in memory before ImageIcon decodes it.
                    l_result = new ImageIcon(in.readAllBytes()).getImage();
                } finally {
                    in.close();
                }
            } catch (final IOException ioe) {
                LOG.log(Level.WARNING, "Error loading image", ioe);
            }
        }

        // Only a missing resource throws, which lets callers tell "not found" apart from "failed
        // to load".
        if (l_resource == null) {
            String l_msg;

            l_msg = MessageFormat.format("Error loading image {0} from {1}.", key, m_basePath);

            throw new MissingResourceException(l_msg, ImageCache.class.getName(), key);
        }

        return (l_result);
    }
}
