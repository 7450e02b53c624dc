package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.common.RegExpFileFilter;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FileNamePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.MessagePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.ProgressPanel;
import de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources.Res;
import de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources.TXT;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Dialog to perform serial line firmware downloads.
 */
public final class SerialLineFirmwareDownloadDialog extends FirmwareDownloadDialog {

  // Logger
  static final Logger LOG = Logger.getLogger(SerialLineFirmwareDownloadDialog.class.getName());

  // Panel keys
  private static final String KEY_GETFILE = "KEY_GETFILE";
  /**
   * These keys must stay distinct, because show selects the panel by key.
   */
  private static final String KEY_ERROR = "KEY_ERROR";
  private static final String KEY_PROGRESS = "KEY_PROGRESS";
  private static final String KEY_SUCCESS = "KEY_SUCCESS";

  // Instance variables
  private byte[] m_downloadData; // Download data
  private FileNamePanel m_getFilePanel;
  MessagePanel m_errorPanel;
  ProgressPanel m_progressPanel;
  private MessagePanel m_successPanel;

  /**
   * Creates a new SerialLineFirmwareDownloadDialog object.
   *
   * @param owner
   *            Parent frame for dialog.
   */
  public SerialLineFirmwareDownloadDialog(final Frame owner) {
    super(owner);
    setTitle(Res.getText(TXT.DLG_TITLE));
  }

  /** @see FirmwareDownloadDialog#addDialogContents */
  protected void addDialogContents() {

    // Input panel
    m_getFilePanel = new FileNamePanel(Res.getText(TXT.DLG_MSG_CHOOSE_FILE), new Action[] {
        getAbortAction(), getDownloadAction() });
    addPanel(m_getFilePanel, KEY_GETFILE);
    // Get last path used for download
    String l_path = ETPrefs.getUserSetting("Path/Firmware");
    m_getFilePanel.setPath(l_path);

    // Error panel
    m_errorPanel = new MessagePanel(new Action[] { getAbortAction() });
    addPanel(m_errorPanel, KEY_ERROR);

    // Progress panel
    m_progressPanel = new ProgressPanel(Res.getText(TXT.DLG_MSG_PROGRESS));
    addPanel(m_progressPanel, KEY_PROGRESS);

    // Success panel
    m_successPanel = new MessagePanel(Res.getText(TXT.DLG_MSG_SUCCESS),
        new Action[] { getFinishAction() });
    addPanel(m_successPanel, KEY_SUCCESS);
  }

  /** @see FirmwareDownloadDialog#initialize */
  @Override
  public void initialize(IFirmwareDownload dl, IDeviceObject device) {
    super.initialize(dl, device);

    // Set the file filter that should be used by the download
    String l_filterExpression = getFirmwareDownload().getProperty("FileFilter");
    String l_filterDescription = Res.getText(TXT.FILE_FILTER_DESCRIPTION);
    RegExpFileFilter l_filter = new RegExpFileFilter(l_filterExpression, l_filterDescription);
    m_getFilePanel.setFileFilter(l_filter);

    // Display input panel
    show(KEY_GETFILE);
  }

  /** @see FirmwareDownloadDialog#terminate */
  @Override
  public void terminate() {
    m_getFilePanel = null;
    m_errorPanel = null;
    m_progressPanel = null;
    m_successPanel = null;
    super.terminate();
  }

  /**
   * Proceed button pressed (not used).
   */
  protected void proceedPressed() {
    // Reserved
  }

  /** @see FirmwareDownloadDialog#downloadPressed */
  protected void downloadPressed() {

    // Read data from input
    String l_fileName = m_getFilePanel.getPath();
    try {
      m_downloadData = Util.loadFile(l_fileName);
      // Set setting for download path
      File f = new File(l_fileName);
      // Only the parent directory is stored, and only after the file was read without error. For a
      // bare file name, File.getParent returns null.
      ETPrefs.setUserSetting("Path/Firmware", f.getParent());
    } catch (IOException e) {
      LOG.log(Level.SEVERE, "Error reading from file", e);
      JOptionPane.showMessageDialog(this, Res.getMessage(TXT.ERR_MSG_INVALID_FILE_2, l_fileName, e),
          Res.getText(TXT.ERR_TITLE_INVALID_FILE), JOptionPane.ERROR_MESSAGE);
      // Back to input panel
      show(KEY_GETFILE);
      return;
    }

    // Prepare download data
    try {
      // Data is prepared before Escape is disabled, so a failure here returns with Escape still
      // enabled. Every later failure path has to call enableEscape itself.
      getFirmwareDownload().prepareData(m_downloadData, null);
    } catch (FirmwareDownloadException e) {
      LOG.log(Level.SEVERE, "Error preparing firmware download", e);
      // Display error message
      m_errorPanel.setMessage(Res.getMessage(TXT.DLG_MSG_ERROR_PREPAREDATA_1, e.getMessage()));
      show(KEY_ERROR);
      return;
    }

    // Disable the Escape key - it will be enabled again, when download
    // finished or failed
    disableEscape();

    // Prepare device
    try {
      // Switch device into BootMode
      getFirmwareDownload().prepareDevice(getDevice(), null);
    } catch (FirmwareDownloadException e) {
      // The device step runs after disableEscape, so this path must re-enable Escape before
      // returning, or the dialog keeps Escape blocked.
      LOG.log(Level.SEVERE, "Error entering BootMode failed.", e);
      // Display error message
      m_errorPanel.setMessage(Res.getMessage(TXT.DLG_MSG_ERROR_PREPAREDEVICE_1, e.getMessage()));
      show(KEY_ERROR);
      // Re-enable Escape
      enableEscape();
      return;
    }

    // Display progress panel
    show(KEY_PROGRESS);

    // Start new thread to download data
    Runnable r = new Runnable() {
      public void run() {
        try {
          // Download the firmware
          getFirmwareDownload().download(m_progressPanel.getProgressListener(), null);
          // Download successfully finished: display message panel
          SwingUtil.invokeThreadSafe(new Runnable() {
            public void run() {
              // Escape stays disabled from before prepareDevice until one of these two callbacks
              // runs on success or on a download error.
              show(KEY_SUCCESS);
              // Re-enable Escape
              enableEscape();
            }
          });
        } catch (FirmwareDownloadException e) {
          LOG.log(Level.SEVERE, "An error ocurred during the download.", e);
          // Something failed with the download: display error message
          final String l_message = e.getMessage();
          SwingUtil.invokeThreadSafe(new Runnable() {
            public void run() {
              m_errorPanel.setMessage(Res.getMessage(TXT.DLG_MSG_ERROR_DOWNLOAD_1, l_message));
              show(KEY_ERROR);
              // Re-enable Escape
              enableEscape();
            }
          });
        }
      }
    };
    // The download runs on its own thread, so it does not block the event thread while the
    // progress panel is showing. Both outcomes switch panels through SwingUtil.invokeThreadSafe
    // instead of from this thread.
    Thread l_dlThread = new Thread(r, "DownloadThread");
    l_dlThread.start();
  }

  /** @see FirmwareDownloadDialog#abortPressed */
  protected void abortPressed() {
    // Abort and finish behave the same; both just call terminate.
    terminate();
  }

  /** @see FirmwareDownloadDialog#finishPressed */
  protected void finishPressed() {
    terminate();
  }

  /** @see FirmwareDownloadDialog#retryPressed */
  protected void retryPressed() {
    // Perform download again
    downloadPressed();
  }

}
