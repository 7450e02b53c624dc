package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.resources.Resources;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * 
 * Facade for device resources.
 */


public class DeviceRes
{

    /**
     * Get a text resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the text
     */
    public static String getText(final Object a_owner, final String a_aKey)
    {
        // Text lookups go to the common Resources facade, not FrontendResources.
        return Resources.getText(a_owner, a_aKey);
    }


    /**
     * 
     * Get an image resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the image
     */
    public static Image getImage(final Object a_owner, final String a_aKey)
    {
        // Images and icons come from FrontendResources, so behaviour for unknown keys is whatever
        // it defines.
        return FrontendResources.getImage(a_owner, a_aKey);
    }


    /**
     * 
     * Get an icon resource.
     *
     * @param a_owner main class that contains the resources
     * @param a_aKey name of the table in the resource bundle
     * @return the icon
     */
    public static ImageIcon getIcon(final Object a_owner, final String a_aKey)
    {
        // Same source as getImage(), returned as a Swing icon.
        return FrontendResources.getIcon(a_owner, a_aKey);
    }

}
