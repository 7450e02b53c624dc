package de.galrivio.sopas.firmwaredownload.div05.packageloader.resources;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import javax.swing.ImageIcon;

/**
 * Resource utility class.<br/> 
 * See {@link de.galrivio.sopas.framework.common.resources.Resources Resources} for detailed information.
 */
public class Res {
    /**
     * Specifies the resource owner.
     */
    private static Object owner = null;

    /**
     * Sets the owner of the resource files.
     * @param owner the owner of the resource files
     */
    static public void setOwner (Object owner) {
        // The owner is a single static field shared by all callers, so a later call replaces it
        // for every lookup in this class. It starts as null, so set it before the first lookup.
        Res.owner = owner;
    }

    /**
     * Returns the owner of the resource files.
     * @return the owner of the resource files
     */
    static public Object getOwner() {
        // Returns null if setOwner has not been called yet.
        return Res.owner;
    }

    /**
     * Returns the requested text from the resource of the owner.
     * @param key the key within the resource file
     * @return the text
     */
    static public String getText (String key) {
        // Each lookup reads the owner at the moment of the call. Texts fetched before and after a
        // setOwner call may therefore come from different resource files.
        return Resources.getText (owner, key);
    }

    /**
     * Returns an requested text with one formating parameter.
     * @param key the key within the resource file
     * @param param1 value used to format the key using MessageFormat.format
     * @return the resulting string
     */
    static public String getMessage (String key, Object param1) {
        return Resources.getMessage (owner, key, param1);
    }

    /**
     * Returns an requested text with two formating parameters.
     * @param key the key within the resource file
     * @param param1 value used to format the key using MessageFormat.format
     * @param param2 value used to format the key using MessageFormat.format
     * @return the resulting string
     */
    static public String getMessage (String key, Object param1, Object param2) {
        return Resources.getMessage (owner, key, param1, param2);
    }

    /**
     * Returns an requested text with three formating parameters.
     * @param key the key within the resource file
     * @param param1 value used to format the key using MessageFormat.format
     * @param param2 value used to format the key using MessageFormat.format
     * @param param3 value used to format the key using MessageFormat.format
     * @return the resulting string
     */
    static public String getMessage (String key, Object param1, Object param2, Object param3) {
        return Resources.getMessage (owner, key, param1, param2, param3);
    }

    /**
     * Returns an requested text with an array of formating parameters.
     * 
     * @param key the key within the resource file
     * @param arguments values used to format the key using MessageFormat.format
     * @return the resulting string
     */
    static public String getMessage (String key, Object[] arguments) {
        // Use this form for more than three parameters. Following MessageFormat, placeholder {n}
        // in the text takes arguments[n].
        return Resources.getMessage (owner, key, arguments);
    }

    /**
     * Returns the requested icon from the resource.
     * @param key the key within the resource file
     * @return the icon
     */
    static public ImageIcon getIcon (String key) {
        return FrontendResources.getIcon (owner, key);
    }


    /**
     * Returns the requested Object from the resource file.
     * @param key the string which is associated with the Object
     * @return the Object asociated with the given key. The user of this method must cast the return value to the desited type on its own.
     */
    static public Object getBean (String key) {
        // The result is untyped. Callers cast it themselves, and a wrong cast fails only at run
        // time with a ClassCastException.
        return Resources.getBean (owner, key);
    }


}
