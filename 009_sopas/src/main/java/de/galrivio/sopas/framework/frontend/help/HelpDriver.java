package de.galrivio.sopas.framework.frontend.help;

import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Provides common interface to the online help system. It is a wrapper for the resource bundle where the
 * help IDs are located.
 *
 */
public class HelpDriver {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(HelpDriver.class);

    private HelpDriver() {
    }

    /**
     * Looks up a help ID in this class's resource bundle, for example for the key "group.info".
     */
    public static String getHelpID(final String p_strKey) {
        return RES.getString(p_strKey);
    }
}
