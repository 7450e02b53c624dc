/*
 * Two-page wizard that exports one device object to an .sdv file. The file page collects a target
 * path and checks it. The progress page then looks the device up in the project by its UID and
 * runs a save task on it. The file page's validation stores the chosen file in the outer field,
 * and the progress page reads that field, so validation must have run before the work starts. A
 * result handler marks the progress step as successful or fatal and shows an error box on failure.
 * Finish stays disabled while the progress page is still working.
 */
package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.AbstractWorkerPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.SaveDeviceToSdvTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.ETFileFilter;
import de.galrivio.sopas.one.toolkit.fx.progress.SwingResultHandler;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * A wizard to export any kind of device to an .sdv file.
 *
 */
public final class ExportSDVWizard extends DefaultPropertySheet {
    /** The resource driver to access localized strings. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportSDVWizard.class);
    /** The device object which is exported. */
    private final IDeviceObject m_device;
    /** The file to export the device object to. */
    private File m_file;
    /** Page for displaying the progress. */
    private final ProgressPage m_progressPage;

    /**
     * Constructor.
     *
     * @param device - the device which is exported.
     */
    public ExportSDVWizard(IDeviceObject device) {
        super(2, null);
        this.m_device = device;
        // Pages are added in order: first the file selection, then the progress page that performs
        // the export.
        addPage(new FilePage());

        // Kept in a field so isFinishEnabled can ask whether the export is still running.
        m_progressPage = new ProgressPage();
        addPage(m_progressPage);
    }

    @Override
    public String getName() {
        // Overridden to return the localized wizard title.
        return RES.getString("sdv.export.title");
    }

    /**
     * Page for selecting the path and file name for the SDV file.
     */
    private class FilePage extends AbstractPropertyPage {
        /** The file extension of the SDV file. */
        private static final String FILE_EXT_SDV = "sdv";

        /** The text field for entering the file name and path. */
        private JTextField m_txtFile;
        /** Button for invoking the file selection dialog. */
        private JButton m_btnFileSelect;

        /**
         * Default constructor.
         */
        FilePage() {
            super(RES.getString("fileselectpage.title"), RES
                    .getString("fileselectpage.subtitle"));
            setName("FilePage");
        }

        @Override
        protected void createControls() {
            m_txtFile = new JTextField();
            m_txtFile.setName("sdvFilePath");
            registerValidatedControl(m_txtFile);
            m_btnFileSelect = new JButton("...");
            m_btnFileSelect.setName("selectSdvFilePath");

            m_btnFileSelect.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser l_fileChooser = new JFileChooser();
                    // The chooser offers only the sdv filter, because the accept-all filter is
                    // turned off.
                    l_fileChooser.setFileFilter(new ETFileFilter(FILE_EXT_SDV, RES.getString("sdv.export.title")));
                    l_fileChooser.setAcceptAllFileFilterUsed(false);

                    // Starts in the folder last saved under this setting key, or in the user's
                    // documents folder when no value is stored.
                    String l_devicePath = ETPrefs.getUserSetting("Path/Devices", ETFolders.getUserDocumentsFolder().getPath());
                    l_fileChooser.setCurrentDirectory(new File(l_devicePath));

                    if (l_fileChooser.showSaveDialog(FilePage.this) == JFileChooser.APPROVE_OPTION) {
                        // The extension is applied before the existence check, so the overwrite
                        // question concerns the same file name that validateControls later builds
                        // from the text field.
                        File l_file = ETFileFilter.withExtension(l_fileChooser.getSelectedFile(), FILE_EXT_SDV);
                        if (l_file.exists()) {
                            // If the file exists also check if user wants to overwrite it.
                            if (MessageBox.showQuestion(FilePage.this, RES.getString("fileexists"), MessageBox.YES) != MessageBox.YES) {
                                // Declining the overwrite empties the text field, so validation
                                // fails until another file is chosen.
                                setFile(null);
                                return;
                            }
                        }
                        setFile(l_file);
                        // The parent folder is saved under the key read above, so the next chooser
                        // opens there.
                        String l_selectedPath = l_file.getParentFile().getAbsolutePath();
                        // Remember the chosen folder as the default path for the next save.
                        ETPrefs.setUserSetting("Path/Devices", l_selectedPath);
                    }
                }
            });
        }

        @Override
        protected void createLayout() {
            setLayout(new GridBagLayout());

            GridBagConstraints l_gbc = new GridBagConstraints();
            l_gbc.anchor = GridBagConstraints.LINE_START;
            l_gbc.fill = GridBagConstraints.HORIZONTAL;
            l_gbc.gridx = 0;
            l_gbc.weightx = 1;
            add(m_txtFile, l_gbc);
            l_gbc.gridx = 1;
            l_gbc.weightx = 0;
            add(m_btnFileSelect, l_gbc);

            setPreferredSize(new Dimension(500, 220));
        }

        @Override
        protected void load() {
            // Do nothing
        }

        /**
         * The overload that takes a reason also stores nothing; the chosen file reaches the wizard
         * through validateControls.
         */
        @Override
        public void store(int reason) {
            // Do nothing
        }

        @Override
        public String getHelpItemId() {
            return null;
        }

        @Override
        protected boolean validateControls() {
            // Empty or null text leaves no file, and the page then reports itself invalid.
            if (m_txtFile.getText() != null && !m_txtFile.getText().isEmpty()) {
                // This line has a side effect: validation is what sets the outer m_file, and the
                // progress page's doWork reads it.
                m_file = ETFileFilter.withExtension(new File(m_txtFile.getText()), FILE_EXT_SDV);
            } else {
                m_file = null;
            }

            // Because && binds tighter than ||, the page is invalid when there is no file, or when
            // the path is not an existing file and its parent folder is missing; for example, a
            // new name in an existing folder passes.
            if (m_file == null || !m_file.isFile() && !m_file.getAbsoluteFile().getParentFile().exists()) {
                return false;
            } else {
                return true;
            }
        }

        private void setFile(File file) {
            if (file == null) {
                m_txtFile.setText("");
            } else {
                m_txtFile.setText(file.getAbsolutePath());
                // Moving the caret to the end keeps the file name visible when the full path is
                // wider than the field.
                m_txtFile.setCaretPosition(m_txtFile.getText().length());
            }
        }

        @Override
        protected void store() {
            // Do nothing.
        }
    }

    /**
     * Page for displaying the progress while exporting the device.
     */
    private class ProgressPage extends AbstractWorkerPage {
        /**
         * Default constructor.
         */
        public ProgressPage() {
            super(RES.getString("progresspage.title"), RES
                    .getString("progresspage.subtitle"));
            setName("ProgressPage");
        }

        @Override
        public String getHelpItemId() {
            return null;
        }

        @Override
        protected String[] createSteps() {
            // One progress step, matching the single save task run in doWork.
            return new String[]{
                RES.getString("sdv.export.progresspage.step")
            };
        }

        @Override
        protected void doWork() {
            //
            // Get device from project.
            //
            Project l_project = AppContext.getBean("Project", Project.class);

            // The wizard holds an IDeviceObject but the save task needs the project's IETDevice,
            // so the device is looked up by the value of its UID.
            IETDevice l_device = l_project.getETDeviceFromProjectByUID(m_device.getUID().getValue());
            // m_file was set by the file page's last validation; the task receives it as an
            // absolute path string.
            String l_selectedPath = m_file.toPath().toAbsolutePath().toString();

            SaveDeviceToSdvTask l_sdvTask = new SaveDeviceToSdvTask(RES.getString("deviceexport.task.title"), l_device, l_selectedPath, deviceExportResultHandler());
            // The task is invoked directly through call() inside doWork, and its outcome comes
            // back through the handler built below.
            l_sdvTask.call();
        }

        private SwingResultHandler<Void> deviceExportResultHandler() {
            return new SwingResultHandler<Void>() {
                @Override
                protected void doHandleResult(Void result) {
                    // A finished save marks the progress as successful.
                    getProgress().success();
                }

                @Override
                protected void doHandleException(Exception exception, boolean isCancelled) {
                    String l_dlgTitle = RES.getString("deviceexport.task.title");
                    String l_errTitle = RES.getString("deviceexport.failed");
                    // The error box is parented to the main view controller's window, which is
                    // fetched from the application context.
                    ViewController l_vc = AppContext.getBean("ViewControllerHost",
                            ViewControllerHost.class).getViewController();
                    // Progress is marked fatal before the error box is shown, so the page already
                    // shows the failure while the message is open.
                    getProgress().fatal();
                    MessageBox.showError(l_vc.getParentWindow(), exception, l_dlgTitle, l_errTitle);
                }
            };
        }
    }

    @Override
    public boolean isFinishEnabled() {
        // The null check covers calls that arrive before the constructor has assigned the progress
        // page; Finish also stays off while the export is running.
        if (super.isFinishEnabled() && m_progressPage != null) {
            return !m_progressPage.isWorking();
        }
        return false;
    }
}
