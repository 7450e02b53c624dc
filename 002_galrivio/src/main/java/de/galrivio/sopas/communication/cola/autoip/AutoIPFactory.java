/*
 * Creates one shared IAutoIP by loading AutoIP reflectively and returns that instance on every
 * later call. If creation fails, it logs the error and returns null, and the next call tries
 * again.
 */
package de.galrivio.sopas.communication.cola.autoip;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AutoIPFactory
{
  private AutoIPFactory() {}
  private static final Logger LOG = Logger.getLogger(AutoIPFactory.class.getName());
  private static IAutoIP ms_instance;

  public static IAutoIP createAutoIP()
  {
    if (ms_instance == null) {
      try
      {
        ms_instance = (IAutoIP) Class.forName("de.galrivio.sopas.communication.cola.autoip.AutoIP").newInstance();
      }
      catch (Exception ex)
      {
        LOG.log(Level.SEVERE, ex.toString());
      }
    }
    return ms_instance;
  }
}
