/*
 * Fetches the list of file names from the device over FTP and lets the user pick one or more of
 * them for the transfer job. load sets a wait cursor and a working label, then starts a Worker
 * thread. The Worker calls ftpList off the Swing event thread, refills the list model on that
 * thread and finally restores the label and cursor, whether the listing succeeded or not. On
 * deactivation the selected names are copied into the job, and the page counts as valid only while
 * at least one entry is selected.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.firmwaredownload.div03.ftp.TransferFromDeviceJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * Page to list remote files on the device.
 */
final class ListRemotePage extends AbstractPropertyPage {

    /**
     * Resource key for the label text shown while no listing is running.
     */
    private static final String LIST_REMOTE_LABEL = "listRemote.label";
    /**
     * Resource key for the label text shown while the worker fetches the list.
     */
    private static final String LIST_REMOTE_WORKING = "listRemote.working";
    /** The Logger. */
    private static final Logger LOG = Logger.getLogger(ListRemotePage.class.toString());

    /** Resource driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ListRemotePage.class);

    /** Serial version UID */
    private static final long serialVersionUID = 7134017145723899870L;

    /** Job. */
    private final ITransferJob m_transferJob;

    /** List model. */
    private final DefaultListModel<String> m_listModel;

    /** Label. */
    private JLabel m_label;

    /** List to display the files. */
    private JList<String> m_list;

    /** Reference to the device. */
    private IFtpDevice m_ftpDevice;

    /**
     * Constructor.
     * 
     * @param ftpDevice
     *            The device.
     * @param transferJob
     *            The job.
     */
    public ListRemotePage(final IFtpDevice ftpDevice, final ITransferJob transferJob) {
        super(RES.getString("listRemote.title"));

        m_ftpDevice = ftpDevice;
        m_transferJob = transferJob;
        // The model exists before createControls binds the list to it, and the worker later fills
        // it.
        m_listModel = new DefaultListModel<String>();
    }

    /**
     * Constructor without a device; the configuration and the client are not kept.
     * 
     * @param ftpConfiguration
     *            The FTP configuration.
     * @param ftpClient
     *            The FTP client.
     * @param transferJob
     *            The job.
     */
    public ListRemotePage(final IFTPConfiguration ftpConfiguration, final IFTPClient ftpClient,
            final TransferFromDeviceJob transferJob) {
        super(RES.getString("listRemote.title"));

        m_transferJob = transferJob;
        m_listModel = new DefaultListModel<String>();
    }

    @Override
    protected void createControls() {
        // Label
        m_label = new JLabel(RES.getString(LIST_REMOTE_LABEL));

        // List
        m_list = new JList<String>(m_listModel);
        // Multiple-interval selection lets the user pick any set of rows, so several files can go
        // into one job.
        m_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        registerValidatedControl(m_list);
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());

        GridBagConstraints l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 10);

        // Add label
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.NONE;
        add(m_label, l_constraints);

        // Add list of files
        l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 10);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 1;
        // The list gets a fresh constraints object so the label's settings do not carry over.
        // Weights of 1.0 and fill BOTH let the scroll pane take all extra space, while the label
        // keeps its natural size.
        l_constraints.weightx = 1.0;
        l_constraints.weighty = 1.0;
        l_constraints.fill = GridBagConstraints.BOTH;
        // There is never a horizontal scrollbar, so names wider than the pane are cut off.
        add(new JScrollPane(m_list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), l_constraints);
    }

    /**
     * The list is fetched again on every load call, not only on activation.
     */
    @Override
    protected void load() {
        try {
            Worker l_worker = new Worker();
            // The cursor and label are changed before the thread starts; the worker's finally
            // block is what resets them.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            m_label.setText(RES.getString(LIST_REMOTE_WORKING));
            l_worker.start();
        } catch (Exception e) {
            // Exceptions here are only logged at SEVERE; the page carries on without a listing.
            LOG.log(Level.SEVERE, e.getLocalizedMessage());
        }
    }

    @Override
    public void store(final int reason) {
        super.store(reason);

        // The selection reaches the job only on deactivation; other reasons only reach the base
        // class.
        if (reason == REASON_PAGE_DEACTIVATE) {
            store();
        }
    }

    @Override
    protected void store() {
        // JList returns an empty list when nothing is selected, so in that case the job receives a
        // zero-length array.
        String[] l_selectedList = null;

        // Cache
        List<String> l_selectedValues = m_list.getSelectedValuesList();

        // Adjust selection array
        if (l_selectedValues != null) {
            // The names are copied in ascending row order: selecting rows 0 and 2 of [a, b, c]
            // gives ["a", "c"].
            l_selectedList = new String[l_selectedValues.size()];
            for (int i = 0; i < l_selectedValues.size(); i++) {
                l_selectedList[i] = l_selectedValues.get(i);
            }
        }

        m_transferJob.setSelectedList(l_selectedList);
    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    @Override
    protected boolean validateControls() {
        // getSelectedIndex returns -1 only when no row is selected, so any selection makes the
        // page valid.
        if (m_list.getSelectedIndex() != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Worker thread to get the file list from the device.
     */
    private final class Worker extends Thread {

        @Override
        public void run() {

            try {
                // The listing is a blocking network call, so it runs on this thread. A null result
                // leaves the current list unchanged.
                String[] l_result = m_ftpDevice.ftpList();
                if (l_result != null) {
                    final List<String> l_files = Arrays.asList(l_result);
                    try {
                        // Model changes run on the event thread, and invokeAndWait holds the
                        // worker until they are done. The model is cleared first, so a reload
                        // replaces the old entries rather than adding to them.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                m_listModel.clear();
                                for (String file : l_files) {
                                    m_listModel.addElement(file);
                                }
                            }
                        });
                    } catch (Exception e) {
                        LOG.log(Level.SEVERE, e.getLocalizedMessage());
                    }
                }

            } catch (Exception e) {
                // Any failure in the listing is only logged, and the finally block still restores
                // the UI.
                LOG.log(Level.SEVERE, e.getLocalizedMessage());
            } finally {
                // Restore label and cursor
                try {
                    // The label and cursor are restored on the event thread after success, a null
                    // result or an exception.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        @Override
                        public void run() {
                            m_label.setText(RES.getString(LIST_REMOTE_LABEL));
                            setCursor(Cursor.getDefaultCursor());
                        }
                    });
                } catch (Exception e) {
                    LOG.log(Level.SEVERE, e.getLocalizedMessage());
                }
            }
        }
    }

}
