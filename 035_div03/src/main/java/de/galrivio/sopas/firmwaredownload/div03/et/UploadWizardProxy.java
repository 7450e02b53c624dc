package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.dialogs.IPropertySheet;

import java.awt.Frame;

/**
 * This class represents the upload wizard.
 * The class sets the transfer direction always to upload.
 * 
 *
 */
public class UploadWizardProxy extends AbstractWizardProxy {

  private static final long serialVersionUID = -9216325841117835625L;


  /**
   * C'tor.
   *   
   * @param owner is the parent frame.
   */
  public UploadWizardProxy(Frame owner) {
    // False fixes the base dialog to the upload direction.
    super(owner, false);
  }


  /**
   * Gets the sub dialog for transfering the firmware.
   *
   * @return the firmware transfer dialog
   */
  @Override
  protected IPropertySheet getTransferComponent() {
    // This is valid only between initialize and terminate, while getWizard is not null.
    return getWizard().transferFromDevice();
  }
}
