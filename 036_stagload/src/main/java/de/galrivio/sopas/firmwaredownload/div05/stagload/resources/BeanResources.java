package de.galrivio.sopas.firmwaredownload.div05.stagload.resources;

import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

/**
 * This class is a subclass of the <code>BeanResourcePack</code> class of 
 * <code>sopasframework</code> project and provides access to the beans of this sub-project.
 * Usually it doesn't need to be used directly by clients and it is NOT a good idea.
 */
public class BeanResources extends BeanResourcePack
{

    /**
     * Constructs this instance.
     * @param p_oClassLoader the class loader to be used for access the bean's resource bundles.
     */
    public BeanResources(ClassLoader p_oClassLoader)
    {
        super(p_oClassLoader);
    }

    /**
     * Returns the object bound to the specified key. The only known key is 
     * <code>DOWNLOAD_WIZARD_CLASS</code>, which yields the class of the download dialog.
     * @param p_sText the key to search for
     * @return the object bound to the specified key, or <code>null</code> if the key is unknown
     * @throws MissingResourceException
     */
    public Object getResource(String p_sText) throws MissingResourceException
    {
        // Stays null for every other key. The shown body never throws MissingResourceException,
        // despite the declaration.
        Object oReturnValue = null;
        
        // The constant comes first so that a null key returns null instead of throwing
        // NullPointerException.
        if("DOWNLOAD_WIZARD_CLASS".equals(p_sText))
        {
            // Returns the Class object itself, not an instance of the dialog.
            oReturnValue = de.galrivio.sopas.firmwaredownload.div05.stagload.frontend.dialogs.
                            Div05StagLoaderDialog.class;
        }
        
        return oReturnValue;
    }
}
