/*
 * Panel that shows a device's name, version and serial number as three caption/value rows and can
 * switch its colours to look selected. setDeviceInfo copies the device's fields into the value
 * labels, blanking them for null, and setHighlight recolours the background and every label. Both
 * need the labels that initialize creates, so the constructor runs initialize first.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DeviceInfoPanel extends JPanel {
    /**
     * Resolves the three caption texts by resource key.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceInfoPanel.class);

    private JLabel m_deviceLabel = null;

    private JLabel m_deviceName = null;

    private JLabel m_versionLabel = null;

    private JLabel m_deviceVersion = null;

    private JLabel m_serialLabel = null;

    private JLabel m_serialNumber = null;

    /**
     * Last value passed to setDeviceInfo, returned unchanged by getDeviceInfo; may be null.
     */
    private DeviceInfo m_deviceInfo;

    public DeviceInfoPanel() {
        super();
        initialize();
        // Runs after initialize because it recolours the labels created there; it also replaces
        // the white background that initialize sets with the normal text colour.
        setHighlight(false);
    }

    private void initialize() {
        // Captions sit in column 0, right-aligned with a 5-pixel gap to their right; values sit in
        // column 1, which takes all spare width and stretches each value label horizontally. Rows
        // 0, 1 and 2 hold name, version and serial number.
        GridBagConstraints l_gridBagConstraints5 = new GridBagConstraints();
        l_gridBagConstraints5.gridx = 1;
        l_gridBagConstraints5.weightx = 1.0D;
        l_gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        l_gridBagConstraints5.gridy = 2;
        m_serialNumber = new JLabel();
        GridBagConstraints l_gridBagConstraints4 = new GridBagConstraints();
        l_gridBagConstraints4.gridx = 0;
        l_gridBagConstraints4.anchor = GridBagConstraints.EAST;
        l_gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
        l_gridBagConstraints4.gridy = 2;
        m_serialLabel = new JLabel();
        m_serialLabel.setText(RES.getString("deviceinfo.serialnumber.label")); //$NON-NLS-1$
        GridBagConstraints l_gridBagConstraints3 = new GridBagConstraints();
        l_gridBagConstraints3.gridx = 1;
        l_gridBagConstraints3.weightx = 1.0D;
        l_gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        l_gridBagConstraints3.gridy = 1;
        m_deviceVersion = new JLabel();
        GridBagConstraints l_gridBagConstraints2 = new GridBagConstraints();
        l_gridBagConstraints2.gridx = 0;
        l_gridBagConstraints2.anchor = GridBagConstraints.EAST;
        l_gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
        l_gridBagConstraints2.gridy = 1;
        m_versionLabel = new JLabel();
        m_versionLabel.setText(RES.getString("deviceinfo.deviceversion.label")); //$NON-NLS-1$
        GridBagConstraints l_gridBagConstraints1 = new GridBagConstraints();
        l_gridBagConstraints1.gridx = 1;
        l_gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        l_gridBagConstraints1.weightx = 1.0D;
        l_gridBagConstraints1.gridy = 0;
        m_deviceName = new JLabel();
        GridBagConstraints l_gridBagConstraints = new GridBagConstraints();
        l_gridBagConstraints.gridx = 0;
        l_gridBagConstraints.anchor = GridBagConstraints.EAST;
        l_gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        l_gridBagConstraints.gridy = 0;
        m_deviceLabel = new JLabel();
        m_deviceLabel.setText(RES.getString("deviceinfo.devicename.label")); //$NON-NLS-1$
        setLayout(new GridBagLayout());
        setBackground(Color.white);
        add(m_deviceLabel, l_gridBagConstraints);
        add(m_deviceName, l_gridBagConstraints1);
        add(m_versionLabel, l_gridBagConstraints2);
        add(m_deviceVersion, l_gridBagConstraints3);
        add(m_serialLabel, l_gridBagConstraints4);
        add(m_serialNumber, l_gridBagConstraints5);
    }

    public void setDeviceInfo(final DeviceInfo in_deviceInfo) {
        m_deviceInfo = in_deviceInfo;

        // These empty strings are what gets shown when no device is given, so a null argument
        // clears all three value labels.
        String l_deviceName = ""; //$NON-NLS-1$
        String l_deviceVersion = ""; //$NON-NLS-1$
        String l_serialNumber = ""; //$NON-NLS-1$

        if (m_deviceInfo != null) {
            l_deviceName = m_deviceInfo.getDeviceName();

            String l_locationName = m_deviceInfo.getLocationName();
            // A non-empty location is appended in parentheses, so name A with location B shows as
            // "A (B)"; only the local string is extended, not the DeviceInfo.
            if ((l_locationName != null) && !l_locationName.isEmpty()) {
                l_deviceName += " (" + l_locationName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
            }

            l_deviceVersion = m_deviceInfo.getDeviceVersion();
            l_serialNumber = m_deviceInfo.getSerialNumber();
        }

        m_deviceName.setText(l_deviceName);
        m_deviceVersion.setText(l_deviceVersion);
        m_serialNumber.setText(l_serialNumber);
    }

    public DeviceInfo getDeviceInfo() {
        return m_deviceInfo;
    }

    public void setHighlight(final boolean in_highLight) {
        Color l_foreGround;
        Color l_backGround;

        // The selected state uses the system's text-selection colours and the normal state the
        // system's plain text colours; all six labels get the same foreground, so captions and
        // values match.
        if (in_highLight) {
            l_foreGround = SystemColor.textHighlightText;
            l_backGround = SystemColor.textHighlight;
        } else {
            l_foreGround = SystemColor.textText;
            l_backGround = SystemColor.text;
        }

        setBackground(l_backGround);
        m_deviceLabel.setForeground(l_foreGround);
        m_versionLabel.setForeground(l_foreGround);
        m_serialLabel.setForeground(l_foreGround);
        m_deviceName.setForeground(l_foreGround);
        m_deviceVersion.setForeground(l_foreGround);
        m_serialNumber.setForeground(l_foreGround);
    }
}
