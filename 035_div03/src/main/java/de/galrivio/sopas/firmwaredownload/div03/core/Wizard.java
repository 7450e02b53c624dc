package de.galrivio.sopas.firmwaredownload.div03.core;

import de.galrivio.sopas.dialogs.IPropertySheet;
import de.galrivio.sopas.firmwaredownload.div03.common.IDataValidator;
import de.galrivio.sopas.firmwaredownload.div03.common.IDownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFirmwareDownload;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.firmwaredownload.div03.ftp.DownloadDataValidator;
import de.galrivio.sopas.firmwaredownload.div03.ftp.DownloadFileFilter;
import de.galrivio.sopas.firmwaredownload.div03.ui.TransferFromDeviceSheet;
import de.galrivio.sopas.firmwaredownload.div03.ui.TransferToDeviceSheet;

import javax.swing.Action;

/** 
* Implementation of an interface which is used for creating the property sheet used as dialog
*/
public class Wizard
{
  private IDownloadFileFilter m_fileFilter;
  private IDataValidator m_dataValidator;
  
  private IFtpFirmwareDownload m_firmwareDownload = null;
  private IFtpDevice m_ftpDevice = null;

  private IPropertySheet m_propertySheet;
  private Action m_finishAction;

  /**
   * Constructor
   */
  public Wizard()
  {
    // Filter and validator are created once and shared by every to-device sheet this wizard
    // builds.
    m_fileFilter = new DownloadFileFilter();
    m_dataValidator = new DownloadDataValidator();
  }
  
  /**
   * Initialize the Wizard with Firmware Download data and Ftp Device data
   * @param aFirmwareDownload {@link IFtpFirmwareDownload} to be initialized with given parameter
   * @param aFtpDevice {@link IFtpDevice} to be initialized with given parameter
   * @param aFinishAction {@link Action} that handles what happens when user presses finish
   */
  public void initialize(final IFtpFirmwareDownload aFirmwareDownload, final IFtpDevice aFtpDevice, final Action aFinishAction)
  {
    // Only references are stored here. Nothing is read from the download or the device until a
    // sheet is created.
    m_firmwareDownload = aFirmwareDownload;
    m_ftpDevice = aFtpDevice;
    m_finishAction = aFinishAction;
  }
  
  /**
   * Creates the IPropertySheet that is used to transfer a file from the specified local file system (=the PC) to the device (=the FTP server).
   * @return The {@link IPropertySheet} that must be shown by the method user.
   */
  public IPropertySheet transferToDevice()
  {
    // initialize must run first, or m_firmwareDownload is null and this line throws
    // NullPointerException. The download itself must also have been initialized, or the job is
    // null.
    final ITransferJob l_transferJob = m_firmwareDownload.getTransferToDeviceJob();
    // Every call builds a new sheet and replaces m_propertySheet. Only the to-device sheet gets
    // the filter, the validator and the finish action.
    m_propertySheet = new TransferToDeviceSheet(m_ftpDevice, l_transferJob, m_fileFilter, m_dataValidator, m_finishAction);
    return m_propertySheet;
  }
  
  
  /**
   * Creates the IPropertySheet that is used to retrieve a file from the device (=the FTP server) to the local file system (=the local PC).
   * @return The {@link IPropertySheet} that must be shown by the method user.
   */
  public IPropertySheet transferFromDevice()
  {
    final ITransferJob l_transferJob = m_firmwareDownload.getTransferFromDeviceJob();
    // The from-device sheet receives just the device and the job, with no filter, validator or
    // finish action.
    m_propertySheet = new TransferFromDeviceSheet(m_ftpDevice, l_transferJob);
    return m_propertySheet;

  }
  
}
