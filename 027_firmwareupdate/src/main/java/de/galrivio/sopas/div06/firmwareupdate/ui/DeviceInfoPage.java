/*
 * Wizard page that shows the connected device's identity, serial number, hardware update number,
 * connection info and a table of stored firmware components with their version and a consistency
 * icon. Each time the page is activated, load(int) clears the fields and installs a fresh
 * three-column table model. It then fills the UI from the device status cached in the model, or,
 * if none is cached, fetches the status on a SwingWorker and fills the UI in done() on the event
 * thread. The page counts as valid only once the hardware number field holds text, which only
 * printStatusToUI sets.
 */
package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div06.firmwareupdate.Util;
import de.galrivio.sopas.div06.firmwareupdate.et.Div06FirmwareUpdate;
import de.galrivio.sopas.div06.firmwareupdate.model.IDeviceAdapter;
import de.galrivio.sopas.div06.firmwareupdate.model.IDeviceStatus;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwStored;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Transient;
import java.util.concurrent.ExecutionException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

public final class DeviceInfoPage extends AbstractFirmwareUpdatePage
{

    /**
     * resource driver
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceInfoPage.class);

    /**
     * Column indices of the version table; getColumnClass switches on them and NUMBER_OF_COLUMNS
     * must equal their count.
     */
    private static final int COLUMN_CAPTION = 0;
    private static final int COLUMN_VERSION = 1;
    private static final int COLUMN_CONSISTENT = 2;
    private static final int NUMBER_OF_COLUMNS = 3;

    /**
     * Fixed pixel height given to the table's scroll pane before it is added, so the four text
     * rows stay visible above it.
     */
    private static final int SCROLLPANE_PREFERRED_HEIGHT = 130;

    private JTable m_table;

    private JTextField m_txtDeviceIdent;
    private JTextField m_txtSerialNumber;
    private JTextField m_txtConnectInfo;
    private JTextField m_txtHwNumber;

    /**
     * constructor
     * 
     * @param model
     */
    public DeviceInfoPage(IFwUpdateModel model)
    {
        super(model);
    }

    @Override
    @Transient
    public Dimension getPreferredSize()
    {
        Dimension l_preferredSize = super.getPreferredSize();
        // Adds 20 pixels of width to whatever the layout computes and keeps the height unchanged.
        l_preferredSize.setSize(l_preferredSize.width + 20, l_preferredSize.height);
        return l_preferredSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createControls()
    {
        m_table = new JTable();
        m_table.setRowSelectionAllowed(false);

        m_txtDeviceIdent = new JTextField();
        m_txtDeviceIdent.setEditable(false);
        m_txtSerialNumber = new JTextField();
        m_txtSerialNumber.setEditable(false);
        m_txtConnectInfo = new JTextField();
        m_txtConnectInfo.setEditable(false);
        m_txtHwNumber = new JTextField();
        m_txtHwNumber.setEditable(false);

        // Only the hardware number field is registered for validation; validateControls decides
        // the page state from its text alone.
        registerValidatedControl(m_txtHwNumber);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createLayout()
    {
        setLayout(new GridBagLayout());

        GridBagConstraints l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        // The same constraints object is reused for every cell, so each add below sets all grid
        // fields again before adding.
        l_constraints.insets = new Insets(10, 10, 10, 10);

        JScrollPane l_scrollPane = new JScrollPane(m_table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // This halved height is later replaced by SCROLLPANE_PREFERRED_HEIGHT before the pane is
        // added.
        l_scrollPane.setPreferredSize(new Dimension((int)l_scrollPane.getPreferredSize().getWidth(),
                (int)l_scrollPane.getPreferredSize().getHeight() / 2));

        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.BOTH;
        // Rows 0 to 3 each put a caption label in grid column 0 and its read-only field in column
        // 1.
        add(new JLabel(RES.getString("ShowVersion.DeviceIdent")), l_constraints);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 0;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(m_txtDeviceIdent, l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("ShowVersion.SerialNumber")), l_constraints);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 1;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(m_txtSerialNumber, l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 2;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("ShowVersion.HwNumber")), l_constraints);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 2;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(m_txtHwNumber, l_constraints);

        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 3;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(new JLabel(RES.getString("ShowVersion.ConnectInfo")), l_constraints);
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 1;
        l_constraints.gridy = 3;
        l_constraints.fill = GridBagConstraints.BOTH;
        add(m_txtConnectInfo, l_constraints);

        // The table spans both grid columns in row 4, below the four caption/field rows.
        l_constraints.gridwidth = 2;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 4;
        l_constraints.fill = GridBagConstraints.BOTH;
        l_scrollPane.setPreferredSize(new Dimension((int)l_scrollPane.getPreferredSize().getWidth(),
                SCROLLPANE_PREFERRED_HEIGHT));
        add(l_scrollPane, l_constraints);

        l_constraints.gridwidth = 2;
        l_constraints.gridheight = 1;
        l_constraints.gridx = 0;
        l_constraints.gridy = 5;
        // The tool's own version is formatted into the resource message and shown in the last row.
        String l_version = RES.getMessage("ShowVersion.ToolVersion",
                Div06FirmwareUpdate.TOOL_VERSION.getNewVersionString());
        add(new JLabel(l_version), l_constraints);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void load()
    {
    }

    /**
     * Progress text goes to the model's task only when one is set; with no task the message is
     * dropped.
     */
    private void updateMessage(String message)
    {
        if (getModel().getTask() != null)
            getModel().getTask().updateMessage(message);
    }

    @Override
    public void load(int reason)
    {
        super.load(reason);

        // All fetching and filling happens only on page activation; other reasons only reach the
        // superclass.
        if (reason == REASON_PAGE_ACTIVATE)
        {
            updateMessage(RES.getMessage("Fetching.deviceinfo"));

            IDeviceAdapter l_device = getModel().getDevice();
            try
            {
                // Clearing the fields drops values from an earlier activation, and the empty
                // hardware number keeps the page invalid until status arrives.
                m_txtDeviceIdent.setText(null);
                m_txtSerialNumber.setText(null);
                m_txtConnectInfo.setText(l_device.getConnectInfo());
                m_txtHwNumber.setText(null);

                // Declaring Icon as the class of the consistency column makes JTable's default
                // Icon renderer draw the ImageIcon values as images instead of text.
                DefaultTableModel l_tableModel = new DefaultTableModel()
                {
                    @Override
                    public Class<?> getColumnClass(int columnIndex)
                    {
                        switch (columnIndex)
                        {
                        case COLUMN_CAPTION:
                            return String.class;
                        case COLUMN_VERSION:
                            return String.class;
                        case COLUMN_CONSISTENT:
                            return Icon.class;
                        default:
                            // Any column index outside the three declared ones is treated as a
                            // programming error.
                            throw new IllegalStateException();
                        }
                    }
                };
                l_tableModel.setColumnCount(NUMBER_OF_COLUMNS);
                l_tableModel.setColumnIdentifiers(new Object[] { RES.getString("VersionTable.Caption"),
                        RES.getString("VersionTable.Device"), RES.getString("VersionTable.FlashState") });
                // A new model per activation discards rows from earlier visits, because
                // printStatusToUI only appends rows.
                m_table.setModel(l_tableModel);
            } catch (DAException e)
            {
                // When device access in this block fails, the error box and the invalid mark are
                // posted to the event queue rather than shown inside load.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        MessageBox.showError(DeviceInfoPage.this, RES.getString("Error.Connection"));
                        getSheet().setValidated(DeviceInfoPage.this, false);
                    }
                });
            }
            // Standard wizard configuration
            setTitle(RES.getString("ShowVersion.ShwoDeviceInfoTitle"));
            setSubTitle(RES.getString("ShowVersion.ShowDeviceInfoDescription"));

            // A cached status is reused directly; otherwise a wait cursor is shown until the
            // worker's done() resets it.
            if (getModel().getDeviceStatus() == null)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                new ReqDevStatusWorker().execute();
            }
            else
            {
                printStatusToUI();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void store()
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean validateControls()
    {
        // The page is valid exactly when the hardware number field has non-empty text.
        if (m_txtHwNumber.getText() != null && !m_txtHwNumber.getText().isEmpty())
            return true;
        return false;
    }

    @Override
    public String getHelpItemId()
    {
        return null;
    }

    /**
     * For board 1 and component 2 this yields the Board caption, " 1 / ", the Component caption
     * and " 2".
     */
    private static String componentToString(int boardIndex, int componentIndex)
    {
        return RES.getString("CheckVersion.Board") + " " + boardIndex + " / "
                + RES.getString("CheckVersion.Component") + " " + componentIndex;
    }

    /**
     * Reads the cached device status, so it must run only after the model holds a non-null status;
     * it adds one table row per stored firmware entry.
     */
    private void printStatusToUI()
    {
        m_txtDeviceIdent.setText(getModel().getDeviceStatus().getDevType());
        m_txtSerialNumber.setText(getModel().getDeviceStatus().getSerialNumber());
        m_txtHwNumber.setText(getModel().getDeviceStatus().getHwUpdateNumber());

        String l_versionString;
        Icon l_consistentIcon;

        DefaultTableModel l_tableModel = (DefaultTableModel)m_table.getModel();

        for (IFwStored l_fwStored : getModel().getDeviceStatus().getFwStored())
        {
            // Entries that Util reports as not initialized get an empty version and the OK icon,
            // so unused slots do not raise a warning.
            if (!Util.isInitialized(l_fwStored)) // Wenn leer
            {
                l_versionString = "";
                l_consistentIcon = new ImageIcon(RES.getImage("DeviceInfo.OK"));
            }
            else
            {
                try
                {
                    // If the internal version string cannot be parsed, the raw string is shown
                    // instead of failing the row.
                    l_versionString = AbstractVersion.parse(l_fwStored.getVersionInt()).toShortString();
                }
                catch (IllegalArgumentException e)
                {
                    l_versionString = l_fwStored.getVersionInt();
                }

                // A component is marked OK only when internal and external versions are equal and
                // both checksums are good; any mismatch shows the warning icon.
                if (l_fwStored.getVersionInt().equals(l_fwStored.getVersionExt())
                        && l_fwStored.getChecksumOKExt() && l_fwStored.getChecksumOKInt())
                {
                    l_consistentIcon = new ImageIcon(RES.getImage("DeviceInfo.OK"));
                }
                else
                {
                    l_consistentIcon = new ImageIcon(RES.getImage("DeviceInfo.Warning"));
                }
            }
            l_tableModel.addRow(new Object[] {
                    componentToString(l_fwStored.getIBoard(), l_fwStored.getIComponent()), l_versionString,
                    l_consistentIcon });
        }
    }

    /**
     * Fetches the device status off the event thread so the UI stays responsive during the device
     * call.
     */
    private final class ReqDevStatusWorker extends SwingWorker<IDeviceStatus, Object>
    {
        @Override
        protected IDeviceStatus doInBackground() throws Exception
        {
            // Runs on a worker thread; any exception thrown here reaches done() wrapped in an
            // ExecutionException from get().
            return getModel().getDevice().callReqDevStatus();
        }

        @Override
        protected void done()
        {
            try
            {
                // get result in EDT
                getModel().setDeviceStatus(get());
                // Runs only after the status is stored, because printStatusToUI reads it from the
                // model rather than from the worker.
                printStatusToUI();
            }
            catch (ExecutionException ex)
            {
                // On failure the model's status stays unset and the hardware number stays empty,
                // so the page remains invalid and the next activation starts a new request.
                MessageBox.showError(DeviceInfoPage.this, ex, RES.getString("Error.Connection"));
                return;
            }
            catch (InterruptedException e)
            {
                // Reset the interrupted flag
                Thread.currentThread().interrupt();
                // Even on these early returns the finally block restores the default cursor.
                return;
            }
            finally
            {
                // Reset Cursor
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }
}
