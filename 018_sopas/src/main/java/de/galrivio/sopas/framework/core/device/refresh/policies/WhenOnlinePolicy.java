package de.galrivio.sopas.framework.core.device.refresh.policies;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;

/**
 * This is the default <code>UploadPolicy</code>: variables are uploaded when the device is in sync, or when it is
 * online and the variable is not sync-relevant.
 * 
 * 
 */
class WhenOnlinePolicy implements IUploadPolicy {
  
  private IDeviceObject m_device;
  
  /** {@inheritDoc} */
  @Override
  public void initialize( IDeviceObject p_device ) {
    m_device = p_device;
  }
  
  /** {@inheritDoc} */
  @Override
  public void terminate() {
    m_device = null;
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean hasToBeUploaded( ICoreVariable p_variable ) {
    // Being in sync is enough on its own. Otherwise the device must be online and the variable not
    // sync-relevant: online but out of sync uploads only variables that are not sync-relevant. The
    // variable is only dereferenced when the device is not in sync.
    if ( m_device.isInSync() // in sync?
        ||
        ( m_device.isOnline() && !p_variable.isSyncRelevant() ) ) { // or online and not sync-relevant?
      return true;
    }
    else {
      return false;
    }
  }
  
}
