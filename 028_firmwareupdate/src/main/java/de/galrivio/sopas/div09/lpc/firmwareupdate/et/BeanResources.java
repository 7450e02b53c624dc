/*
 * Supplies bean resources to the framework, answering DOWNLOAD_WIZARD_CLASS with the proxy dialog
 * class.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.et;

import de.galrivio.sopas.framework.common.resources.BeanResourcePack;

import java.util.MissingResourceException;

public class BeanResources extends BeanResourcePack
{
  public BeanResources(final ClassLoader loader)
  {
    super(loader);
  }

  public Object getResource(final String symbolicName) throws MissingResourceException 
  {
    Object result = null;
    if( "DOWNLOAD_WIZARD_CLASS".equals(symbolicName) )
    {
      // return the *proxy*, not the real download wizard!
      result = DownloadWizardProxy.class;
    }
    // Any other name returns null instead of throwing MissingResourceException.
    return result;
  }
}
