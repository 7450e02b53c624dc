package de.galrivio.sopas.div09.lpc.firmwareupdate.et;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ui.FirmwareUpdateSheet;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class DownloadWizardProxy extends FirmwareDownloadDialog {

  public DownloadWizardProxy(final Frame owner)
  {
    super(owner);

    // set dimension of dialog to match the size of the sheet
    setLayout(new GridLayout(1,1));
  }
  
  /**
   * The port name is read before going offline, and the sheet receives only the name, not the
   * device object.
   */
  public void initialize(final IFirmwareDownload dl, final IDeviceObject dev)
  {
    super.initialize(dl, dev);

    // extract COM port from device object
    final String l_portName = (String)dev.getChannelInfo().get("PORTNAME");

    // release COM port
    dev.goOffline();
    
    // create sheet
    final FirmwareUpdateSheet l_sheet = new FirmwareUpdateSheet(1);
    l_sheet.setComport(l_portName);
    l_sheet.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentHidden(ComponentEvent e)
      {
        // sheet is hidden -> hide dialog as well
        setVisible(false);
        // The wizard actions below are empty, so hiding the sheet is what closes and disposes this
        // dialog.
        dispose();
      }
    });

    add(l_sheet);
    
    // fit dialog to sheet
    pack();

    // center dialog relative to main window
    setResizable(false);
    setLocationRelativeTo(getOwner());
  }

  // the default wizard actions are not used
  protected void abortPressed() { }
  protected void proceedPressed() { }
  protected void retryPressed() { }
  protected void finishPressed() { }
  protected void downloadPressed() { }
  /**
   * Left empty; the dialog's content is the sheet added in initialize.
   */
  protected void addDialogContents() { }
}
