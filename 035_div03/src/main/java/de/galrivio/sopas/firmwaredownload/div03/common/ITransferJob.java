package de.galrivio.sopas.firmwaredownload.div03.common;

import java.io.File;
import java.io.IOException;

/** 
* Specifies the interface of a class which executes a job that 
* transfers a file to an ftp server or retrieves a file from an 
* ftp server.
*/
public interface ITransferJob
{
	
	// constants for extracting information from package.properties file in firmware archive
	final static String PACKAGE_PROPERTIES_FILE_NAME = "Package.properties";
	/**
	 * File names expected inside a firmware archive, next to Package.properties.
	 */
	final static String INSTALL_SH_FILE_NAME = "Install.sh";
	final static String DATA_TGZ_FILE_NAME = "Data.tgz";
	/**
	 * Keys read from Package.properties. ResetDevice takes one of the three values declared below
	 * it.
	 */
	final static String PROPERTY_PACKAGE_TYPE = "Package.type";
	final static String PROPERTY_PACKAGE_NAME = "Package.name";
	final static String PROPERTY_PACKAGE_VERSION = "Package.version";
	final static String PROPERTY_RESET_DEVICE = "ResetDevice";
	/**
	 * The three values the ResetDevice property can hold. Any other text matches none of them.
	 */
	final static String RESET_DEVICE_VALUE_UNNECESSARY = "unnecessary";
	final static String RESET_DEVICE_VALUE_RECOMMENDED = "recommended";
	final static String RESET_DEVICE_VALUE_REQUIRED = "required";
	
	/**
	 * 0 is not a real port here. Passed to setFtpControlPort, it means the port reported by the
	 * device is used instead of a fixed one.
	 */
	final static int FTP_CONTROL_PORT_AUTO_SELECT = 0;
	/**
	 * 21 is the standard FTP control port, and 2115 is the other fixed choice.
	 */
	final static int FTP_CONTROL_PORT_21 = 21;
	final static int FTP_CONTROL_PORT_2115 = 2115;
	
	// IDs for language dependent messages retrieved from resource bundle
	final static String ERROR_FILE_NOT_FOUND_IN_ARCHIVE = "error.fileNotFoundInArchive";
	/**
	 * These are resource bundle keys, not display text. Renaming one needs the same change in
	 * every bundle, or the message lookup fails.
	 */
	final static String ERROR_PROPERTY_NOT_FOUND = "error.propertyNotFound";
	final static String MESSAGE_RESET_DEVICE_PERFORMED = "message.resetDevicePerformed";
	final static String MESSAGE_RESET_DEVICE_RECOMMENDED = "message.resetDeviceRecommended";
	final static String PROGRESS_CONNECTING_TO_FTP_SERVER = "progress.connectingToFtpServer";
	final static String PROGRESS_CONNECT_TO_FTP_SERVER = "progress.connectToFtpServer";
	final static String PROGRESS_DISCONNECTED_FROM_FTP_SERVER = "progress.disconnectedFromFtpServer";
	final static String PROGRESS_FAILED_DEVICE_INSTALLATION = "progress.failedDeviceInstallation";
	final static String PROGRESS_FAILED_RESETTING_DEVICE = "progress.failedResettingDevice";
	final static String PROGRESS_RETRIEVE_FILE = "progress.retrieveFile";
	/**
	 * The begin, end, exception and prepare stages of a retrieval each have their own key under
	 * the progress.retrieveFile prefix.
	 */
	final static String PROGRESS_RETRIEVE_FILE_BEGIN = "progress.retrieveFile.begin";
	final static String PROGRESS_RETRIEVE_FILE_END = "progress.retrieveFile.end";
	final static String PROGRESS_RETRIEVE_FILE_EXCEPTION = "progress.retrieveFile.exception";
	final static String PROGRESS_RETRIEVE_FILE_PREPARE = "progress.retrieveFile.prepare";
	final static String PROGRESS_SELECTING_FILES = "progress.selectFiles";
	final static String PROGRESS_STORING_FILE = "progress.storingFile";
	final static String PROGRESS_SUCCEEDED_DEVICE_INSTALLATION = "progress.succeededDeviceInstallation";
	final static String PROGRESS_SUCCESS_STORED_FILE = "progress.successStoredFile";

	
	/**
	 * Gets the file to be transferred.
	 * 
	 * @return File to be transferred.
	 */
	public File getLocalFile();

	/**
	 * Sets the local file which should be transferred to the
	 * ftp server.
	 * 
	 * @param localFile File to be transferred.
	 */
	public void setLocalFile(File localFile);
	
	
	/**
	 * Gets the name of the file on the ftp server
	 * which should be retrieved.
	 * <br>
	 * (For specifying a file which is sent to an
	 * ftp server, use the <tt>localFile</tt> property.)
	 * 
	 * @return Name of the file in the ftp file system.
	 */
	public String getFilename();

	/**
	 * Sets the name of the file that will be retrieved.
	 * If the <tt>filename</tt> corresponds to a file in the
	 * local file system, the file will be sent to the server.
	 * <br>
	 * For retrieving a file from the server, just specify
	 * filename as filetype (without leading dot, e.g. "edb")
	 * without a full qualified filename.
	 * <br>
	 * Example, how to retrieve all files of an ftp server home 
	 * directory:
	 * <tt>setFilename("*");</tt>
	 * 
	 * @param filename Local file name of file to be sent 
	 *         or file type of file(s) to be retrieved.
	 */
	public void setFilename(String filename);	
	
	
	/**
	 * Gets the file extension of the specified file if a file
	 * is specified, otherwise gets the file extension for the files
	 * that should be retrieved from the device.
	 * 
	 * @return Specified file extension.
	 */
	public String getExtension();
	
	
	/**
	 * Specifies the extension of the file to be sent 
	 * to the device or specifies the file extension for
	 * files that should be retrieved.
	 * 
	 * @param extension The file extension of a file that 
	 * should be sent or retrieved. May be <tt>null</tt> if 
	 * a certain <tt>localFile</tt> has been specified.
	 */
	public void setExtension(String extension);

	
	/**
	 * Executes the action.
	 * 
	 * @param progressListener The FTP progress dialog.
	 * @throws IOException
	 */
	void execute(IProgressListener progressListener) throws IOException;
	
    /**
     * Gets the port number of the FTP server used for control
     * messages.
     *
     * @return Port number of the FTP server for control messages.
     */
    public int getFtpControlPort();

    
    /**
     * Sets the port number of the FTP server used for control
     * messages.
     * Specify <tt>FTP_CONTROL_PORT_AUTO_SELECT</tt> to use the port
     * number returned by the device.
     * 
     * @param ftpControlPort Port number of the FTP server for control
     *        messages, or <tt>FTP_CONTROL_PORT_AUTO_SELECT</tt> for
     *        port auto-select.
     */
    void setFtpControlPort(int ftpControlPort);
	
    
	/**
	 * Returns the selected list of folders to be sent.
	 * 
	 * @return Chosen list of folders.
	 */
	public String[] getSelectedList();
	
	
	/**
	 * Sets the selected list of folders to be sent.
	 * 
	 * @param selectedList Chosen list of folders.
	 */
	public void setSelectedList(String[] selectedList);
	
	
	/**
	 * Gets the local directory into which the
	 * files will be retrieved.
	 * 
	 * @return Local directory into which the
	 * files will be retrieved.
	 */
	public File getLocalDir();
	
	
	/**
	 * Specifies the local directory into which the
	 * files will be retrieved.
	 * 
	 * @param localDir Local directory into which the
	 *          files will be retrieved.
	 */
	public void setLocalDir(File localDir);
}
