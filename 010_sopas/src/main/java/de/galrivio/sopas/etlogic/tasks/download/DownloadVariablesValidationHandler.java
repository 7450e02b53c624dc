package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;

/**
 * Perform the test if device is still valid and available.
 * 
 */
public class DownloadVariablesValidationHandler implements IValidationHandler
{
  private final IETDevice m_device;

  public DownloadVariablesValidationHandler(IETDevice device)
  {
    m_device = device;
  }

  /**
   * Checks if the device is available and online.
   * 
   * @return <code>true</code> if the device is available and online, false
   *         otherwise.
   * @throws InterruptedException
   *           if interrupted while checking.
   */
  @Override
  public boolean isValid() throws InterruptedException
  {
    // Both conditions must hold. isAvailable is checked first, so getCoreDevice is not called on
    // an unavailable device.
    if (m_device.isAvailable() && m_device.getCoreDevice().isOnline())
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
