package de.galrivio.sopas.framework.core.device.refresh.policies;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UploadMode;

/**
 * The factory returns a correct <code>UploadPolicy</code> for a given <code>UploadMode</code>.
 * 
 * 
 */
public class PolicyFactory
{

  /**
   * This returns only the default policy, regardless of the upload mode.
   * @param p_device The device.
   * @param p_uploadMode The upload mode.
   * @return The policy to use. It will never return null.
   */
  public static IUploadPolicy getPolicyForUploadMode( IDeviceObject p_device, UploadMode p_uploadMode )
  {
    // The upload mode is ignored, so every mode gets a WhenOnlinePolicy. It is already initialized
    // with the device, so callers must not rely on calling initialize themselves.
    IUploadPolicy l_policy = new WhenOnlinePolicy();
    l_policy.initialize( p_device );
    return l_policy;
  }

}
