/*
 * Hands the JDK preferences API its roots, each lazily created once by XmlFilePreferences and
 * loaded from XML.
 */
package de.galrivio.sopas.utils.prefs;

import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class XmlFilePreferencesFactory implements PreferencesFactory {
    public Preferences systemRoot() {
        return XmlFilePreferences.getSystemRoot();
    }

    public Preferences userRoot() {
        // Set the user store file name before the first call, since the root is cached afterwards.
        return XmlFilePreferences.getUserRoot();
    }
}
