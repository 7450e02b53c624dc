/*
 * Serves strings from a ResourceBundle named by a base name and loaded through the class loader
 * held by ResourcePack. Both getResource and getText request the bundle on each call via
 * getResourceBundle, which falls back to English, then read the key. A missing key becomes a
 * MissingResourceException naming both key and bundle.
 */
package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.utils.Assert;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TextResourcePack extends ResourcePack {
    public static final String TYPE = "TEXT";


    public static TextResourcePack getResourcePackFor(final Class< ? > theClass) {
        final String l_packageName = theClass.getPackage().getName();
        // For a class in package a.b the base name becomes "a/b/textResources"; a bootstrap-loaded
        // class gives a null loader, which the ResourcePack constructor rejects.
        final String l_resourceBundleBaseName = l_packageName.replace('.', '/') + "/textResources";
        final ClassLoader cl = theClass.getClassLoader();
        return new TextResourcePack(l_resourceBundleBaseName, cl);
    }


    private final String m_resourceBundleBaseName;


    /**
     * Takes the system class loader through the no-argument ResourcePack constructor.
     */
    public TextResourcePack(final String resourceBundleBaseName) {
        Assert.evalAssertion(resourceBundleBaseName != null);
        m_resourceBundleBaseName = resourceBundleBaseName;
    }

    public TextResourcePack(final String resourceBundleBaseName, final ClassLoader classLoader) {
        super(classLoader);
        Assert.evalAssertion(resourceBundleBaseName != null);
        m_resourceBundleBaseName = resourceBundleBaseName;
    }


    @Override
    public String getType() {
        return TYPE;
    }


    @Override
    public Object getResource(final String key) throws MissingResourceException {
        return getText(key);
    }


    public String getText(final String key) {
        final ResourceBundle l_resourceBundle = getResourceBundle(m_resourceBundleBaseName);

        try {
            return l_resourceBundle.getString(key);
        }
        catch (final MissingResourceException e) {
            // Rebuilt to add key and bundle name to the message, keeping the original class name
            // and key.
            final String l_msg =
                MessageFormat.format("Cannot find text for key {0} in bundle {1}", new Object[] { key, m_resourceBundleBaseName });
            throw new MissingResourceException(l_msg, e.getClassName(), e.getKey());
        }
    }


    @Override
    public String toString() {
        return "TextResourcePack: " + m_resourceBundleBaseName;
    }
}
