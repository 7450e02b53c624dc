package de.galrivio.sopas.firmwaredownload.div05.stagload.core;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div05.stagload.common.NativeException;
import de.galrivio.sopas.firmwaredownload.div05.stagload.core.jni.StagLoadWrapper;
import de.galrivio.sopas.firmwaredownload.div05.stagload.resources.Res;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.repository.PackageEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;
import de.galrivio.sopas.utils.Assert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plugin for downloads according to the old DIV05 protocol.
 *
 */
public final class Div05StagLoaderFirmwareDownload extends PackageEntityBase
													implements IFirmwareDownload
{
	/** The logger in use. */
	private static final Logger LOG =
			Logger.getLogger(Div05StagLoaderFirmwareDownload.class.getName());

	/** The property name to get the filter for the selected files. */
	public static final String PROP_FILEFILTER = "FileFilter";

	/** The property name to get the file extension (DEFAULT_FILE_EXTENSION is used as default). */
	public static final String PROP_TEMPFILE_EXTENSION = "TempFileExtension";

	/** The property name to get the command to set the device into boot mode. */
	public static final String PROP_BOOTMODE_COMMAND = "BootModeCommand";

	/** The property name to get the name of the log file for StagLoad. */
	public static final String PROP_LOG_FILE_NAME = "LogFileName";

	/** The default file extension. */
	private static final String DEFAULT_FILE_EXTENSION = ".bin"; //$NON-NLS-1$

	/** The default boot mode command. */
	private static final String DEFAULT_BOOTMODE_COMMAND = "download standard"; //$NON-NLS-1$

	/** Temporary file of the download file so that it can be opened. */
	private File m_tempFile;

	/** The wrapper of the native loader. */
	private StagLoadWrapper m_loader;

	// Fields that use the configuration.

	/** The file extension of the file stored in the temp directory. */
	private String m_fileExtension;

	/** The boot mode command to send to the device. */
	private String m_bootModeCommand;


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize(PackageEntityHelper helper)
	{
		super.initialize(helper);
		// Pass the plugin's RB to the Res class. 
		Res.setOwner(helper.getResourceHandle());

		m_bootModeCommand = getProperty(PROP_BOOTMODE_COMMAND);
		if (m_bootModeCommand == null)
		{
			// Use our default if no property is set.
			m_bootModeCommand = DEFAULT_BOOTMODE_COMMAND;
		}

		m_fileExtension = getProperty(PROP_TEMPFILE_EXTENSION);
		if (m_fileExtension == null)
		{
			m_fileExtension = DEFAULT_FILE_EXTENSION;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void terminate()
	{
		// Later messages in this method are plain log strings, so clearing the owner first does
		// not affect them.
		Res.setOwner(null);

		super.terminate();

		// Terminate the loader instance if it still exists.
		if (m_loader != null)
		{
			try
			{
				// Covers the case where cleanUp was not called; cleanUp nulls m_loader, so the
				// loader is never terminated twice.
				m_loader.Terminate();
			}
			catch (NativeException e)
			{
				LOG.log(Level.SEVERE, "Error terminating StagLoadWrapper", e);
			}
			m_loader = null;
		}
	}

	/**
	 * Write the tempData to file.
	 * @param file the file to write.
	 * @param tempData the buffer to write.
	 * @throws IOException
	 */
	private void writeTempData(File file, byte[] tempData) throws IOException
	{
		FileOutputStream l_outStream = new FileOutputStream(file);
		try
		{
			l_outStream.write(tempData);
		}
		finally
		{
			l_outStream.close();
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IFirmwareDownload#prepareData(
	 * byte[], java.lang.String)
	 */
	@Override
	public void prepareData(byte[] data, String extArgs) throws FirmwareDownloadException
	{
		// One loader is kept from the first prepareData until cleanUp or terminate and is reused
		// after that.
		if (m_loader == null)
		{
			// Check if there is a log file name to specify.
			String l_logFileName = getProperty(PROP_LOG_FILE_NAME);
			m_loader = new StagLoadWrapper(l_logFileName);
		}

		// Prepare the download file.
		// First create temporary file (required for JNI call).
		try
		{
			// The native loader opens the data by path, so the bytes are written to a temp file
			// with the configured extension, e.g. "SOPAS123.bin".
			m_tempFile = File.createTempFile("SOPAS", m_fileExtension);
			writeTempData(m_tempFile, data);
		}
		catch (IOException e)
		{
			String l_msg = Res.getMessage("ERR_CREATING_TEMPFILE_1", e);
			LOG.log(Level.SEVERE, l_msg, e);
			// Provide the full message.
			throw new FirmwareDownloadException(l_msg, e);
		}
		// Then open the temp file for DIV05 download.
		boolean rc;
		try
		{
			// A false result and a NativeException both end as FirmwareDownloadException, with
			// different message keys.
			rc = m_loader.OpenDownloadFile(m_tempFile.getAbsolutePath());
			if (rc == false)
			{
				LOG.log(Level.SEVERE, "The native Method returned false on OpenDownloadFile");
				throw new FirmwareDownloadException(Res.getText("ERR_JNI_OPEN_FILE"));
			}
		}
		catch (NativeException e)
		{
			String l_msg = Res.getMessage("ERR_JNI_OPEN_FILE_1", e.getMessage());
			LOG.log(Level.SEVERE, l_msg);
			throw new FirmwareDownloadException(l_msg, e);
		}

		// A null extArgs skips the device type check, and only a warning is logged.
		if (extArgs != null)
		{
			// extArgs shall contain a pattern to check against.
			String l_supportedDevicesPattern = m_loader.GetDeviceType();
			checkDeviceName(l_supportedDevicesPattern, extArgs);
		}
		else
		{
			LOG.log(Level.WARNING, "No check of download file against DeviceType performed!");
		}
	}

	/**
	 * Check if the name of the selected device (typically from DeviceName of RBD)
	 * matches the required file name.
	 * @param supportedDevicesPattern the string from the DIV05 download file.
	 * @param deviceName The string from the RBD file / edited by the plugin designer to match a pattern of file names.
	 * @throws FirmwareDownloadException if the patterns do not match or any error occurs.
	 */
	protected void checkDeviceName(String supportedDevicesPattern, String deviceName)
			throws FirmwareDownloadException
	{
		// To make that a little bit more flexible use only the start of the names.
		try
		{
			// deviceName must not be null; prepareData only calls this with a non-null extArgs.
			String l_requiredName = deviceName.toLowerCase();
			String l_deviceType = supportedDevicesPattern;
			if (l_deviceType != null)
			{
				l_deviceType = l_deviceType.toLowerCase();
				// Check if any of the device type patterns from the file
				// matches the extArg (which shall address the matching device).
				// In patterns there may be multiple names separated by '/'.
			    String[] l_availableNames = l_deviceType.split("/");

			    for (int i = 0; i < l_availableNames.length; i++)
			    {
			    	// Example: pattern "Abc 12xx/Def3" gives the entries "abc12" and "def3", so
			    	// the device "ABC1234" matches the first. An entry that is empty after
			    	// stripping matches every name.
			    	String l_currentName = l_availableNames[i];
			    	// Remove intermediate spaces that were present in the file template,
			    	// but not in the corresponding device name.
			    	l_currentName = l_currentName.replaceAll("\\s", "");

			    	// Remove optional replacement characters (within the file template,
			    	// but not in the corresponding device name)
			    	// Note that searching for x is case insensitive!
			    	l_currentName = l_currentName.replaceAll("(?i)x*$", "");

			    	if (l_requiredName.startsWith(l_currentName))
					{
						// Found a match - good.
			    		return;
					}
			    }
			    // No match found.
			    String l_msg = Res.getMessage("ERR_INVALID_DEVICE_TYPE_1", l_deviceType);
				throw new FirmwareDownloadException(l_msg);
			}
			// A null pattern from the file is reported as a device type read error, not as a
			// mismatch.
			LOG.log(Level.SEVERE, "Error getting the deviceType from the file.");
			throw new FirmwareDownloadException(Res.getText("ERR_GETTING_DEVICETYPE"));
		}
		catch (NativeException e)
		{
			LOG.log(Level.SEVERE, "Error getting the deviceType from the file.", e);
			throw new FirmwareDownloadException(Res.getText("ERR_GETTING_DEVICETYPE"));
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IFirmwareDownload#prepareDevice(
	 * 					de.galrivio.sopas.framework.common.IDeviceObject, java.lang.String)
	 */
	@Override
	public void prepareDevice(IDeviceObject device, String extArgs)
			throws FirmwareDownloadException
	{
		// Without a device, extArgs itself is the connection string. With a device, extArgs is
		// ignored and the channel info is used.
		String l_connectionParams = extArgs;

		if (device != null)
        {
	        try
	        {
	            // Read the connection parameters from the device's channel info.
	            l_connectionParams = getParametersFromDevice(device);

	            // Release the device and take it offline before the download.
	            LegacyDeviceObject l_device = (LegacyDeviceObject) device;
	            l_device.yield(UserLevel.RUN);
	            try
	            {
	            	device.goOffline();
	            }
	            finally
	            {
	            	// Reclaiming in finally gives the device back to its owner even if goOffline
	            	// throws.
	            	l_device.reclaim();
	            }
	        }
	        catch (NapiException e)
	        {
	            String l_msg = Res.getMessage("ERR_UNLOCKING_DEVICE_1", e.getMessage());
	            LOG.log(Level.SEVERE, l_msg);
	            throw new FirmwareDownloadException(l_msg, e);
	        }
        }

		// Open connection to device.
		m_loader.OpenConnection(l_connectionParams);

		try
		{
			// A false return and a NativeException both report DLG_MSG_ERROR_BOOTMODE_1; only the
			// exception path fills in its argument.
			if (!m_loader.SwitchToBootMode(m_bootModeCommand))
			{
				String l_msg = Res.getText("DLG_MSG_ERROR_BOOTMODE_1");
		        LOG.log(Level.SEVERE, l_msg);
				throw new FirmwareDownloadException(l_msg);
			}
		}
		catch (NativeException e)
		{
			String l_msg = Res.getMessage("DLG_MSG_ERROR_BOOTMODE_1", e.getMessage());
	        LOG.log(Level.SEVERE, l_msg);
			throw new FirmwareDownloadException(l_msg, e);
		}
	}

	/**
	 * Get all necessary parameter for stagload from the device.
	 * @param device The device in use.
	 * @return A string containing port name, baud rate, data bits, parity and stop bits, separated by commas.
	 * @throws FirmwareDownloadException If the parity value is not supported. 
	 */
	private String getParametersFromDevice(IDeviceObject device)
	       throws FirmwareDownloadException
    {
		ChannelInfo l_channelInfo = device.getChannelInfo();
		// The keys are asserted up front because the string below needs all five.
		Assert.evalAssertion(l_channelInfo.containsKey("PORTNAME"));
		Assert.evalAssertion(l_channelInfo.containsKey("BAUDRATE"));
		Assert.evalAssertion(l_channelInfo.containsKey("DATABITS"));
		Assert.evalAssertion(l_channelInfo.containsKey("PARITY"));
		Assert.evalAssertion(l_channelInfo.containsKey("STOPBITS"));

		// Options: N: No parity, O: Odd parity, E: Even parity
		char l_parity;
		// The comparison is exact and case-sensitive; any value other than NONE, ODD or EVEN
		// aborts the download.
		if (l_channelInfo.get("PARITY").equals("NONE"))
		{
			l_parity = 'N';
		}
		else if (l_channelInfo.get("PARITY").equals("ODD"))
		{
			l_parity = 'O';
		}
		else if (l_channelInfo.get("PARITY").equals("EVEN"))
		{
			l_parity = 'E';
		}
		else
		{
			throw new FirmwareDownloadException(
					"illegal parity value: " + l_channelInfo.get("PARITY"));
		}

		// Example: COM1 at 9600 baud, 8 data bits, no parity and 1 stop bit gives
		// "COM1,9600,8,N,1".
		String l_connectionParams = (String) l_channelInfo.get("PORTNAME") + ','
			+ (String) l_channelInfo.get("BAUDRATE") + ','
			+ (String) l_channelInfo.get("DATABITS") + ','
			+ l_parity + ','
			+ (String) l_channelInfo.get("STOPBITS")
		;
		return l_connectionParams;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IFirmwareDownload#download(
	 *					de.galrivio.sopas.framework.common.IProgressListener, java.lang.String)
	 */
	@Override
	public void download(IProgressListener progress, String extArgs)
	        throws FirmwareDownloadException
	{
		// Set the baud rate for the download.
		m_loader.SetDownloadBaudrate(extArgs);

		// The download runs only if prepareDevice left the device in boot mode.
		if (m_loader.IsInBootMode())
        {
    		m_loader.ExecuteDownload(progress);
        }
        else
        {
        	String l_msg = Res.getText("ERR_DEVICE_IS_NOT_IN_BOOTMODE");
            LOG.log(Level.SEVERE, l_msg);
            throw new FirmwareDownloadException(l_msg);
        }
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.common.IFirmwareDownload#cleanUp(java.lang.String)
	 */
	public void cleanUp(String extArgs)
	{
		// Connection, file and loader are closed in separate try blocks, so a failure in one step
		// does not skip the later ones.
		if (m_loader != null)
        {
			// Close connection to the finished device (if open)
			try
			{
				if (m_loader.IsConnected())
				{
					m_loader.CloseConnection();
				}
			}
			catch (NativeException e)
			{
				// Translate and print the message.
				String l_msg = Res.getText(e.getMessage());
				LOG.log(Level.SEVERE, "Error closing the serial connection: {0}", l_msg);
			}

			// Close the file for the currently finished download (if open)
			// and free all buffers for DIV05 data
			try
			{
				if (m_loader.IsFileOpen())
				{
					m_loader.CloseDownloadFile();
				}
			}
			catch (NativeException e)
			{
				// Translate and print the message.
				String l_msg = Res.getText(e.getMessage());
				LOG.log(Level.SEVERE, "Error closing the download file: {0}", l_msg);
			}
			try
			{
				m_loader.Terminate();
			}
			catch (NativeException e)
			{
				// Translate and print the message.
				String l_msg = Res.getText(e.getMessage());
				LOG.log(Level.SEVERE, "Error closing the download file: {0}", l_msg);
			}

			// Delete the reference to the now terminated instance.
			m_loader = null;

        }
		if (m_tempFile != null)
		{
			// Remove the temp-file.
            if (m_tempFile.exists() && !m_tempFile.delete())
            {
                LOG.log(Level.WARNING, "Error deleting temporary file");
            }
            m_tempFile = null;
		}
	}
}
