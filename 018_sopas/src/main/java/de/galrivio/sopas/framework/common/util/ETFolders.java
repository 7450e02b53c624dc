package de.galrivio.sopas.framework.common.util;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.utils.SpecialFolders;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.SystemUtils;

/**
 * 
 * An instance of this class holds direct or indirect information about common platform specific folders and files.
 */
public class ETFolders {
	private static final Logger LOG = Logger.getLogger(ETFolders.class.getName());
	
	private static final String LINUX_LIBRARY_FOLDER = "/var/lib/";            
	private static final String MAC_LIBRARY_FOLDER = "/Library/Application Support/";
	private static final String JARS_FOLDER = "jars";                              
	private static final String USER_DEVICES_FOLDER = "devices";                   
	private static final String DEVICE_HELP_FOLDER = "help";
	private static final String DEVICE_SOFTSENSOR = "softsensors";
	private static final String DEVICE_IMAGES = "images";
	private static final String TERMINAL_FOLDER = "terminal";                            

	/**
	 * These folders are filled once by initFolders, on the first getter call, and are never
	 * recomputed afterwards.
	 */
	private static File ms_userDocumentsFolder;
	private static File ms_allUsersAppDataFolder;
	private static File ms_allUsersDevicesFolder;
	private static File ms_allUsersHelpFolder;
	private static File ms_allUsersSoftSensorFolder;
	private static File ms_userAppDataFolder;
	private static File ms_programFolder;
	private static File ms_userTerminalFolder;
	private static boolean ms_bInitialized = false;
	
	private static boolean ms_bNativeFoldersEnabled;
	
	private static String ms_strUserAppDataFolder = null;

	private static File ms_allUsersDeviceImagesFolder;

	/**
	 * Enables/Disables calls to native platform related functions.
	 * 
	 * @param bEnable
	 *            false if native functions should be omitted, true otherwise.
	 */
	public static void enableNativeFolders(boolean bEnable) {
		enableNativeFolders(bEnable, null);
	}
	
	/**
	 * Enables/Disables calls to native platform related functions.
	 * 
	 * @param bEnable
	 *            false if native functions should be omitted, true otherwise.
	 * @param strUserAppDataFolder
	 *            if set it defines the path to the user app data folder, if null it will be set with version if using native folders             
	 */
	public static void enableNativeFolders(boolean bEnable, String strUserAppDataFolder) {
		// This only has an effect before the first getter runs, because initFolders evaluates
		// these flags only once.
		ms_bNativeFoldersEnabled = bEnable;
		ms_strUserAppDataFolder = strUserAppDataFolder;
	}

	/**
	 * Linux and Mac are checked before the native flag, so the flag and the explicit user app data
	 * path only matter on other systems.
	 */
	private static void initFolders() {
		if (!ms_bInitialized) {
			String l_strET = "sick";
			String l_strETDirectory = l_strET + "/sopas/";

			String l_withVersion = VersionInfo.getVersionAsString();
			String l_andVersionType = VersionInfo.getVersionTypeForFolder();
			// Per-user data is kept separate per version and version type, e.g.
			// "sick/sopas/<version><type>". Shared data under "sick/sopas/" is common to all
			// versions.
			String l_strETDirectoryWithVersion = l_strETDirectory + l_withVersion + l_andVersionType;
			
			
			if (SystemUtils.IS_OS_LINUX) { // user documents folder does not make sense on Linux
				ms_userDocumentsFolder = new File(System.getProperty("user.home"));
				
				// on linux we stick with a simple structure inside the home-dir .<ET><VERSION>/...
				ms_userAppDataFolder = new File(System.getProperty("user.home"), "." + l_strETDirectoryWithVersion);
				// system wide application data should be placed in /var/lib/<ET>/... (not include any version string)
				ms_allUsersAppDataFolder = new File(LINUX_LIBRARY_FOLDER, l_strETDirectory);
			} else if (SystemUtils.IS_OS_MAC) {
				// on MAC we also stick with a simple structure inside the home-dir .<ET><VERSION>/...
				ms_userDocumentsFolder = new File(System.getProperty("user.home"));

				ms_userAppDataFolder = new File(System.getProperty("user.home"), "." + l_strETDirectoryWithVersion);
				// system wide application data should be placed in /Library/Application Support/<ET>/... (not include any version string)
				ms_allUsersAppDataFolder = new File(MAC_LIBRARY_FOLDER, l_strETDirectory);
			} else if (ms_bNativeFoldersEnabled) {
				// 5: the user's personal documents folder
				ms_userDocumentsFolder = new File(SpecialFolders.SHGetFolderPath(5));
				// If the native folder is missing and cannot be created, the user home is used
				// instead and a warning is logged.
				if (!ms_userDocumentsFolder.exists() && !ms_userDocumentsFolder.mkdirs()) {
					ms_userDocumentsFolder = new File(System.getProperty("user.home"));
					LOG.log(Level.WARNING,"Failed to create user documents folder! Falling back to "
							+ ms_userDocumentsFolder.toString());
				}

				// user specific application data folder, including the version
				if (ms_strUserAppDataFolder != null) {
					// An explicit path is used exactly as given, without the version suffix and
					// without the fallback to the user home.
					ms_userAppDataFolder = new File(ms_strUserAppDataFolder);
				} else {
					// 28: the user's local application data folder
					ms_userAppDataFolder = new File(SpecialFolders.SHGetFolderPath(28), l_strETDirectoryWithVersion);
					if (!ms_userAppDataFolder.exists() && !ms_userAppDataFolder.mkdirs()) {
						ms_userAppDataFolder = new File(System.getProperty("user.home"), l_strETDirectoryWithVersion);
						LOG.log(Level.WARNING, "Failed to create user appdata folder! Falling back to " + ms_userAppDataFolder);
					}
				}

				// 35: the application data folder shared by all users
				ms_allUsersAppDataFolder = new File(SpecialFolders.SHGetFolderPath(35),l_strETDirectory);
				if(!ms_allUsersAppDataFolder.exists() && !ms_allUsersAppDataFolder.mkdirs()) {
					ms_allUsersAppDataFolder = new File(System.getProperty("user.home"), l_strETDirectory);
					LOG.log(Level.WARNING, "Failed to create all user appdata folder! Falling back to " + ms_allUsersAppDataFolder);
				}				
			} else {
				ms_userDocumentsFolder = new File(System.getProperty("user.home"));
				ms_userAppDataFolder = new File(System.getProperty("user.home"), l_strETDirectoryWithVersion);
				ms_allUsersAppDataFolder = new File(System.getProperty("user.home"), l_strETDirectory);
			}		

			// The program folder is the working directory at the time of the first getter call.
			ms_programFolder = new File(System.getProperty("user.dir"));

			// Creation results are not checked here, so the getters return these paths even if a
			// folder could not be created.
			ms_userDocumentsFolder.mkdirs();
			ms_allUsersAppDataFolder.mkdirs();
			ms_userAppDataFolder.mkdirs();
			ms_programFolder.mkdirs();

			ms_userTerminalFolder = new File(ms_userAppDataFolder, TERMINAL_FOLDER);
			ms_userTerminalFolder.mkdirs();
			// The devices folder is nested as <all users app data>/jars/devices; the literals have
			// the same values as JARS_FOLDER and USER_DEVICES_FOLDER.
			File l_jarsFolder = new File(ms_allUsersAppDataFolder, "jars");

			ms_allUsersDevicesFolder = new File(l_jarsFolder, "devices");
			ms_allUsersHelpFolder = new File(ms_allUsersAppDataFolder, DEVICE_HELP_FOLDER);
			ms_allUsersSoftSensorFolder = new File(ms_allUsersAppDataFolder, DEVICE_SOFTSENSOR);
			ms_allUsersDeviceImagesFolder = new File(ms_allUsersAppDataFolder, DEVICE_IMAGES);

			ms_allUsersDevicesFolder.mkdirs();
			ms_allUsersHelpFolder.mkdirs();
			ms_allUsersSoftSensorFolder.mkdirs();
			ms_allUsersDeviceImagesFolder.mkdirs();
			
			// The flag is set only after every field is assigned. If an exception is thrown
			// earlier, the next getter call runs the whole initialization again.
			ms_bInitialized = true;
		}
	}

	/**
	 * @return the folder for the user's documents. This is always the user-home folder on linux and mac.
	 */
	public static File getUserDocumentsFolder() {
		// Every getter triggers the lazy initialization, so no separate setup call is needed.
		initFolders();
		return ms_userDocumentsFolder;
	}

	/** @return the terminal sub-folder inside the {@link #getUserAppDataFolder()}. */
	public static File getUserTerminalFolder() {
		initFolders();
		return ms_userTerminalFolder;
	}

	/** @return the folder for application data shared by all users */
	public static File getAllUsersAppDataFolder() {
		initFolders();
		return ms_allUsersAppDataFolder;
	}

	/**
	 * @return the folder for all Users - in that folder all devices which are loaded on runtime will be hold.
	 */
	public static File getAllUsersDevicesFolder() {
		initFolders();
		return ms_allUsersDevicesFolder;
	}

	/**
	 * @return the folder where the device specific help should be placed to.
	 */
	public static File getAllUsersHelpFolder() {
		initFolders();
		return ms_allUsersHelpFolder;
	}

	/**
	 * @return the folder where the softsensor specific files should be placed on runtime.
	 */
	public static File getAllUsersSoftSensorFolder() {
		initFolders();
		return ms_allUsersSoftSensorFolder;
	}

	/**
	 * @return the folder for all users where the images of the devices are located.
	 */
	public static File getAllUsersDeviceImagesFolder() {
		initFolders();
		return ms_allUsersDeviceImagesFolder;
	}

	/**
	 * @return the folder for user specific data, e.g. terminal files.
	 */
	public static File getUserAppDataFolder() {
		initFolders();
		return ms_userAppDataFolder;
	}

	/**
	 * @return the program folder (the current working directory)
	 */
	public static File getProgramFolder() {
		initFolders();
		return ms_programFolder;
	}
}
