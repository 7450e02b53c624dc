package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

/**
 * This class is used for locating the Bean.
 * It implements the interface for the factory pattern to use the property sheet as a firmware download wizard.
 * 
 *
 */
public class BeanResources extends BeanResourcePack {

  /**
   * C'tor.
   *   
   * @param classLoader is the class loader to use for this bundle
   */
  public BeanResources(ClassLoader classLoader) {
    super(classLoader);
  }


  /**
   * Gets the dialog implementation for downloading or uploading the firmware.
   * 
   * @param key the resource key
   * @return  the dialog class, or null for unknown keys.
   */
  public Object getResource(String key) throws MissingResourceException {
    // Keys are matched exactly and case-sensitively, and a class object is returned rather than an
    // instance. Any other key, null included, returns null and no MissingResourceException is
    // thrown.
    if ("DOWNLOAD_WIZARD_CLASS".equals(key)) {
      return DownloadWizardProxy.class;
    }

    if ("UPLOAD_WIZARD_CLASS".equals(key)) {
      return UploadWizardProxy.class;
    }

    return null;
  }

}
