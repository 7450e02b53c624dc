package de.galrivio.sopas.firmwaredownload.div05.stagload.resources;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import javax.swing.ImageIcon;

/**
 * Utility class that is providing access to the ResourcePacks. If there is need to 
 * access resources and the client does not want to use the instances directly, he can 
 * use this class for getting access.<br>
 * Please note that this class is NOT thread save, especially the SetOwner() can lead 
 * to unwanted behaviour. But since the owner will be set at the very beginning of the
 * application, this shouldn't be a real problem...<br>
 */
public class Res
{
    /** The owner's class instance */
    private static Object ms_owner = null;
 
    /**
     * Sets the clients class. This class will be used to access the right 
     * ResourcePack instances (for each package one ResourcePack).
     * @param p_oOwner instance of the client.
     */
    public static void setOwner(Object p_oOwner)
    {
        // Every lookup below passes this owner, so set it before the first lookup. A later call
        // redirects all following lookups. The field is neither volatile nor synchronized, so set
        // it once at startup before other threads read it.
        ms_owner = p_oOwner;
    }
    
    /**
     * Returns the owner (usually the client currently using this class).
     * @return the components owner
     */
    public static Object getOwner()
    {
        // Null until setOwner has been called.
        return ms_owner;
    }
    
    /**
     * Please have a look at ResourcePack's getText.
     * @param p_sKey as specified in the ResourcePack's getText.
     * @return the requested String
     */
    public static String getText(String p_sKey)
    {
        // The result depends on whichever owner is set at the moment of the call.
        return Resources.getText(ms_owner, p_sKey);
    }

    /**
     * Please have a look at ResourcePack's getMessage.
     * @param p_sKey as specified in the ResourcePack's getMessage.
     * @param p_vNum required String and arguments
     * @return the requested String
     */
    public static String getMessage(String p_sKey, Object p_vNum)
    {
        // If the argument's static type is Object[], Java picks the array overload, not this one.
        return Resources.getMessage(ms_owner, p_sKey, p_vNum);
    }
    
    /**
     * Please have a look at ResourcePack's getMessage.
     * @param p_sKey as specified in the ResourcePack's getMessage.
     * @param p_vNum required String and arguments
     * @return the requested String
     */
    public static String getMessage(String p_sKey, Object p_vNum, Object p_vNum1)
    {
        return Resources.getMessage(ms_owner, p_sKey, p_vNum, p_vNum1);
    }
    
    /**
     * Please have a look at ResourcePack's getMessage.
     * @param p_sKey as specified in the ResourcePack's getMessage.
     * @param p_vNum required String and arguments
     * @return the requested String
     */
    public static String getMessage(String p_sKey, Object p_vNum, Object p_vNum1, Object p_vNum2)
    {
        return Resources.getMessage(ms_owner, p_sKey, p_vNum, p_vNum1, p_vNum2);
    }
    
    /**
     * Please have a look at ResourcePack's getMessage.
     * @param p_sKey as specified in the ResourcePack's getMessage.
     * @param p_vNum required String and arguments
     * @return the requested String
     */
    public static String getMessage(String p_sKey, Object[] p_vNum)
    {
        // Array form for any number of arguments beyond the fixed one to three argument overloads.
        return Resources.getMessage(ms_owner, p_sKey, p_vNum);
    }

    /**
     * Please have a look at ResourcePack's getIcon.
     * @param p_sKey as specified in the ResourcePack's getIcon.
     * @return the requested Icon
     */
    public static ImageIcon getIcon(String p_sKey)
    {
        // Icons are looked up through FrontendResources, unlike the text, message and bean
        // lookups, which use Resources.
        return FrontendResources.getIcon(ms_owner, p_sKey);
    }
    
    /**
     * This method provides access to bean resources (as provided by 
     * <code>BeanResources</code>) for the current owner.
     * @param p_sKey the key to search for
     * @return the object bound to the specified key.
     */
    public static Object getBean(String p_sKey)
    {
        return Resources.getBean(ms_owner, p_sKey);
    }
}
