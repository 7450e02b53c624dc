/*
 * Defines the ways a project's name can be shown. Each mode gets a label from resources, looked up
 * by its lowercased constant name, and a mode can be parsed back from text.
 */
package de.galrivio.sopas.et.project;

import de.galrivio.sopas.resources.ResourceDriver;

public enum ProjectNameViewMode
{
    SHOW_NAME,
    SHOW_FILENAME,
    SHOW_NAME_AND_FILENAME;

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProjectNameViewMode.class);

    public String getLabel()
    {
        return RES.getString(name().toLowerCase());
    }

    public static ProjectNameViewMode fromString(String text)
    {
        // Null, empty and unmatched text all fall back to SHOW_NAME. Matching ignores case, so
        // "show_filename" yields SHOW_FILENAME.
        if (text == null || text.isEmpty())
        {
            return SHOW_NAME;
        }

        for (ProjectNameViewMode b : ProjectNameViewMode.values())
        {
            if (b.name().equalsIgnoreCase(text))
            {
                return b;
            }
        }

        return SHOW_NAME;
    }
}
