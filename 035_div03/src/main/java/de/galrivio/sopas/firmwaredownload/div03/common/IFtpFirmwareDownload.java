package de.galrivio.sopas.firmwaredownload.div03.common;

/**
* Repository containing download to and from device information
*/
public interface IFtpFirmwareDownload
{
	/**
	 * Key names for the last used file path and the last used extension.
	 */
	String LAST_USED_FILE_PATH = "LastUsedFilePath";

	String LAST_EXTENSION_USED = "LastExtensionUsed";

	/**
	 * Returns {@link ITransferJob} object for sending protocol to ftp device
	 * @return {@link ITransferJob} object for sending protocol to ftp device
	 */
	ITransferJob getTransferToDeviceJob();

	/**
	 * Returns {@link ITransferJob} object for receiving protocol from device
	 * @return {@link ITransferJob} object for receiving protocol from device
	 */
	ITransferJob getTransferFromDeviceJob();

	/**
	 * Initializes the Configuration with given Device.
	 * 
	 * @param aFtpDevice with which FTP interaction is to be setup.
	 */
	void initialize(IFtpDevice aFtpDevice);
}
