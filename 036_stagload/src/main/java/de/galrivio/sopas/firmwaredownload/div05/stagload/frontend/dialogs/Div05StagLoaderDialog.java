/*
 * Runs a step-by-step firmware download dialog whose panels are registered under string keys and
 * switched with show. initialize fills the file filter and baud rate choices and opens the file
 * panel. "Next" loads the chosen file and prepares its data through getFirmwareDownload().
 * "Download" then prepares the device on the calling thread and runs the transfer on its own
 * thread, which hands the outcome back through SwingUtil.invokeThreadSafe. initialize relies on
 * the panels and the "next" action that addDialogContents creates, and terminate clears those
 * panel fields, so it has to be the last call on a dialog.
 */
package de.galrivio.sopas.firmwaredownload.div05.stagload.frontend.dialogs;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.common.RegExpFileFilter;
import de.galrivio.sopas.firmwaredownload.common.SimpleAction;
import de.galrivio.sopas.firmwaredownload.div05.stagload.resources.Res;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FileNamePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.IFileSelectionListener;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.MessagePanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.ProgressPanel;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.SelectChoicePanel;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * This class provides the dialog driving the DIV05 firmware download using the new StagLoader.
 */
public class Div05StagLoaderDialog extends FirmwareDownloadDialog {
    /**
     * Package-visible logger, used by the file loading, device preparation and download steps to
     * record failures at SEVERE.
     */
    static final Logger LOG = Logger.getLogger(Div05StagLoaderDialog.class.getName());

    /**
     * Each key is passed to addPanel once to register a panel and passed to show to bring that
     * panel to the front.
     */
    private static final String KEY_GETFILE   = "KEY_GETFILE";
    private static final String KEY_BAUDRATE = "KEY_BAUDRATE";
    private static final String KEY_ERROR = "KEY_ERROR";
    private static final String KEY_PROGRESS  = "KEY_PROGRESS";
    private static final String KEY_SUCCESS   = "KEY_SUCCESS";
    private static final String KEY_FAILURE   = "KEY_FAILURE";


    /** the downloadable firmware */
    private byte[] m_downloadData;
    /** file selection panel */
    private FileNamePanel m_getFilePanel;
    /** BaudRate selection panel */
    protected SelectChoicePanel m_baudratePanel;
    /** error panel */
    private MessagePanel m_errorPanel;
    /** the Progress panel */
    protected ProgressPanel m_progressPanel;
    /** the success panel */
    private MessagePanel m_successPanel;
    /** the Failure panel */
    protected MessagePanel m_failurePanel;
    /** the "next" action */
    private Action m_nextAction;
    /** the "previous" action */
    private Action m_previousAction;
    /** true if the current user has developer level */
    private boolean m_adminMode = false;
    /** Fires the event on file selection change */
    private final SelectionListener m_selectionListener = new SelectionListener();

    /**
     * Constructs a new <code>Div05StagLoaderDialog</code> for loading firmware to a DIV05 device.
     *
     * @param owner the parent frame
     */
    public Div05StagLoaderDialog(Frame owner) {
        super(owner);
        setTitle(Res.getText("DLG_TITLE"));
    }

    /**
     * Builds the six panels and registers each one under its key. The calls to getNextAction and
     * getPreviousAction here create those actions, so validateNextButton can enable or disable the
     * same instance that the file panel shows.
     */
    protected void addDialogContents() {
        m_getFilePanel = new FileNamePanel(Res.getText("DLG_MSG_CHOOSE_FILE"),
                new Action[] { getAbortAction(), getNextAction(), }
        );
        addPanel(m_getFilePanel, KEY_GETFILE);
        // Preselects the firmware directory that nextPressed last stored under the same preference
        // key.
        String l_fwPath = ETPrefs.getUserSetting("Path/Firmware");
        m_getFilePanel.setPath(l_fwPath);

        // Starts with no choices. initialize supplies the baud rate map once the user level is
        // known.
        m_baudratePanel = new SelectChoicePanel(
                Res.getText("DLG_MSG_SELECT_BAUDRATE"),
                Res.getText("LBL_BAUDRATE"),
                null,
                new Action[] { getPreviousAction(), getAbortAction(), getDownloadAction() }
        );
        addPanel(m_baudratePanel, KEY_BAUDRATE);

        m_errorPanel = new MessagePanel(
                new Action[] { getAbortAction() }
        );
        addPanel(m_errorPanel, KEY_ERROR);

        m_progressPanel = new ProgressPanel(Res.getText("DLG_MSG_PROGRESS"));
        addPanel(m_progressPanel, KEY_PROGRESS);

        m_successPanel = new MessagePanel(
                Res.getText("DLG_MSG_SUCCESS"),
                new Action[] { getFinishAction() });
        addPanel(m_successPanel, KEY_SUCCESS);

        // The "No Error" text is only a first value. The download failure handler replaces it with
        // the real error message before this panel is shown.
        m_failurePanel = new MessagePanel(
                Res.getMessage("DLG_MSG_RETRY_1", "No Error"), //$NON-NLS-1$
                new Action[] { getRetryAction(), getAbortAction() }
        );
        addPanel(m_failurePanel, KEY_FAILURE);
    }

    @Override
    public void initialize(IFirmwareDownload dl, IDeviceObject device) {
        super.initialize(dl, device);
        // Reads the user level once, so admin mode stays fixed for the lifetime of this dialog.
        UserLevel l_currentUserLevel = device.getAuthenticator().getCurrentUserLevel();
        // Admin mode is enabled for the user with developer level.
        m_adminMode = UserLevel.DEVELOPER.equals(l_currentUserLevel);

        // Defines a new file filter.
        String l_filterExpression = getFirmwareDownload().getProperty("FileFilter"); //$NON-NLS-1$
        String l_filterDescription = Res.getText("FILE_FILTER_DESCRIPTION"); //$NON-NLS-1$
        RegExpFileFilter l_filter = new RegExpFileFilter(l_filterExpression, l_filterDescription);
        m_getFilePanel.setFileFilter(l_filter);

        // A LinkedHashMap keeps insertion order, so the rates stay in ascending order. Each key is
        // the display label, and each value is the Integer that downloadPressed later casts back
        // from getChoice.
        LinkedHashMap<String, Integer> l_baudRates = new LinkedHashMap<String, Integer>();
        l_baudRates.put("1200", new Integer(1200)); //$NON-NLS-1$
        l_baudRates.put("2400", new Integer(2400)); //$NON-NLS-1$
        l_baudRates.put("4800", new Integer(4800)); //$NON-NLS-1$
        l_baudRates.put("9600", new Integer(9600)); //$NON-NLS-1$
        l_baudRates.put("14400", new Integer(14400)); //$NON-NLS-1$
        l_baudRates.put("28800", new Integer(28800)); //$NON-NLS-1$
        l_baudRates.put("57600", new Integer(57600)); //$NON-NLS-1$
        // 115200 is offered only to users at developer level.
        if  (m_adminMode){
        l_baudRates.put("115200", new Integer(115200)); //$NON-NLS-1$
        }
        m_baudratePanel.setChoices(l_baudRates);
        // The default of 57600 exists in both modes, so this lookup always finds an entry.
        m_baudratePanel.setSelected(l_baudRates.get("57600")); //$NON-NLS-1$

        // Re-checks the "next" action whenever the file selection changes. The direct call below
        // covers the path that was preset from the preferences.
        m_getFilePanel.addSelectionListener(m_selectionListener);
        validateNextButton();

        show(KEY_GETFILE);
    }

    @Override
    public void terminate() {
        // The listener is removed before the panel field is cleared, because the reference is
        // needed to remove it.
        m_getFilePanel.removeSelectionListener(m_selectionListener);
        m_getFilePanel = null;
        m_baudratePanel = null;
        m_errorPanel = null;
        m_progressPanel = null;
        m_successPanel = null;
        m_failurePanel = null;
        super.terminate();
    }

    /**
     * The action is created on the first call and reused afterwards, so the panel and
     * validateNextButton always share one instance.
     */
    public Action getNextAction() {
        if (m_nextAction == null) {
            m_nextAction = new SimpleAction(Res.getText("BTN_NEXT")) {
                public void actionPerformed(ActionEvent e) {
                    nextPressed();
                }
            };
        }
        return m_nextAction;
    }

    public Action getPreviousAction() {
        if (m_previousAction == null) {
            m_previousAction = new SimpleAction(Res.getText("BTN_PREVIOUS")) {
                public void actionPerformed(ActionEvent e) {
                    previousPressed();
                }
            };
        }
        return m_previousAction;
    }

    /**
     * "next" is pressed.
     * Loads the selected firmware file and prepares its data for the download.
     */
    protected void nextPressed() {
        // "Next" is enabled only when this path names an existing file, so the path is not null
        // here.
        String l_fileName = m_getFilePanel.getPath();

        // store previous path to user preferences
        File f = new File(l_fileName);
        // Stores the file's directory. For example, choosing "/fw/div05.bin" saves "/fw" for the
        // next run.
        ETPrefs.setUserSetting("Path/Firmware",  f.getParent());

        try {
            m_downloadData = Util.loadFile(l_fileName);
            String l_matchName = getDevice().getDeviceName();
            // in admin mode the firmware is not matched against the device name
            if (m_adminMode){l_matchName =null;
            }
            // Hands the raw file bytes, together with the device name or null in admin mode, to
            // the firmware download, which checks them before the baud rate step.
            getFirmwareDownload().prepareData(m_downloadData, l_matchName);

            //BaudRate selection panel
            show(KEY_BAUDRATE);
        } catch (IOException e) {
            // A file that cannot be read shows a modal error and returns to file selection, so the
            // user can pick another file.
            LOG.log(Level.SEVERE, "Error reading from file", e); //$NON-NLS-1$
            JOptionPane.showMessageDialog(this, Res.getMessage("ERR_MSG_INVALID_FILE_1", l_fileName), //$NON-NLS-1$
                    Res.getText("ERR_TITLE_INVALID_FILE"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            show(KEY_GETFILE);
        } catch (FirmwareDownloadException e) {
            // A preparation failure leads to the error panel, whose only action is abort.
            LOG.log(Level.SEVERE, "Error preparing firmware download", e); //$NON-NLS-1$
            m_errorPanel.setMessage(Res.getMessage("ERR_MSG_ERROR_PREPARE_DATA_1", e.getMessage())); //$NON-NLS-1$
            show(KEY_ERROR);
        }

    }

    /** "previous" is pressed */
    protected void previousPressed() {
        show(KEY_GETFILE);
    }

    /** "download" is pressed */
    protected void downloadPressed() {
        // Escape stays disabled through boot mode preparation and the transfer. It is enabled
        // again after a preparation failure, a download success and a NapiException failure.
        disableEscape();

        try {
            // Device preparation runs on the calling thread before the progress panel appears. If
            // it fails, the download thread is never started.
            getFirmwareDownload().prepareDevice(getDevice(), null);
        } catch (FirmwareDownloadException e) {
            LOG.log(Level.SEVERE, "Error entering BootMode failed.", e); //$NON-NLS-1$
            m_errorPanel.setMessage(Res.getMessage("DLG_MSG_ERROR_BOOTMODE_1", e.getMessage())); //$NON-NLS-1$
            show(KEY_ERROR);
            enableEscape();
            return;
        }

        show(KEY_PROGRESS);

        // The transfer runs on a separate thread. Every panel change that follows it is passed
        // back through invokeThreadSafe.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    // getChoice returns the Integer value from the map that initialize built. For
                    // example, 57600 becomes the string "57600" for the download call.
                    String l_downloadBaudRate =( (Integer)m_baudratePanel.getChoice()).toString();
                    // The progress panel's listener receives the events from the transfer while it
                    // runs.
                    getFirmwareDownload().download(m_progressPanel.getProgressListener(),l_downloadBaudRate);

                    SwingUtil.invokeThreadSafe(new Runnable() {
                        public void run() {
                            show(KEY_SUCCESS);
                            enableEscape();
                        }
                    });

                } catch (NapiException e) {
                    LOG.log(Level.SEVERE, "An error ocurred during the download.", e); //$NON-NLS-1$
                    //show the last error message
                    final String l_message = e.getMessage();
                    SwingUtil.invokeThreadSafe(new Runnable() {
                        public void run() {
                            m_failurePanel.setMessage(Res.getMessage("DLG_MSG_RETRY_1", l_message)); //$NON-NLS-1$
                            show(KEY_FAILURE);
                            enableEscape();
                        }
                    });
                }
            }
        };

        Thread l_dlThread = new Thread(r, "DownloadThread"); //$NON-NLS-1$
        l_dlThread.start();
    }

    /** "abort" is pressed */
    protected void abortPressed() {
        // Abort and finish both end the dialog through terminate.
        terminate();
    }

    /** "proceed" is pressed; nothing to do */
    protected void proceedPressed() {
    }

    /** "finish" is pressed */
    protected void finishPressed() {
        terminate();
    }

    /** "retry" is pressed */
    protected void retryPressed() {
        // A retry repeats both device preparation and the transfer, using the data already
        // prepared and the current baud rate selection.
        downloadPressed();
    }

    /**
     * Enables the "next" action only if the selected path is an existing file.
     */
    private void validateNextButton() {
        // A null path, a directory or a path that does not exist disables "next". Only a regular
        // file enables it.
        String l_path = m_getFilePanel.getPath();
        if (l_path != null && new File(l_path).isFile()) {
            m_nextAction.setEnabled(true);
        } else {
            m_nextAction.setEnabled(false);
        }
    }

    /**
     * Listens to {@link IFileSelectionListener IFileSelectionListeners} and
     * forwards them to {@link Div05StagLoaderDialog#validateNextButton()}.
     */
    public class SelectionListener implements IFileSelectionListener {
        /**
         * Called by the file panel on every selection change. It re-evaluates the "next" action
         * for the new path.
         */
        @Override
        public void selectionChanged() {
            validateNextButton();
        }
    }
}
