package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;

/**
 * This class provides a graphical user interface for the user to download the firmware and configuration
 * from the device.
 *
 */
public final class TransferFromDeviceSheet extends DefaultPropertySheet {
    private static final long   serialVersionUID = 2194580665767916509L;

    private final IFtpDevice    m_ftpDevice;
    private final ITransferJob  m_transferJob;
    private final ExecuteJobPage m_transferPage;

    /**
     * Constructor sets up the data and UI on this screen.
     * @param ftpDevice FTP communication device
     * @param transferJob a set of user selected data to be downloaded
     */
    public TransferFromDeviceSheet(IFtpDevice ftpDevice, ITransferJob transferJob) {
        super(2, null);

        m_ftpDevice = ftpDevice;
        m_transferJob = transferJob;

        // Pages run in this order: pick remote files, choose the local folder, communication
        // settings, then the transfer. All pages share the one job object.
        addPage(new ListRemotePage(m_ftpDevice, m_transferJob));
        addPage(new SelectOperationPage(m_ftpDevice, m_transferJob));
        addPage(new CommunicationSettingsPage(m_transferJob));
        m_transferPage = new ExecuteJobPage(m_transferJob);
        addPage(m_transferPage);
    } // constructor

    @Override
    public boolean isBackEnabled() {
        // Once the transfer page is reached, there is no way back to earlier pages.
        if (m_transferPage != null && m_transferPage == getActivePage()) {
            return false;
        }
        return super.isBackEnabled();
    }

    @Override
    public boolean isFinishEnabled() {
        if (m_transferPage != null && m_transferPage == getActivePage()) {
            // On the transfer page, Finish is enabled only in state 2.
            if (m_transferPage.getState() == 2) {
                return true;
            }
            return false;
        }
        return super.isFinishEnabled();
    }
} // class TransferFromDeviceSheet
