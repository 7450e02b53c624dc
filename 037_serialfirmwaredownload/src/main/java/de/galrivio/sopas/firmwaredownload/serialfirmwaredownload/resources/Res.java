package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Image;

/**
 * Resource accessor class. Provides static access to the resource objects of the owner bean.
 */

public class Res
{

    /**
     * Every lookup passes this shared static owner. Until setOwner is called, all lookups pass
     * null as the owner.
     */
    private static Object ms_owner = null;

    /**
     * Must be called before any other method.
     * 
     * @param owner
     *            Owner bean
     */
    public static void setOwner (Object owner)
    {
        // A later call replaces the owner for every caller of this class, because the field is
        // static.
        ms_owner = owner;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods for accessing text resources
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @see Resources#getText
     */
    public static String getText (String key)
    {

        // The key is resolved against the owner's resources, so it must be one of the strings
        // defined in TXT.
        return Resources.getText(ms_owner, key);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods for accessing message resources
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @see Resources#getMessage(Object,String,Object)
     */
    public static String getMessage (String key, Object param1)
    {

        // The number of arguments here must match the placeholder count implied by the key. For
        // example, a key ending in _1 takes exactly one value.
        return Resources.getMessage(ms_owner, key, param1);
    }

    /**
     * @see Resources#getMessage(Object,String,Object,Object)
     */
    public static String getMessage (String key, Object param1, Object param2)
    {

        return Resources.getMessage(ms_owner, key, param1, param2);
    }

    /**
     * @see Resources#getMessage(Object,String,Object,Object,Object)
     */
    public static String getMessage (String key, Object param1, Object param2, Object param3)
    {

        return Resources.getMessage(ms_owner, key, param1, param2, param3);
    }

    /**
     * @see Resources#getMessage(Object,String,Object[])
     */
    public static String getMessage (String key, Object[] params)
    {

        // This array overload covers messages that need more than three parameters.
        return Resources.getMessage(ms_owner, key, params);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods for accessing GUI resources
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @see FrontendResources#getImage
     */
    public static Image getImage (String key)
    {

        return FrontendResources.getImage(ms_owner, key);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Methods for accessing BeanResources
    // /////////////////////////////////////////////////////////////////////////

    /**
     * @see Resources#getBean
     */
    public static Object getBean (String key)
    {

        return Resources.getBean(ms_owner, key);
    }

}
