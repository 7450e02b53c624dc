/*
 * Lets the user choose which FTP control port a transfer job will use: automatic, 21 or 2115.
 * createControls builds three radio buttons in one group, createLayout stacks them inside a titled
 * panel, and load selects the button that matches the job's current port. When the page is
 * deactivated, store(int) writes the choice back into the same job the page was built with, using
 * 0 for automatic selection. load, store(int) and validateControls all read the buttons, so they
 * depend on createControls having run first.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Communication settings page.
 */
final class CommunicationSettingsPage extends AbstractPropertyPage {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CommunicationSettingsPage.class);

    /** Job. */
    private ITransferJob m_transferJob;

    /** Toggle button to auto select TCP control port. */
    private JRadioButton m_btnAutoSelect;

    /** Toggle button to select TCP control port 21. */
    private JRadioButton m_btnPort21;

    /** Toggle button to select TCP control port 2115. */
    private JRadioButton m_btnPort2115;

    /**
     * Constructor.
     * 
     * @param transferJob
     *            The transfer job.
     */
    CommunicationSettingsPage(final ITransferJob transferJob) {
        // The page title comes from the class's resource bundle.
        super(RES.getString("communicationSettings.title"));

        m_transferJob = transferJob;
    }

    /**
     * @see de.galrivio.sopas.dialogs.AbstractPropertyPage#createControls()
     */
    @Override
    protected void createControls() {
        // Grouping makes the three buttons mutually exclusive, so at most one can be selected at a
        // time.
        ButtonGroup l_buttonGroup = new ButtonGroup();

        m_btnAutoSelect = new JRadioButton(RES.getString("communicationSettings.tcpport.auto_select"));
        l_buttonGroup.add(m_btnAutoSelect);

        m_btnPort21 = new JRadioButton(RES.getString("communicationSettings.tcpport.20_21"));
        l_buttonGroup.add(m_btnPort21);

        m_btnPort2115 = new JRadioButton(RES.getString("communicationSettings.tcpport.2114_2115"));
        l_buttonGroup.add(m_btnPort2115);
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());

        GridBagConstraints l_constraints = new GridBagConstraints();
        // GridBagLayout copies the constraints on each add, so one object is reused and only the
        // grid cell changes between calls.
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 10);

        // Add TCP communication controls
        JPanel l_tcpPortPanel = new JPanel(new GridBagLayout());
        l_tcpPortPanel.setBorder(BorderFactory.createTitledBorder(RES.getString("communicationSettings.tcpport")));

        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_tcpPortPanel.add(m_btnAutoSelect, l_constraints);

        l_constraints.gridx = 0;
        l_constraints.gridy = 1;
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_tcpPortPanel.add(m_btnPort21, l_constraints);

        l_constraints.gridx = 0;
        l_constraints.gridy = 2;
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        l_tcpPortPanel.add(m_btnPort2115, l_constraints);

        // gridy goes back to 0 because the object was last set for the third button; the panel
        // takes the page's first cell.
        l_constraints.gridx = 0;
        l_constraints.gridy = 0;
        l_constraints.gridwidth = 1;
        l_constraints.gridheight = 1;
        add(l_tcpPortPanel, l_constraints);
    }

    @Override
    protected void load() {
        // Only the exact values 2115 and 21 select a fixed port; any other value, including 0 or
        // for example 20, selects automatic.
        switch (m_transferJob.getFtpControlPort()) {
        case 2115:
            m_btnPort2115.getModel().setSelected(true);
            break;
        case 21:
            m_btnPort21.getModel().setSelected(true);
            break;
        default:
            m_btnAutoSelect.setSelected(true);
            break;
        }
    }

    /**
     * The job is written only in store(int), on page deactivation.
     */
    @Override
    protected void store() {
        // Do nothing
    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    @Override
    public void store(final int iReason) {
        super.store(iReason);

        // In case wizard finishes set ftp control port in job according to user selection
        if (iReason == REASON_PAGE_DEACTIVATE) {
            if (m_btnAutoSelect.getModel().isSelected()) {
                m_transferJob.setFtpControlPort(0);
            } else {
                if (m_btnPort21.getModel().isSelected()) {
                    m_transferJob.setFtpControlPort(21);
                } else {
                    if (m_btnPort2115.getModel().isSelected()) {
                        m_transferJob.setFtpControlPort(2115);
                    }
                }
            }
        }
    }

    /**
     * The page is invalid only while no button is selected. load always selects one, so this can
     * fail only before load has run.
     */
    @Override
    protected boolean validateControls() {
        if (!m_btnAutoSelect.getModel().isSelected() && !m_btnPort21.getModel().isSelected()
                && !m_btnPort2115.getModel().isSelected()) {
            return false;
        }

        return true;
    }

}
