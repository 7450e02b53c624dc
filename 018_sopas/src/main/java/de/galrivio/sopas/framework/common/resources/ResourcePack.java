package de.galrivio.sopas.framework.common.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for resource packs. A resource pack is simply a predefined context which contains specific information.
 * <p>
 * The context is determined by two search criteria:
 * <ul>
 * <li>The owner of a resource (The owner is the class the resource was defined for. For an instance which is typically an object.)
 * <li>The resource name
 * </ul>
 * <p>
 * Implementations of ResourcePack provide convenience methods to access contents of specific types.
 * <p>
 * A resource pack must have a pseudo constructor with a single Classloader parameter. This is necessary as such a resource pack
 * may get accessed via the framework which uses a different context than the UI
 */
public abstract class ResourcePack {
    /**
     * Shared with subclasses, so their messages are logged under the ResourcePack logger name.
     */
    protected static final Logger LOG = Logger.getLogger(ResourcePack.class.getName());

    private final ClassLoader m_classLoader;

    /**
     * Returns the type of this ResourcePack.
     * 
     * @return the type of this ResourcePack.
     */
    public abstract String getType();

    /**
     * Returns the resource with the specified key.
     * 
     * @param key
     * @return The resource with the specified key.
     * @throws MissingResourceException if no resource can be found
     */
    public abstract Object getResource(String key) throws MissingResourceException;

    /**
     * Creates a resource pack. The ClassLoader will be automatically the system classloader.
     */
    protected ResourcePack() {
        // A pack built this way can only see bundles and classes reachable from the system class
        // loader.
        this(ClassLoader.getSystemClassLoader());
    }

    /**
     * Creates a resource pack with the specified ClassLoader
     * 
     * @param classLoader The classLoader to use. Must not be null.
     */
    protected ResourcePack(final ClassLoader classLoader) {
        // Every later bundle lookup uses this loader, so a null one is rejected here instead of
        // failing on first use.
        if (classLoader == null) {
            throw new NullPointerException();
        }
        m_classLoader = classLoader;
    }

    /**
     * does the job of {@link ResourceBundle#getBundle}. In addition, if the first lookup is unsuccessful, a second one is tried with a
     * Locale of english.
     * 
     * @param bundleBaseName the full name of the ResourceBundle
     * @return the desired ResourceBundle.
     * @throws MissingResourceException if no ResourceBundle can be located by any means.
     */
    protected ResourceBundle getResourceBundle(final String bundleBaseName) throws MissingResourceException {
        // Read on every call, so a change of the default locale affects the next lookup.
        final Locale l_currentLocale = Locale.getDefault();
        try {
            return ResourceBundle.getBundle(bundleBaseName, l_currentLocale, getClassLoader());
        }
        catch (MissingResourceException e) {
            // Retried with English only when the default-locale lookup fails outright.
            try {
                return ResourceBundle.getBundle(bundleBaseName, Locale.ENGLISH, getClassLoader());
            }
            catch (MissingResourceException e1) {
                final String l_msg = MessageFormat.format("Error loading resource bundle ''{0}''.", bundleBaseName);
                LOG.log(Level.SEVERE, l_msg);
                // The rethrown exception carries the class name and key of the first,
                // default-locale failure, not of the English retry.
                throw new MissingResourceException(l_msg, e.getClassName(), e.getKey());
            }
        }
    }

    /**
     * Get associated ClassLoader.
     * 
     * @return associated ClassLoader.
     */
    public ClassLoader getClassLoader() {
        return m_classLoader;
    }
}
