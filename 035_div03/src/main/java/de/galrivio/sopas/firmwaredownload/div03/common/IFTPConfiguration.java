package de.galrivio.sopas.firmwaredownload.div03.common;

/**
* This interface is used for defining the configuration for object of type {@link IFTPClient}.
*
*/
public interface IFTPConfiguration
{
	/** Contains the IP address of the ftp server */
	final static String IP_ADDRESS = "IpAddress";

	/** Contains the port Number the FTP server uses for control messages*/
	final static String FTP_CONTROL_PORT = "FtpControlPort";

	/** Contains the port Number the FTP server uses for transfer messages*/
	final static String PORT_NUMBER = "PortNumber";

	/** Contains the login user name for access on the FTP server */
	final static String USER_NAME = "UserName";

	/** Contains the login password for access on the FTP server */
	final static String PASSWORD = "Password";

	/** Contains the local data directory */
	final static String LOCAL_DIRECTORY = "LocalDirectory";

	/** Contains the flag if the advanced settings are shown or not */
	final static String ADVANCED_SETTINGS_USERLEVEL = "AdvandedSettingsUserlevel";

	/**
	 * Gets the property value for the given name <code>aName</code>.
	 * 
	 * @param aName Property name.
	 * @return Property value. May be <code>null</code>.
	 */
	String getProperty(String aName);

	/**
	 * Sets the value for the given property. Both, name and value,
	 * must not be <code>null</code>.
	 * 
	 * @param aName Name of the property to be set.
	 * @param aValue Value of the property to be set.
	 */
	String setProperty(String aName,
	                   String aValue);

}
