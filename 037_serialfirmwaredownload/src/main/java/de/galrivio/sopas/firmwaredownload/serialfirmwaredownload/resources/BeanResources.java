package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources;

import de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.frontend.dialogs.SerialLineFirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

/** Bean resource pack for the serial download bean.
 */
public class BeanResources extends BeanResourcePack {

    /** Creates new instance of <code>BeanResources</code>.
     * @param classLoader the classloader to use to load the resource bundles.
     */
    public BeanResources(ClassLoader classLoader) {
        super(classLoader);
    }

    /** Get a resource for a given resource key
     * @param key resource key
     * @return resource object or <code>null</code> if no resource for the given key available.
     */
    public Object getResource(String key) throws MissingResourceException {
        // Only this key is answered, and it returns the dialog class, not an instance. Every other
        // key gives null instead of throwing MissingResourceException.
        if ("DOWNLOAD_WIZARD_CLASS".equals(key)) {
            return SerialLineFirmwareDownloadDialog.class;
        }
        return null;
    }
}
