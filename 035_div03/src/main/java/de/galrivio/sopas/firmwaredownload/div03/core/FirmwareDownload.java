/*
 * Creates and hands out the two transfer jobs for one device. initialize copies the device's IP
 * address and, where the device can supply them, its FTP user and password into one FTP
 * configuration, then builds a to-device job and a from-device job. Both jobs share that
 * configuration, the FTP client, the device and the repository entity. Both getters return null
 * until initialize has run, and each later initialize call replaces both jobs.
 */
package de.galrivio.sopas.firmwaredownload.div03.core;

import de.galrivio.sopas.firmwaredownload.div03.common.FtpDeviceException;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPClient;
import de.galrivio.sopas.firmwaredownload.div03.common.IFTPConfiguration;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFirmwareDownload;
import de.galrivio.sopas.firmwaredownload.div03.common.ITransferJob;
import de.galrivio.sopas.firmwaredownload.div03.ftp.DownloadFtpConfiguration;
import de.galrivio.sopas.firmwaredownload.div03.ftp.TransferFromDeviceJob;
import de.galrivio.sopas.firmwaredownload.div03.ftp.TransferToDeviceJob;
import de.galrivio.sopas.framework.common.repository.IConfigurableEntity;

/** 
* Implementation of an interface to be used for transferring files from/to a device
*/
public class FirmwareDownload implements IFtpFirmwareDownload
{
	private IConfigurableEntity m_configuration;
	private IFTPClient m_ftpClient;
	/**
	 * Created once in the constructor and reused by every initialize call, so values from an
	 * earlier device stay unless overwritten.
	 */
	private IFTPConfiguration m_ftpConfiguration;
	private IFtpDevice m_ftpDevice;
	private ITransferJob m_transferToDeviceJob;
	private ITransferJob m_transferFromDeviceJob;
	
	/**
	 * Constructor
	 * @param aFtpClient {@link IFTPClient} that should be used for file transfer
	 * @param aFirmwareDownloadConfiguration {@link IConfigurableEntity} for file transfer
	 */
	public FirmwareDownload(final IFTPClient aFtpClient, final IConfigurableEntity aFirmwareDownloadConfiguration)
	{
		m_configuration = aFirmwareDownloadConfiguration;
		m_ftpConfiguration = new DownloadFtpConfiguration();
		m_ftpClient = aFtpClient;
	}
	
	/** {@inheritDoc} */
	@Override
	public void initialize(IFtpDevice aFtpDevice)
	{
		m_ftpDevice = aFtpDevice;
		m_ftpConfiguration.setProperty(IFTPConfiguration.IP_ADDRESS, aFtpDevice.getIPAdress());
		try
		{
			// If getFTPUser throws, the password is not requested either; the exception is ignored
			// and the jobs are still created.
			m_ftpConfiguration.setProperty(IFTPConfiguration.USER_NAME, aFtpDevice.getFTPUser());
			m_ftpConfiguration.setProperty(IFTPConfiguration.PASSWORD, aFtpDevice.getFTPPassword());
		}
		catch(final FtpDeviceException e)
		{
			// credentials stay unset if the device cannot provide them
		}
        
		// instantiate ITransferJob objects		
		m_transferToDeviceJob = new TransferToDeviceJob(m_ftpClient, m_ftpConfiguration, m_ftpDevice, m_configuration);
		// Both jobs get the same client and configuration instances.
		m_transferFromDeviceJob = new TransferFromDeviceJob(m_ftpClient, m_ftpConfiguration, m_ftpDevice, m_configuration);
	}

    
	/** {@inheritDoc} */
	@Override
	public ITransferJob getTransferToDeviceJob()
	{
		return m_transferToDeviceJob;
	}


	/** {@inheritDoc} */
	@Override
	public ITransferJob getTransferFromDeviceJob()
	{
		return m_transferFromDeviceJob;
	}

}
