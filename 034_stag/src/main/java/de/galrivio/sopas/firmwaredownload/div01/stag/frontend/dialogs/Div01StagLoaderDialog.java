/*
 * Runs a step-by-step firmware download dialog whose panels are registered under string keys and
 * switched with show. initialize shows the file picker and relies on addDialogContents having
 * already created the panels. proceedPressed loads the chosen file, passes it to the firmware
 * download, puts the device into boot mode and then prompts for a reset. downloadPressed runs the
 * download on its own thread and returns to the Swing thread to show success or failure. Abort and
 * finish both end in terminate, which drops the panel references before the base class cleans up.
 */
package de.galrivio.sopas.firmwaredownload.div01.stag.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.common.RegExpFileFilter;
import de.galrivio.sopas.firmwaredownload.div01.stag.resources.Res;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FileNamePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.MessagePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.ProgressPanel;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.NapiException;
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
 * Download Dialog.
 */
public final class Div01StagLoaderDialog extends FirmwareDownloadDialog
{
  static final Logger LOG = Logger.getLogger(Div01StagLoaderDialog.class.getName());

  /**
   * Each key is used once with addPanel and again with show to bring that panel to the front.
   */
  private static final String KEY_GETFILE = "KEY_GETFILE";
  private static final String KEY_RESET = "KEY_RESET";
  private static final String KEY_ERROR = "KEY_ERROR";
  private static final String KEY_PROGRESS = "KEY_PROGRESS";
  private static final String KEY_SUCCESS = "KEY_SUCCESS";
  private static final String KEY_FAILURE = "KEY_FAILURE";

  /**
   * Storage for the download data.
   */
  private byte [] m_downloadData;
  /**
   * Panel for user to select firmware to download.
   */
  private FileNamePanel m_getFilePanel;
  /**
   * Message panel to prompt user to reset device.
   */
  private MessagePanel m_resetPanel;
  /**
   * Message panel for errors.
   */
  private MessagePanel m_errorPanel;
  /**
   * Progress panel.
    */
  ProgressPanel m_progressPanel;
  /**
   * Indicate successful download message panel.
    */
  private MessagePanel m_successPanel;
  /**
   * Indicate failed download message panel.
    */
  MessagePanel m_failurePanel;

  /**
   * Create a dialog with the specified owner frame.
   * @param owner the owner frame.
   */
  public Div01StagLoaderDialog( final Frame owner)
  {
    super(owner);
    setTitle(Res.getText("DLG_TITLE"));
  }
  /**
   * Add all the dialog contents (panels) to the dialog.
   */
  protected void addDialogContents()
  {
    // create panels
    m_getFilePanel = new FileNamePanel(Res.getText("DLG_MSG_CHOOSE_FILE"),
                                  new Action [] {getAbortAction(), getProceedAction()});
    addPanel(m_getFilePanel, KEY_GETFILE);
    // Restores the directory that proceedPressed last saved under the same "Path/Firmware"
    // setting.
    final String l_path = ETPrefs.getUserSetting("Path/Firmware");
    m_getFilePanel.setPath(l_path);

    m_resetPanel = new MessagePanel( Res.getText("DLG_MSG_RESET_DEVICE"),
                                     new Action [] {getDownloadAction()});
    addPanel(m_resetPanel, KEY_RESET);
    m_errorPanel = new MessagePanel( new Action [] {getAbortAction()});
    addPanel(m_errorPanel, KEY_ERROR);
    m_progressPanel = new ProgressPanel(Res.getText("DLG_MSG_PROGRESS"));
    addPanel(m_progressPanel, KEY_PROGRESS);
    m_successPanel = new MessagePanel( Res.getText("DLG_MSG_SUCCESS"),
                                       new Action [] {getFinishAction()});
    addPanel(m_successPanel, KEY_SUCCESS);
    // This text only holds a placeholder detail; downloadPressed sets the real exception message
    // before showing this panel.
    m_failurePanel = new MessagePanel( Res.getMessage("DLG_MSG_RETRY_1", "No Error"),
                                       new Action [] {getRetryAction(), getAbortAction()});
    addPanel(m_failurePanel, KEY_FAILURE);
  }
  /**
   * Prepare the dialog to download to the specified device.
   * @param dl the firmware download.
   * @param device the device to download.
   */
  @Override
  public void initialize(final IFirmwareDownload dl, final IDeviceObject device)
  {
    super.initialize(dl, device);
    // The regular expression comes from the download's "FileFilter" property, so the firmware
    // download, not this dialog, decides which files the picker offers.
    final String l_filterExpression = getFirmwareDownload().getProperty("FileFilter");
    final String l_filterDescription = Res.getText("FILE_FILTER_DESCRIPTION");
    final RegExpFileFilter l_filter = new RegExpFileFilter(l_filterExpression, l_filterDescription);
    m_getFilePanel.setFileFilter(l_filter);

    show(KEY_GETFILE);
  }
  /**
   * Release references to all resources.
   */
  @Override
  public void terminate()
  {
    m_getFilePanel = null;
    m_resetPanel = null;
    m_errorPanel = null;
    m_progressPanel = null;
    m_successPanel = null;
    m_failurePanel = null;

    super.terminate();
  }

  // Action performers
  // -----------------
  /**
   * The user has selected a firmware file and wants to proceed with download.
   */
  protected void proceedPressed()
  {
    // 1. Prepare data
    final String l_fileName = m_getFilePanel.getPath();
    final File f = new File(l_fileName);
    // Stores the folder of the chosen file for the next initialize. getParent is null for a bare
    // file name such as "fw.bin".
    ETPrefs.setUserSetting("Path/Firmware", f.getParent());
    try
    {
      // The whole file is read into memory and handed to prepareData. A read error shows a modal
      // box and returns to the file picker. A preparation error goes to the error panel, whose
      // only action is abort.
      m_downloadData = Util.loadFile(l_fileName);
      getFirmwareDownload().prepareData(m_downloadData, null);
    }
    catch (IOException e)
    {
      LOG.log(Level.SEVERE, "Error reading from file", e);
      JOptionPane.showMessageDialog(this,
          Res.getMessage("ERR_MSG_INVALID_FILE_1", l_fileName),
          Res.getText("ERR_TITLE_INVALID_FILE"),
          JOptionPane.ERROR_MESSAGE);
      show(KEY_GETFILE);
      return;
    }
    catch (FirmwareDownloadException e)
    {
      LOG.log(Level.SEVERE, "Error preparing firmware download", e);
      m_errorPanel.setMessage(Res.getMessage("ERR_MSG_ERROR_PREPARE_DATA_1", e.getMessage()));
      show(KEY_ERROR);
      return;
    }
    // 2. Enter BootMode
    disableEscape();
    try
    {
      getFirmwareDownload().prepareDevice(getDevice(), null);
    }
    catch (FirmwareDownloadException e)
    {
      LOG.log(Level.SEVERE, "Error entering BootMode failed.", e);
      m_errorPanel.setMessage(Res.getMessage("DLG_MSG_ERROR_BOOTMODE_1", e.getMessage()));
      show(KEY_ERROR);
      enableEscape();
      return;
    }
    // The reset prompt's only action is download, which leads to downloadPressed.
    show(KEY_RESET);
  }

  /**
   * The user has pushed the download button.
   */
  protected void downloadPressed()
  {
    // The progress panel is shown on the calling thread before the worker starts, so the user sees
    // it while the download runs.
    show(KEY_PROGRESS);
    final Runnable r = new Runnable()
    {
      public void run()
      {
        try
        {
          // This call blocks the worker thread and reports progress through the panel's listener.
          // Only NapiException is caught here, and it leads to the failure panel.
          getFirmwareDownload().download(m_progressPanel.getProgressListener(), null);
          // Panel changes go through invokeThreadSafe because this code runs on DownloadThread,
          // not on the Swing thread.
          SwingUtil.invokeThreadSafe(new Runnable()
          {
            public void run()
            {
              show(KEY_SUCCESS);
              enableEscape();
            }
          });
        }
        catch (NapiException e)
        {
          LOG.log(Level.SEVERE, "An error ocurred during the download.", e);
          // The message is copied into a final local so the inner Runnable can read it.
          final String l_message = e.getMessage();
          SwingUtil.invokeThreadSafe(new Runnable()
          {
            public void run()
            {
              m_failurePanel.setMessage(Res.getMessage("DLG_MSG_RETRY_1", l_message));
              show(KEY_FAILURE);
              enableEscape();
            }
          });
        }
      }
    };
    final Thread l_dlThread = new Thread(r, "DownloadThread");
    l_dlThread.start();
  }
  /**
   * The user has pushed the abort button.
   */
  protected void abortPressed()
  {
   terminate();
  }
  /**
   * The user has pushed the finish button.
   */
  protected void finishPressed()
  {
    terminate();
  }
  /**
   * The user has pushed the retry button.
   */
  protected void retryPressed()
  {
    // Retry restarts only the download step. It does not call prepareData or prepareDevice again,
    // so it reuses the data and device state left by the earlier attempt.
    downloadPressed();
  }
}
