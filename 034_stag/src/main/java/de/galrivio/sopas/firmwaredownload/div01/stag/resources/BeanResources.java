package de.galrivio.sopas.firmwaredownload.div01.stag.resources;

import de.galrivio.sopas.firmwaredownload.div01.stag.frontend.dialogs.Div01StagLoaderDialog;
import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

/**
 * BeanResources.
 */
public class BeanResources extends BeanResourcePack
{
  /**
    * constructor.
    * @param classLoader the class loader to fetch resources with.
    */
   public BeanResources(final ClassLoader classLoader)
   {
      super(classLoader);
   }

  /**
   * Return the resource of the bean.
   * @param key The key of the bean.
   * @return The bean, or null for an unknown key.
   */
  public Object getResource(final String key)
    throws MissingResourceException
  {
    // Only this key is answered, and it returns the dialog class itself rather than an instance.
    // Every other key yields null, not an exception.
    if("DOWNLOAD_WIZARD_CLASS".equals(key))
    {
      return Div01StagLoaderDialog.class;
    }
    else
    {
      return null;
    }
  }
}
