package de.galrivio.sopas.framework.core.device.refresh.policies;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;

/**
 * This <code>UploadPolicy</code> is only allowed when the device is online <b>and</b> insync.
 * 
 * 
 */
class InSyncPolicy implements IUploadPolicy {

  private IDeviceObject m_device;

  /** {@inheritDoc} */
  @Override
  public void initialize( IDeviceObject p_device ) {
    m_device = p_device;
  }

  /** {@inheritDoc} */
  @Override
  public void terminate() {
    // After this, hasToBeUploaded throws NullPointerException until initialize is called again.
    m_device = null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasToBeUploaded( ICoreVariable p_variable ) {
    // Requires both online and in sync; the variable itself is never consulted, so every variable
    // gets the same answer.
    if ( m_device.isOnline() && m_device.isInSync() ) {
      return true;
    } else {
      return false;
    }
  }


}
