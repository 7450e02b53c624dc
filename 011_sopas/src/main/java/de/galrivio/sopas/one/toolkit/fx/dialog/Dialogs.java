/*
 * Keeps two shared static settings for dialogs, a help provider and a preferences node, each
 * stored and read through plain accessors.
 */
package de.galrivio.sopas.one.toolkit.fx.dialog;

import java.util.prefs.Preferences;

public final class Dialogs {
    /**
     * Null until the matching setter runs; each later call replaces the stored value.
     */
    private static IHelpProvider ms_helpProvider;
    private static Preferences ms_preferences;

    public static void setHelpProvider(final IHelpProvider helpProvider) {
        ms_helpProvider = helpProvider;
    }

    public static void setPreferences(final Preferences preferences) {
        ms_preferences = preferences;
    }

    public static IHelpProvider getHelpProvider() {
        return ms_helpProvider;
    }

    public static Preferences getPreferences() {
        return ms_preferences;
    }
}
