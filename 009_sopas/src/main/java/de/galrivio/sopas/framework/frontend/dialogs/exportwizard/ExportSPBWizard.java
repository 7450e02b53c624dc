/*
 * Builds a three-page wizard that writes the variables of one chosen restore configuration of a
 * device to a file with the spb extension. The first page lists the given restore configurations
 * and needs one to be selected. The second page takes a target path and checks it. The third page
 * runs the export. The pages share state through outer fields: the progress page reads the
 * selection from m_list and the path in m_targetFile, which the file page sets each time it
 * validates. The wizard can run as its own property sheet through initStandalone, or be embedded
 * in another wizard through getPages and its subwizard button.
 */
package de.galrivio.sopas.framework.frontend.dialogs.exportwizard;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.AbstractWorkerPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.dialogs.IPropertyPage;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.actions.ETFileFilter;
import de.galrivio.sopas.framework.frontend.actions.webserverexport.Exporter;
import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.ZAException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Serves both as a property sheet on its own and as an ISubwizard whose pages another export
 * wizard can host.
 */
public final class ExportSPBWizard extends DefaultPropertySheet implements ISubwizard {

    private static final Logger LOG = Logger.getLogger(ExportSPBWizard.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportSPBWizard.class);
    /**
     * Holds the pages in wizard order: selection, target file, progress; the list is filled once
     * in the constructor.
     */
    private final List<IPropertyPage> m_pages;
    private final SubwizardButton m_button;
    private final IETDevice m_device;
    private final List<RestoreConfiguration> m_restoreConfigurations;
    /**
     * Created by RestoreConfigurationsPage.createControls and read later by the progress page to
     * find the configuration to export.
     */
    private JList<?> m_list;
    /**
     * Recomputed on every FilePage validation from the text field; null while the field is empty.
     */
    private File m_targetFile;

    public ExportSPBWizard(IETDevice device, final List<RestoreConfiguration> restoreConfigurations) {
        super(2, null);

        m_device = device;
        m_restoreConfigurations = restoreConfigurations;

        m_pages = new ArrayList<>();
        // The page order matters, because each later page relies on state left by the earlier
        // ones.
        m_pages.add(new RestoreConfigurationsPage());
        m_pages.add(new FilePage());
        m_pages.add(new ProgressPage());

        m_button = new SubwizardButton(new ImageIcon(RES.getImage("spb")), RES.getString("spb.export.title"), RES.getString("spb.export.description"), "subwizard_"
                + "export_spb");
    }

    /**
     * Adds the page instances to this sheet itself; the embedding path through getPages does not
     * call this.
     */
    public void initStandalone() {
        for (IPropertyPage l_page : m_pages) {
            addPage(l_page);
        }
    }

    @Override
    public List<IPropertyPage> getPages() {
        // Callers get a read-only view, so they cannot reorder or drop pages.
        return Collections.unmodifiableList(m_pages);
    }

    @Override
    public SubwizardButton getWizardButton() {
        return m_button;
    }

    /** Restore Configuration page. */
    private class RestoreConfigurationsPage extends AbstractPropertyPage {

        RestoreConfigurationsPage() {
            super(RES.getString("spb.export.restoreconfigpage.title"), RES.getString("spb.export.restoreconfigpage.subtitle"));
            setName("RestoreConfigurationsPage");
        }

        @Override
        public String getHelpItemId() {
            return null;
        }

        @Override
        protected void createControls() {
            // The list lives in an outer field rather than a page field so the progress page can
            // read its selection.
            m_list = new JList<>(new Model());
            m_list.setName("listRestoreConfigurations");
            m_list.setCellRenderer(new Renderer());
            m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        protected void createLayout() {
            setLayout(new BorderLayout());
            JScrollPane l_scroll = new JScrollPane(m_list);
            l_scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            add(l_scroll, BorderLayout.CENTER);
        }

        @Override
        protected void load() {
            // Selects the first entry only when nothing is selected, so an earlier choice survives
            // going back to this page. With no configurations, JList ignores index 0, the
            // selection stays -1, and validation fails.
            if (m_list.getSelectedIndex() == -1) {
                m_list.setSelectedIndex(0);
            }
        }

        @Override
        protected void store() {
        }

        @Override
        protected boolean validateControls() {
            // The page counts as valid only while an entry is selected.
            return (m_list.getSelectedIndex() > -1) ? true : false;
        }
    }

    private class FilePage extends AbstractPropertyPage {

        private static final String FILE_EXT_SPB = "spb";
        private JTextField m_txtFile;
        private JButton m_btnFileSelect;

        public FilePage() {
            super(RES.getString("fileselectpage" + ".title"), RES.getString("fileselectpage.subtitle"));
            setName("FilePage");
        }

        @Override
        public String getHelpItemId() {
            return null;
        }

        @Override
        protected void createControls() {
            m_txtFile = new JTextField();
            m_txtFile.setName("spbFilePath");
            registerValidatedControl(m_txtFile);
            m_btnFileSelect = new JButton("...");
            m_btnFileSelect.setName("selectSpbFilePath");
            m_btnFileSelect.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    JFileChooser l_fileChooser = new JFileChooser();
                    l_fileChooser.setFileFilter(new ETFileFilter(FILE_EXT_SPB, RES.getString("spb.export.fileselectpage.filedesc")));
                    l_fileChooser.setAcceptAllFileFilterUsed(false);
                    // The chooser opens in the folder stored under the user setting
                    // "Path/Devices", or in the user documents folder if that setting is absent.
                    String l_devicePath = ETPrefs.getUserSetting("Path/Devices", ETFolders.getUserDocumentsFolder().getPath());
                    l_fileChooser.setCurrentDirectory(new File(l_devicePath));
                    if (l_fileChooser.showSaveDialog(FilePage.this) == JFileChooser.APPROVE_OPTION) {
                        File l_file = ETFileFilter.withExtension(l_fileChooser.getSelectedFile(), FILE_EXT_SPB);
                        // if this file already exist ask if you want to overwrite
                        if (l_file.exists()) {
                            // Any answer other than YES clears the path field and returns, so the
                            // remembered folder is not updated.
                            if (MessageBox.showQuestion(FilePage.this, RES.getString("fileexists"), MessageBox.YES) != MessageBox.YES) {
                                // do not continue
                                setFile(null);
                                return;
                            }
                        }
                        // Reached for a new file, or for an existing file once overwriting has
                        // been confirmed.
                        setFile(l_file);
                        // remember new path for next use
                        String l_selectedPath = l_file.getParentFile().getAbsolutePath();
                        // The folder is remembered only after a choice has been accepted.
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
            // The text field takes all the extra width, while the button keeps its preferred size.
            l_gbc.weightx = 1;
            add(m_txtFile, l_gbc);
            l_gbc.gridx = 1;
            l_gbc.weightx = 0;
            add(m_btnFileSelect, l_gbc);
        }

        @Override
        protected void load() {
        }

        @Override
        protected void store() {
        }

        @Override
        protected boolean validateControls() {
            // Besides returning validity, this sets m_targetFile as a side effect, and the
            // progress page later writes to that file.
            File l_file = null;
            if (m_txtFile.getText() != null && !m_txtFile.getText().isEmpty()) {
                l_file = new File(m_txtFile.getText());
                // if file extension was not set attach filename extension
                m_targetFile = ETFileFilter.withExtension(l_file, FILE_EXT_SPB);
            } else {
                m_targetFile = null;
            }

            // Either an existing file or a path whose folder exists passes; for example,
            // "/data/new.spb" passes when /data exists, and "/missing/new.spb" fails.
            if (m_targetFile != null && (m_targetFile.isFile() || m_targetFile.getParentFile().exists())) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * A null file clears the field. Otherwise the caret moves to the end of the absolute path
         * so the file name stays visible in a narrow field.
         */
        private void setFile(File file) {
            if (file == null) {
                m_txtFile.setText("");
            } else {
                m_txtFile.setText(file.getAbsolutePath());
                m_txtFile.setCaretPosition(m_txtFile.getText().length());
            }
        }
    }

    /** Progress page. */
    private class ProgressPage extends AbstractWorkerPage {

        public ProgressPage() {
            super(RES.getString("progresspage.title"), RES.getString("progresspage.subtitle"));
            setName("ProgressPage");
        }

        @Override
        public String getHelpItemId() {
            return null;
        }

        @Override
        protected String[] createSteps() {
            // Returns a single step, which doWork ends with success or fatal.
            return new String[] {RES.getString("spb.export.progresspage.step") };
        }

        @Override
        protected void doWork() {
            // Declared outside the try block so the finally block can reach the stream.
            FileOutputStream l_out = null;
            try {
                // FileOutputStream truncates an existing file; overwriting was already confirmed
                // on the file page.
                l_out = new FileOutputStream(m_targetFile);

                Exporter l_exporter = new Exporter();
                // Exports the variable names of the selected configuration from the device's core
                // device into the stream; the cast holds because the model serves only
                // RestoreConfiguration items.
                l_exporter.exportData(((RestoreConfiguration) m_list.getSelectedValue()).getVarNames(), m_device.getCoreDevice(), l_out);
                // Success is reported only after exportData returns without an exception.
                getProgress().success();
            } catch (FileNotFoundException fnfe) {
                getProgress().fatal();
            } catch (IOException ioe) {
                getProgress().fatal();
            } catch (DAException dae) {
                getProgress().fatal();
            } catch (SerializerException e) {
                getProgress().fatal();
            } finally {
                // Runs on both success and failure, so the file handle is released either way.
                Safely.close(l_out);
            }
        }
    }

    /** List model of the restore configurations. */
    private class Model extends AbstractListModel<Object> {

        @Override
        public int getSize() {
            // Reads the shared list directly; the model fires no change events, so the list is
            // expected to stay fixed while it is shown.
            return m_restoreConfigurations.size();
        }

        @Override
        public Object getElementAt(int index) {
            return m_restoreConfigurations.get(index);
        }
    }

    /** Renders a {@link RestoreConfiguration} within a {@link JList}. */
    private class Renderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The cast relies on Model serving only RestoreConfiguration items.
            RestoreConfiguration l_config = (RestoreConfiguration) value;
            String l_text = null;
            try {
                // The resource key is a fixed prefix plus the configuration name; for a
                // configuration named "Basic", the key is "TX_CID_RestoreConfiguration_Basic".
                l_text = m_device.getResources().getString("TX_CID_RestoreConfiguration_"
                        + l_config.getName());
            } catch (ZAException | MissingResourceException e) {
                LOG.log(Level.INFO, "No text resource found for config " + l_config.getName());
            }

            // Falls back to the raw configuration name if the lookup threw, or if it returned text
            // holding the not-found marker.
            if (l_text == null || l_text.contains("No text resource found")) {
                l_text = l_config.getName();
            }

            // Passes the resolved text instead of the object, so the default renderer shows that
            // text and not toString.
            return super.getListCellRendererComponent(list, l_text, index, isSelected, cellHasFocus);
        }
    }
}
