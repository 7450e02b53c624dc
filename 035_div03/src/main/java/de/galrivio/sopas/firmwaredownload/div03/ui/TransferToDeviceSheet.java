package de.galrivio.sopas.firmwaredownload.div03.ui;

import de.galrivio.sopas.dialogs.DefaultPropertySheet;
import de.galrivio.sopas.firmwaredownload.div03.common.IDataValidator;
import de.galrivio.sopas.firmwaredownload.div03.common.IDownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;

import javax.swing.Action;

/**
 * This property sheet is used to guide the user through the firmware download progress. It uses some
 * property pages to select a local file, to setup connection properties and start the firmware download.
 *
 */
public final class TransferToDeviceSheet extends DefaultPropertySheet {
    
    private final ITransferJob   m_transferJob;
    private final IDownloadFileFilter m_fileFilter;
    private final IDataValidator m_dataValidator;
    private final IFtpDevice     m_ftpDevice;
    
    private final ExecuteJobPage m_transferPage;
    private final Action         m_finishAction;

    /**
     * Constructor sets the download file filter
     * @param ftpDevice The communication device
     * @param transferJob a set of properties describing the data to be uploaded
     * @param fileFilter The filter for the files to be downloaded
     * @param dataValidator validates local files
     * @param action finish action
     */
    public TransferToDeviceSheet(IFtpDevice ftpDevice, ITransferJob transferJob, IDownloadFileFilter fileFilter,
            IDataValidator dataValidator, Action action) {
        super(2, null);

        m_transferJob = transferJob;
        m_fileFilter = fileFilter;
        m_dataValidator = dataValidator;
        m_ftpDevice = ftpDevice;
        m_finishAction = action;
        // Pages run in this order: data kind, local file, communication settings, then the
        // transfer. All pages share the one job object.
        addPage(new SelectDataKindPage(m_transferJob, m_fileFilter, m_ftpDevice));
        addPage(new SelectLocalFilePage(m_transferJob, m_fileFilter, m_dataValidator));
        addPage(new CommunicationSettingsPage(m_transferJob));
        m_transferPage = new ExecuteJobPage(m_transferJob);
        addPage(m_transferPage);
    } // constructor

    @Override
    public boolean isBackEnabled() {
        if (m_transferPage != null && m_transferPage == getActivePage()) {
            return false;
        }
        return super.isBackEnabled();
    }

    @Override
    public boolean isFinishEnabled() {
        // On the transfer page, Finish is offered only in state 2; other pages defer to the base
        // sheet.
        if (m_transferPage != null && m_transferPage == getActivePage()) {
            if (m_transferPage.getState() == 2) {
                return true;
            }
            return false;
        }
        return super.isFinishEnabled();
    }

    @Override
    protected void doCancel() {
        // In state 1 the cancel is ignored entirely, so neither the base cancel nor the finish
        // action runs.
        if (m_transferPage != null && m_transferPage == getActivePage()) {
            // no cancel while the transfer is running
            if (m_transferPage.getState() == 1) {
                return;
            }
        }
        super.doCancel();
        // The finish action runs after both cancel and finish and receives a null event, so it
        // must not rely on its ActionEvent.
        if (m_finishAction != null) {
            m_finishAction.actionPerformed(null);
        }
    }

    @Override
    protected void doFinish() {
        // The base finish runs before the finish action is invoked.
        super.doFinish();
        if (m_finishAction != null) {
            m_finishAction.actionPerformed(null);
        }
    }
} // class TransferToDeviceSheet
