/*
 * Decides per variable whether to upload it. The shown implementations keep the device from
 * initialize until terminate and query it in hasToBeUploaded.
 */
package de.galrivio.sopas.framework.core.device.refresh.policies;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;

/**
 * Interface for all different <code>UploadMode</code>s.
 * 
 * 
 */
public interface IUploadPolicy
{

  void initialize( IDeviceObject p_device );
  
  void terminate();
  
  boolean hasToBeUploaded( ICoreVariable p_variable );
  
}
