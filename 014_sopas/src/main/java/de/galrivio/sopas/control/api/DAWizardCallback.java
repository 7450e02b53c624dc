package de.galrivio.sopas.control.api;

import de.galrivio.sopas.device.api.IDADevice;

import java.util.Collection;

/**
 * Callback for feedback from a device wizard.
 */
public abstract class DAWizardCallback {

  /**
   * Called if wizard was canceled
   * @param devices partial list of devices found before wizard was canceled
   */
  public void wizardCancelled(Collection<IDADevice> devices){
    /* no implementation is required */  
  }

  /**
   * Called if wizard was finished
   * @param devices list of devices suitable input for e.g. a <code>IDADeviceModel</code>
   */
  public void wizardFinished(Collection<IDADevice> devices){
    /* no implementation is required */  
  }
}
