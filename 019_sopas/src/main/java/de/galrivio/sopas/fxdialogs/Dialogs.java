/*
 * Keeps two process-wide static settings, a help provider and a preferences node, which callers
 * set and any code reads back through the matching static getters.
 */
package de.galrivio.sopas.fxdialogs;

import java.util.prefs.Preferences;

/**
 * A static holder (singleton) of some application wide settings.
 */
public final class Dialogs
{
    private static IHelpProvider ms_helpProvider;
    private static Preferences ms_preferences;

    public static void setHelpProvider(IHelpProvider helpProvider)
    {
        ms_helpProvider = helpProvider;
    }

    public static void setPreferences(Preferences preferences)
    {
        ms_preferences = preferences;
    }

    public static IHelpProvider getHelpProvider()
    {
        // Returns null until setHelpProvider has been called, so callers must handle a missing
        // provider.
        return ms_helpProvider;
    }

    public static Preferences getPreferences()
    {
        return ms_preferences;
    }
}
