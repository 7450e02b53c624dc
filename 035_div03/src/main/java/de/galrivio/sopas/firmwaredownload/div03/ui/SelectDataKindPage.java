/*
 * Offers one radio button for each file kind the device type accepts and records the chosen kind
 * as the job's extension. getOptionsForDevice maps the device type to pairs of extension and
 * caption key; createControls builds one named button per pair and preselects the job's earlier
 * extension. For an unknown type it builds only an error label, and createLayout shows whichever
 * of the two exists. On deactivation, store(int) writes the chosen extension to the job, clears
 * the job's local file when the extension changed, and passes the extension to the file filter.
 * validateControls accepts the page only when buttons exist and one of them is selected.
 */
package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.AbstractPropertyPage;
import de.galrivio.sopas.firmwaredownload.div03.common.IDownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Page to select the data to transfer.
 * 
 */
final class SelectDataKindPage extends AbstractPropertyPage {

    /** The resource driver. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SelectDataKindPage.class);

    /** Toggle buttons for data kind selection. */
    private JRadioButton[] m_btnDataKindSelection;

    /** Error indication label. */
    private JLabel m_errorLabel;

    /** Job. */
    private ITransferJob m_transferJob;

    /** FTP device. */
    private IFtpDevice m_ftpDevice;

    /** File filter. */
    private IDownloadFileFilter m_fileFilter;

    /**
     * Constructor.
     * 
     * @param transferJob
     *            The job.
     * @param fileFilter
     *            The file filter.
     * @param ftpDevice
     *            The device.
     */
    SelectDataKindPage(final ITransferJob transferJob, final IDownloadFileFilter fileFilter,
            final IFtpDevice ftpDevice) {
        super(RES.getString("selectDataKind.title"));

        m_transferJob = transferJob;
        m_fileFilter = fileFilter;
        m_ftpDevice = ftpDevice;
    }

    /**
     * @see de.galrivio.sopas.dialogs.AbstractPropertyPage#createControls()
     */
    @Override
    protected void createControls() {
        // Create radio buttons
        ButtonGroup l_buttonGroup = new ButtonGroup();
        // A null result means an unknown device type, and that decides between buttons and the
        // error label.
        Map<String, String> l_options = getOptionsForDevice();
        if (l_options != null) {
            // There is one button per option: two for SENSOR, three for SCU, one for DUMMY. Their
            // order follows HashMap iteration, not the order of the put calls.
            m_btnDataKindSelection = new JRadioButton[l_options.entrySet().size()];
            Iterator<?> l_it = l_options.entrySet().iterator();
            int l_index = 0;
            while (l_it.hasNext()) {
                Map.Entry<?, ?> l_entry = (Map.Entry<?, ?>) l_it.next();
                // Lookup caption and add to buttons
                m_btnDataKindSelection[l_index] = new JRadioButton(RES.getString(new StringBuilder(
                        "selectDataKind.kind.").append((String) l_entry.getValue()).toString()));
                // The caption key is built from the value, so "firmware" becomes
                // "selectDataKind.kind.firmware". The button's name holds the extension, for
                // example "smf", and both preselection and store(int) compare against that name.
                m_btnDataKindSelection[l_index].setName((String) l_entry.getKey());
                l_buttonGroup.add(m_btnDataKindSelection[l_index]);
                registerValidatedControl(m_btnDataKindSelection[l_index]);

                ++l_index;
            }

            // In case there has been a prior selection lookup and select that
            String l_lastExtension = m_transferJob.getExtension();
            // The job's extension must not be null here. An empty extension, or one not offered
            // for this device, leaves every button unselected, so the page stays invalid until the
            // user picks one.
            if (l_lastExtension.length() > 0) {
                for (int i = 0; i < m_btnDataKindSelection.length; i++) {
                    if (l_lastExtension.compareTo(m_btnDataKindSelection[i].getName()) == 0) {
                        m_btnDataKindSelection[i].setSelected(true);
                        break;
                    }
                }
            }
        } else {
            // In case of unknown type display error message
            m_errorLabel = new JLabel();
            m_errorLabel.setText(RES.getString("error.unrecognizedDeviceType"));
        }
    }

    @Override
    protected void createLayout() {
        setLayout(new GridBagLayout());

        GridBagConstraints l_constraints = new GridBagConstraints();
        l_constraints.anchor = GridBagConstraints.LINE_START;
        l_constraints.insets = new Insets(10, 10, 10, 10);

        // Exactly one of the button array and the error label is set by createControls; each
        // button gets its own row, with gridy equal to its index.
        if (m_btnDataKindSelection != null) {
            // Add controls
            for (int i = 0; i < m_btnDataKindSelection.length; i++) {
                l_constraints.gridx = 0;
                l_constraints.gridy = i;
                l_constraints.gridheight = 1;
                l_constraints.gridwidth = 1;
                add(m_btnDataKindSelection[i], l_constraints);
            }
        } else {
            l_constraints.gridx = 0;
            l_constraints.gridy = 0;
            l_constraints.gridheight = 1;
            l_constraints.gridwidth = 1;
            add(m_errorLabel, l_constraints);
        }
    }

    /**
     * Preselection already happens in createControls, so there is nothing to load.
     */
    @Override
    protected void load() {
    }

    @Override
    protected void store() {
    }

    @Override
    public String getHelpItemId() {
        return null;
    }

    @Override
    public void store(final int iReason) {
        super.store(iReason);

        // The job, the local file and the filter change only on deactivation, and only when
        // buttons exist.
        if (iReason == REASON_PAGE_DEACTIVATE) {
            if (m_btnDataKindSelection != null) {
                // Rebuild transfer mode string
                String l_crtSelection = "";
                for (int i = 0; i < m_btnDataKindSelection.length; i++) {
                    if (m_btnDataKindSelection[i].isSelected()) {
                        // The first selected button wins, and the group allows only one. If its
                        // name differs from the job's extension, for example "smc" replacing
                        // "smf", the job takes the new extension and its local file is set to
                        // null. If the name is unchanged, the file is kept. The filter is updated
                        // in both cases.
                        l_crtSelection = m_btnDataKindSelection[i].getName();
                        break;
                    }
                }

                // Compare with previous selection before assigning new one to job
                if (l_crtSelection.compareTo(m_transferJob.getExtension()) != 0) {
                    // Adjust job
                    m_transferJob.setExtension(l_crtSelection);
                    // Mark local file as invalid
                    m_transferJob.setLocalFile(null);
                }

                // Adjust filter
                m_fileFilter.setSelectedFilter(l_crtSelection);
            }
        }
    }

    @Override
    protected boolean validateControls() {
        // An unknown device type makes the page permanently invalid, since no buttons exist.
        if (m_btnDataKindSelection != null) {
            // Make sure at least one selection has been made
            for (int i = 0; i < m_btnDataKindSelection.length; ++i) {
                if (m_btnDataKindSelection[i].isSelected()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * Builds a new map on each call. Keys are file extensions used as button names, and values are
     * suffixes for caption resource keys. Any device type other than the three listed yields null.
     */
    private Map<String, String> getOptionsForDevice() {

        Map<String, String> l_options = new HashMap<String, String>();

        if (m_ftpDevice.getDeviceType() == IFtpDevice.DeviceType.SENSOR) {
            // Fill with options for sensors
            l_options.put("smf", "firmware");
            l_options.put("smc", "calibration_data");
        } else if (m_ftpDevice.getDeviceType() == IFtpDevice.DeviceType.SCU) {
            // Fill with options for SCU
            l_options.put("smf", "firmware");
            l_options.put("smu", "device_description");
            l_options.put("sme", "edit_element");
        } else if (m_ftpDevice.getDeviceType() == IFtpDevice.DeviceType.DUMMY) {
            l_options.put("smf", "firmware");
        } else {
            // Return null in case of unknown device type
            l_options = null;
        }

        return l_options;
    }

}
