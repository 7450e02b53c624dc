package de.galrivio.sopas.firmwaredownload.div03.common;

/**
 * This is the device side of a transfer. It supplies login data and triggers install, file
 * selection and reset. The IP, user and password getters may return null, so callers must handle a
 * missing value.
 */
public interface IFtpDevice
{
	/**
	 * Defines the device type.
	 *
	 */
	static enum DeviceType
	{
		SENSOR,
		SCU,
		DUMMY
	}

	/**
	 * @return device type as enumeration value.
	 */
	DeviceType getDeviceType();

	/**
	 * @return IP address as string or <code>null</code>.
	 */
	String getIPAdress();

	/**
	 * @return FTP user as string or <code>null</code>.
	 * @throws FtpDeviceException
	 */
	String getFTPUser() throws FtpDeviceException;

	/**
	 * @return FTP password as string or <code>null</code>.
	 */
	String getFTPPassword() throws FtpDeviceException;

	/**
	 * Triggers the FTP installation on the device.
	 */
	void ftpInstall() throws FtpDeviceException;

	/**
	 * Returns the list of FTP files of the device.
	 */
	String[] ftpList() throws FtpDeviceException;

	/**
	 * Selects the given files on the device.
	 */
	void ftpSelect(String[] aFileList) throws FtpDeviceException;

	/**
	 * Resets the device.
	 */
	void resetDevice() throws FtpDeviceException;

	/**
	 * The <code>FtpDevice</code> informs the feedback listener
	 * about device status messages.
	 *
	 * @param aFeedbackListener Listener that will be called from
	 *          <code>FtpDevice</code>
	 */
	void addFtpFeedbackListener(IFtpFeedbackListener aFeedbackListener) throws FtpDeviceException;

	/**
	 * Removes a feedback listener.
	 *
	 * @param aFeedbackListener Feedback listener to be removed
	 */
	void removeFTPFeedbackListener(IFtpFeedbackListener aFeedbackListener);
}
