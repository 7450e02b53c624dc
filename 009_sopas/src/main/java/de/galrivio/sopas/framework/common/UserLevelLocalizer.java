package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class provides conversions between a symbolic {@link UserLevel} name and
 * a readable variant in different languages (e.g. English vs. German). The code
 * is straight forward: convert a user level to a String and vice versa.
 * 
 */
public final class UserLevelLocalizer {

    /** the base name for the location of the resources */
    private static final String BUNDLE_BASENAME = "de.galrivio.sopas.framework.common.userLevels";

    /** the current resource bundle - it could be external */
    private static ResourceBundle ms_current = ResourceBundle.getBundle(BUNDLE_BASENAME);

    /** the German user level names */
    private static Properties ms_german = loadProperties("userLevels_de.properties");

    /** the English user level names */
    private static Properties ms_english = loadProperties("userLevels.properties");

    /**
     * Converts a localized user level string back to a user level object. The
     * user level strings must match on the passed string. It doesn't matter
     * which case it has (lowercase vs. uppercase), i.e.: "user" is the same
     * like "User"
     * 
     * @param userLevelString
     *            the string to be parsed
     * @param device
     *            the device to extract the bundle information
     * @return the matching user level
     */
    public static UserLevel convertLocalizedString(String userLevelString, IDeviceObject device) {
        // A device's own name for a level is checked before the built-in names, so a device
        // override wins. A null text means the device has none for that key.
        if (device != null) {
            for (UserLevel ul : UserLevel.getUserLevels()) {
                String l_resourceKeyForUserLevel = ul.getResourceKeyForUserLevel();
                String l_deviceSpecific = Resources.getText(device, l_resourceKeyForUserLevel, false, null);
                if ((l_deviceSpecific != null) && (l_deviceSpecific.equalsIgnoreCase(userLevelString))) {
                    return ul;
                }
            }
        }
        // fall back to the current, English and German names
        for (UserLevel ul : UserLevel.getUserLevels()) {
            String l_resourceKeyForUserLevel = ul.getResourceKeyForUserLevel();
            // getString throws MissingResourceException if the current bundle lacks the key, so
            // every user level key must exist there.
            String l_current = ms_current.getString(l_resourceKeyForUserLevel);
            String l_english = ms_english.getProperty(l_resourceKeyForUserLevel);
            String l_german = ms_german.getProperty(l_resourceKeyForUserLevel);

            // Case is ignored and the first level in getUserLevels order that matches any of the
            // three names is returned.
            if (l_current.equalsIgnoreCase(userLevelString) || l_english.equalsIgnoreCase(userLevelString)
                    || l_german.equalsIgnoreCase(userLevelString)) {
                return ul;
            }

        }
        // Also reached for a null userLevelString, because equalsIgnoreCase(null) is always false.
        return null;
    }

    /**
     * Returns a string from a user level (based on the current resource bundle
     * chosen)
     * 
     * @param userLevel
     *            the code of the user level
     * @param device
     *            the device to take the device specific string
     * @return the current value for the passed user level
     */
    public static String userLevelToString(UserLevel userLevel, IDeviceObject device) {

        String l_strKey = userLevel.getResourceKeyForUserLevel();
        // The default is read first, so a device without this text falls back to the current
        // bundle. A missing key throws MissingResourceException.
        String l_strDefault = ms_current.getString(l_strKey);
        if (device != null) {
            return Resources.getText(device, l_strKey, l_strDefault);
        } else {
            return l_strDefault;
        }
    }

    /**
     * Loads the internal properties.
     * 
     * @param name
     *            the name of the properties (used to find the location of the
     *            resource in the jar file)
     * @return the properties object
     */
    static Properties loadProperties(String name) {
        // Without a leading '/', the name is resolved relative to this class's package.
        InputStream l_in = UserLevelLocalizer.class.getResourceAsStream(name);
        if (l_in != null) {
            try {
                Properties l_result = new Properties();
                l_result.load(l_in);
                return l_result;
            } catch (IOException e) {
                // ignore
            } finally {
                // Runs whether load succeeds or fails.
                Safely.close(l_in);
            }
        }
        // Reached both for a missing resource and for a read error. Because the static fields call
        // this method, the exception makes class initialization fail.
        throw new RuntimeException("Error loading " + name);
    }

    /**
     * Make the class not instantiable.
     */
    private UserLevelLocalizer() {
    }

}
// end of class UserLevelLocalizer
