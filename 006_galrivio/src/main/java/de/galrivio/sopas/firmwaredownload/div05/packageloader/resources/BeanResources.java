package de.galrivio.sopas.firmwaredownload.div05.packageloader.resources;

import de.galrivio.sopas.firmwaredownload.div05.packageloader.frontend.dialogs.PackageLoaderDialog;
import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

/**
 * Resource bundle for JavaBeans.
 * <br/>So far the following beans will be provided here:
 * <ul>
 * <li>Main dialog (DOWNLOAD_WIZARD_CLASS)</li>
 * </ul>
 */
public class BeanResources extends BeanResourcePack {

    /**
     * Default constructor.
     *
     * @see de.galrivio.sopas.framework.common.resources.BeanResourcePack#BeanResourcePack(ClassLoader)
     */
    public BeanResources(ClassLoader classLoader) {
        super(classLoader);
    }

    /**
     * @see de.galrivio.sopas.framework.common.resources.BeanResourcePack#getResource(String)
     */
    public Object getResource(String key) throws MissingResourceException {
        // Only this one key is served. The value returned is the dialog's Class object, not an
        // instance, so the caller has to create the dialog itself.
        if ("DOWNLOAD_WIZARD_CLASS".equals(key)) {
            return PackageLoaderDialog.class;
        }

        // Every other key, including null, yields null instead of throwing
        // MissingResourceException, so callers must check the result.
        return null;
    }


}
