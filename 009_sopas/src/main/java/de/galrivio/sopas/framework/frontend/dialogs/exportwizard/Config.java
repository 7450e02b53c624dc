package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import de.galrivio.sopas.framework.common.UserLevel;

/**
 * All supported configuration items used for device export wizards.
 *
 */
public enum Config {

    SERIALNUMBER,
    USERLEVEL,
    PASSWORD;

    /**
     * Converts a string that represents an integer value of {@link UserLevel} into {@link UserLevel}.
     *
     * @param configValue the String configuration value, e.g. "4".
     * @return the {@code UserLevel} or {@code null} if the parameter could not be translated into an integer.
     */
    public static UserLevel configToUserLevel(String configValue)
    {
        // Unparsable input yields null, for example "abc", " 4" with whitespace, or null itself.
        // How a parsed number outside the known levels maps is decided by UserLevel.fromInt.
        try
        {
            int l_intUserLevel = Integer.parseInt(configValue);
            return UserLevel.fromInt(l_intUserLevel);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
