package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.dialogs.IPropertySheet;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFirmwareDownload;
import de.galrivio.sopas.firmwaredownload.div03.core.Wizard;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * This class serves as the base class for both the download and upload wizard.
 * It implements the abstract dialog and creates the embedded wizard. 
 *
 */
public abstract class AbstractWizardProxy extends FirmwareDownloadDialog {

  /** The wizard base reference. */
  private Wizard m_wizard;


  /**
   * Creates the dialog with the given owner.
   *   
   * @param owner is the parent frame.
   */
  public AbstractWizardProxy(Frame owner) {
    super(owner);
    // A one-by-one grid makes the single transfer component added in initialize fill the whole
    // dialog.
    setLayout(new GridLayout(1, 1));
    // The wizard exists from construction on, but it is usable only after initialize has handed it
    // the back-end and device.
    m_wizard = new Wizard();
  }


  /**
   * Creates the dialog with the given owner and transfer direction.
   *   
   * @param owner is the parent frame.
   * @param isDownload indicates the direction up/download.
   */
  public AbstractWizardProxy(Frame owner, boolean isDownload) {
    super(owner, isDownload);
    setLayout(new GridLayout(1, 1));
    m_wizard = new Wizard();
  }


  /**
   * Initializes the dialog composites and necessary components for subsequent use.
   *   
   * @param dl is a parameter to initialize the composites.
   * @param dev is a parameter to initialize the composites.
   */
  @Override
  public void initialize(IFirmwareDownload dl, IDeviceObject dev) {
    super.initialize(dl, dev);

    // The cast requires dl to be a FirmwareDownloadProxy; any other IFirmwareDownload fails here
    // with a ClassCastException.
    IFtpFirmwareDownload l_firmwareDownload = ((FirmwareDownloadProxy) dl).getFirmwareDownload();
    IFtpDevice l_ftpDevice = createFTPDevice(dev);
    // The back-end receives the FTP device before the wizard gets both, so the wizard starts with
    // an initialized back-end.
    l_firmwareDownload.initialize(l_ftpDevice);
    m_wizard.initialize(l_firmwareDownload, l_ftpDevice, getFinishAction());
    // Subclasses reach the wizard through getWizard, so this must run after the wizard is
    // initialized and before terminate clears it.
    IPropertySheet l_transferComponent = getTransferComponent();
    // The cast requires the property sheet to also be an AWT Component.
    Component l_component = (Component) l_transferComponent;
    // Hiding the transfer component closes the whole dialog through terminate.
    l_component.addComponentListener(new ComponentAdapter() {

      @Override
      public void componentHidden(ComponentEvent e) {
        terminate();
      }
    });
    add(l_component);
    // Packing after the add sizes the dialog to the component, and centering afterwards uses that
    // final size.
    pack();
    setLocationRelativeTo(getOwner());
  }


  /**
   * Cleans up all created objects and removes the reference to any external object.
   */
  @Override
  public void terminate() {
    // From here on getWizard returns null, so getTransferComponent must not be called after
    // terminate.
    m_wizard = null;
    super.terminate();
    setVisible(false);
  }


  /**
   * Terminates the dialog.
   */
  protected void abortPressed() {
    terminate();
  }


  /**
   * No need to implement Functionality
   */
  protected void addDialogContents() {}


  /**
   * Creates the FTP device adapter for the given device. 
   * 
   * @param dev is a parameter to initialize the composites.
   * @return the calculated result.
   */
  protected IFtpDevice createFTPDevice(IDeviceObject dev) {
    return new FtpDeviceAdapter(dev);
  }


  /**
   * No need to implement Functionality
   */
  protected void downloadPressed() {}


  /**
   * Terminates the dialog.
   */
  protected void finishPressed() {
    terminate();
  }


  /**
   * Returns the wrapped value based on the abstraction layer.
   * The executed property sheet (up/download) is returned.
   * 
   * @return the calculated value.
   */
  protected abstract IPropertySheet getTransferComponent();


  /**
   * Returns the wrapped value based on the abstraction layer.
   * The instance of the wizard is returned.
   * 
   * @return the calculated value.
   */
  protected Wizard getWizard() {
    return m_wizard;
  }


  /**
   * No need to implement Functionality
   */
  protected void proceedPressed() {}


  /**
   * No need to implement Functionality
   */
  protected void retryPressed() {}

}
