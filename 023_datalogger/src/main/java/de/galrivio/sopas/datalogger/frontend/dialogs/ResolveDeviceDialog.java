/*
 * Panel and static entry point for choosing which candidate device stands for a recorded device.
 * showDialog wraps the panel in a one-page property sheet. The page builds the panel in
 * createControls, adds it in createLayout, fills it in load and records the combo selection in
 * store; showDialog returns that recorded choice once the dialog's setVisible call returns. The
 * recorded device appears in a bordered DeviceInfoPanel and the candidates in a combo box drawn
 * with the same panel type, while an explanation text fills the remaining space.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;

@SuppressWarnings("serial")//no persistence needed
public class ResolveDeviceDialog extends JPanel {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ResolveDeviceDialog.class);

    private DeviceInfoPanel m_deviceInfo = null;

    private JTextArea m_infoTextArea = null;

    private JLabel m_deviceInfoLabel = null;

    private JComboBox<DeviceInfo> m_choicesCombo = null;

    private JLabel m_choiceLabel = null;

    public ResolveDeviceDialog() {
        super();
        initialize();
    }

    private void initialize() {
        // Row 1 holds the two captions and row 2 the recorded-device panel and the candidate
        // combo. Row 3 holds the explanation, which spans the full width, takes all extra space in
        // both directions and sits 10 pixels below row 2.
        GridBagConstraints l_gridBagConstraints5 = new GridBagConstraints();
        l_gridBagConstraints5.gridx = 1;
        l_gridBagConstraints5.anchor = GridBagConstraints.WEST;
        l_gridBagConstraints5.gridwidth = 0;
        l_gridBagConstraints5.insets = new Insets(0, 0, 5, 0);
        l_gridBagConstraints5.gridy = 1;
        m_choiceLabel = new JLabel();
        m_choiceLabel.setText(RES.getString("resolvedevice.projectdevice.label")); //$NON-NLS-1$
        GridBagConstraints l_gridBagConstraints4 = new GridBagConstraints();
        l_gridBagConstraints4.fill = GridBagConstraints.BOTH;
        l_gridBagConstraints4.gridy = 3;
        l_gridBagConstraints4.weightx = 1.0D;
        l_gridBagConstraints4.weighty = 1.0D;
        l_gridBagConstraints4.gridwidth = 0;
        l_gridBagConstraints4.insets = new Insets(10, 0, 0, 0);
        l_gridBagConstraints4.gridx = 0;
        GridBagConstraints l_gridBagConstraints = new GridBagConstraints();
        l_gridBagConstraints.fill = GridBagConstraints.BOTH;
        l_gridBagConstraints.gridx = 1;
        l_gridBagConstraints.gridy = 2;
        l_gridBagConstraints.gridwidth = 0;
        l_gridBagConstraints.weightx = 0.0D;
        GridBagConstraints l_gridBagConstraints3 = new GridBagConstraints();
        l_gridBagConstraints3.fill = GridBagConstraints.BOTH;
        l_gridBagConstraints3.gridx = GridBagConstraints.RELATIVE;
        l_gridBagConstraints3.gridy = 2;
        l_gridBagConstraints3.weightx = 1.0D;
        l_gridBagConstraints3.weighty = 1.0D;
        l_gridBagConstraints3.gridwidth = 2;
        l_gridBagConstraints3.insets = new Insets(0, 0, 10, 0);
        GridBagConstraints l_gridBagConstraints2 = new GridBagConstraints();
        l_gridBagConstraints2.anchor = GridBagConstraints.WEST;
        l_gridBagConstraints2.gridx = GridBagConstraints.RELATIVE;
        l_gridBagConstraints2.gridy = 2;
        l_gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
        GridBagConstraints l_gridBagConstraints1 = new GridBagConstraints();
        l_gridBagConstraints1.anchor = GridBagConstraints.WEST;
        l_gridBagConstraints1.gridx = GridBagConstraints.RELATIVE;
        l_gridBagConstraints1.gridy = 1;
        l_gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
        m_deviceInfoLabel = new JLabel();
        m_deviceInfoLabel.setText(RES.getString("resolvedevice.recordeddevice.label")); //$NON-NLS-1$
        this.setSize(293, 158);
        this.setLayout(new GridBagLayout());
        this.add(m_deviceInfoLabel, l_gridBagConstraints1);
        // The lazy getters create the components here, so the fields used by setLoadedDeviceInfo,
        // setAvailableChoices and getSelectedChoice exist once the constructor returns.
        this.add(getDeviceInfo(), l_gridBagConstraints2);
        this.add(getChoicesCombo(), l_gridBagConstraints);
        this.add(getInfoTextArea(), l_gridBagConstraints4);
        this.add(m_choiceLabel, l_gridBagConstraints5);
    }

    private DeviceInfoPanel getDeviceInfo() {
        if (m_deviceInfo == null) {
            m_deviceInfo = new DeviceInfoPanel();
            // A 1-pixel black line plus a 4-pixel inner margin frames the recorded device.
            m_deviceInfo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black, 1),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
        }
        return m_deviceInfo;
    }

    private JTextArea getInfoTextArea() {
        if (m_infoTextArea == null) {
            m_infoTextArea = new JTextArea();
            m_infoTextArea.setBackground(Color.lightGray);
            // Lines wrap at word boundaries so the explanation fits the width the layout gives it.
            m_infoTextArea.setLineWrap(true);
            m_infoTextArea.setFont(new Font("Tahoma", Font.PLAIN, 11)); //$NON-NLS-1$
            m_infoTextArea.setWrapStyleWord(true);
            m_infoTextArea.setText(RES.getString("resolvedevice.explanation")); //$NON-NLS-1$
        }
        return m_infoTextArea;
    }

    private JComboBox<DeviceInfo> getChoicesCombo() {
        if (m_choicesCombo == null) {
            m_choicesCombo = new JComboBox<DeviceInfo>();
            // Each candidate is drawn as a DeviceInfoPanel rather than by its toString.
            m_choicesCombo.setRenderer(new DeviceInfoListCellRenderer());
        }
        return m_choicesCombo;
    }

    public void setLoadedDeviceInfo(DeviceInfo in_loadedDeviceInfo) {
        m_deviceInfo.setDeviceInfo(in_loadedDeviceInfo);
    }

    public void setAvailableChoices(Collection<DeviceInfo> in_availableChoices) {
        // Old entries are removed first so that repeated calls do not pile up candidates.
        m_choicesCombo.removeAllItems();
        for (DeviceInfo i : in_availableChoices) {
            m_choicesCombo.addItem(i);
        }

        // The first candidate is preselected; an empty collection makes setSelectedIndex(0) throw
        // IllegalArgumentException, so at least one candidate is required.
        m_choicesCombo.setSelectedIndex(0);
    }

    public DeviceInfo getSelectedChoice() {
        // The cast is needed because getSelectedItem returns Object; the result is null when
        // nothing is selected.
        return (DeviceInfo) m_choicesCombo.getSelectedItem();
    }

    public static DeviceInfo showDialog(DeviceInfo in_deviceInfo, Collection<DeviceInfo> in_bindingCandidates, Container in_owner) {
        String l_strHelpItemId = RES.getString("resolvedevice.helpid");

        // The sheet carries the help id read from resources; the page itself reports none through
        // getHelpItemId.
        DefaultPropertySheet l_sheet = new DefaultPropertySheet(0, l_strHelpItemId);

        ResolveDeviceUIPropertyPage l_page = new ResolveDeviceUIPropertyPage(in_deviceInfo, in_bindingCandidates);
        l_sheet.addPage(l_page);
        String l_title = RES.getString("resolvedevice.title");

        JDialog l_dialog = l_sheet.createDialog(in_owner, l_title);
        l_dialog.setName("ResolveDeviceDialog");

        // pack sizes the dialog to the preferred sizes of its contents before it is shown.
        l_dialog.pack();
        l_dialog.setVisible(true);

        // Returns whatever store last recorded; load resets it to null, so if store never runs
        // after load the result is null.
        return l_page.getSelectedChoice();
    }

    private static final class ResolveDeviceUIPropertyPage extends AbstractPropertyPage {

        private final DeviceInfo m_loadedDeviceInfo;

        private final Collection<DeviceInfo> m_availableChoices;

        /**
         * Created in createControls; load and store use it, so they rely on createControls having
         * run first.
         */
        private ResolveDeviceDialog m_resolveUI;

        private DeviceInfo m_choice;

        public ResolveDeviceUIPropertyPage(DeviceInfo in_loadedDeviceInfo, Collection<DeviceInfo> in_availableChoices) {
            m_availableChoices = in_availableChoices;
            m_loadedDeviceInfo = in_loadedDeviceInfo;
        }

        public DeviceInfo getSelectedChoice() {
            return m_choice;
        }

        protected void createControls() {
            m_resolveUI = new ResolveDeviceDialog();
        }

        protected void createLayout() {
            setLayout(new BorderLayout());
            add(m_resolveUI, BorderLayout.CENTER);
        }

        protected void load() {
            m_resolveUI.setLoadedDeviceInfo(m_loadedDeviceInfo);
            m_resolveUI.setAvailableChoices(m_availableChoices);
            // Cleared so that a choice is reported only after store has read the combo following
            // this load.
            m_choice = null;
        }

        protected void store() {
            m_choice = m_resolveUI.getSelectedChoice();
        }

        public String getHelpItemId() {
            return null;
        }
    };

    /**
     * This is a cell renderer that is used to render a {@link DeviceInfo} object.
     */
    private static final class DeviceInfoListCellRenderer extends DeviceInfoPanel implements ListCellRenderer<DeviceInfo> {
        private static final long serialVersionUID = 1L;

        public DeviceInfoListCellRenderer() {
            super();
            // Replaces any border with 4 pixels of empty space around each drawn entry.
            this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends DeviceInfo> in_list, DeviceInfo in_value, int in_index, boolean in_isSelected,
                boolean in_cellHasFocus) {
            // One instance is reused for every cell: each call overwrites its text and colours and
            // returns itself. A null value, such as the selection of an empty combo, gives blank
            // labels in normal colours.
            if (in_value != null) {
                setDeviceInfo(in_value);
                setHighlight(in_isSelected);
            } else {
                setDeviceInfo(null);
                setHighlight(false);
            }
            return this;
        }
    }
}
