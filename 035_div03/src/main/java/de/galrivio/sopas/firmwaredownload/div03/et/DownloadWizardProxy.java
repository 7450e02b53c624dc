package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.dialogs.IPropertySheet;

import java.awt.Frame;

/**
 * This class represents the download wizard.
 * The class sets the transfer direction always to download.
 * 
 *
 */
public class DownloadWizardProxy extends AbstractWizardProxy {

  private static final long serialVersionUID = -9030728386643076900L;


  /**
   * C'tor.
   *   
   * @param owner is the parent frame.
   */
  public DownloadWizardProxy(Frame owner) {
    // True fixes the base dialog to the download direction.
    super(owner, true);
  }


  /**
   * Gets the sub dialog for transfering the firmware.
   *
   * @return the firmware transfer dialog
   */
  @Override
  protected IPropertySheet getTransferComponent() {
    // This is valid only between initialize and terminate, while getWizard is not null.
    return getWizard().transferToDevice();
  }
}
