/*
 * Holds string constants whose value is exactly the constant's own name, so each one works
 * directly as the lookup key for a localized text in the project and device file formats. Nothing
 * is computed here. The class only gathers the keys so every caller uses the same spelling.
 * Changing a value, but not its name, breaks the lookup of any text stored under the old key.
 */
package de.galrivio.sopas.fileformat.standard.frontend.resources;

/**
 * Storage class for texts used in project and device file format.<BR>
 * NLS placeholder<BR>
 * The values of the constants are the keys of the localized texts.<BR>
 */
//SOFTGUIDE_EXCEPT:NAMING_PREFIX
public final class TXT {
	/* This class does not have an accessible constructor. */
	private TXT() {}

	/**
	 * Paired description keys: one for the device file format and one for the project file format.
	 */
	public static final String TXT_DEVICE_FORMAT_DESCRIPTION = "TXT_DEVICE_FORMAT_DESCRIPTION";
	public static final String TXT_PROJECT_FORMAT_DESCRIPTION ="TXT_PROJECT_FORMAT_DESCRIPTION";

	/**
	 * Progress keys cover saving and loading for both projects and devices, plus adding a device.
	 */
	public static final String PROGRESS_SAVE_PROJECT = "PROGRESS_SAVE_PROJECT";
	public static final String PROGRESS_LOAD_PROJECT = "PROGRESS_LOAD_PROJECT";
	public static final String PROGRESS_SAVE_DEVICE = "PROGRESS_SAVE_DEVICE";
	public static final String PROGRESS_LOAD_DEVICE = "PROGRESS_LOAD_DEVICE";
	public static final String PROGRESS_ADD_DEVICE  = "PROGRESS_ADD_DEVICE";

	/**
	 * The first key stands alone. The keys after it come in title and message pairs, one pair for
	 * each failure case while installing an SDD during project load.
	 */
	public static final String LOAD_PROJECT_INSTALL_SDD = "LOAD_PROJECT_INSTALL_SDD";
	public static final String LOAD_PROJECT_INSTALL_SDD_EXCEPTION_TITLE = "LOAD_PROJECT_INSTALL_SDD_EXCEPTION_TITLE";
	public static final String LOAD_PROJECT_INSTALL_SDD_EXCEPTION_MESSAGE = "LOAD_PROJECT_INSTALL_SDD_EXCEPTION_MESSAGE";
	public static final String LOAD_PROJECT_INSTALL_SDD_NO_REPOSITORY_TITLE = "LOAD_PROJECT_INSTALL_SDD_NO_REPOSITORY_TITLE";
	public static final String LOAD_PROJECT_INSTALL_SDD_NO_REPOSITORY_MESSAGE = "LOAD_PROJECT_INSTALL_SDD_NO_REPOSITORY_MESSAGE";
	public static final String LOAD_PROJECT_INSTALL_MAINTENANCE_MODE_TITLE = "LOAD_PROJECT_INSTALL_MAINTENANCE_MODE_TITLE";
	public static final String LOAD_PROJECT_INSTALL_MAINTENANCE_MODE_MESSAGE = "LOAD_PROJECT_INSTALL_MAINTENANCE_MODE_MESSAGE";

	/**
	 * Keys for problems found in the file data itself, as opposed to the document-level keys
	 * below.
	 */
	public static final String FILE_TOO_SHORT = "FILE_TOO_SHORT";
	public static final String FILE_CHECKSUM_ERROR = "FILE_CHECKSUM_ERROR";
	public static final String FILE_WRN_MISSING_PARAMETERS = "FILE_WRN_MISSING_PARAMETERS";

	public static final String DOCUMENT_UNKNOWN_DEVICE_1 = "DOCUMENT_UNKNOWN_DEVICE_1";
	public static final String DOCUMENT_WRONG_PASSWORD= "DOCUMENT_WRONG_PASSWORD";
	public static final String DOCUMENT_KEY_NOT_FOUND_1 = "DOCUMENT_KEY_NOT_FOUND_1";
	public static final String DOCUMENT_WRONG_VERSION_2= "DOCUMENT_WRONG_VERSION_2";
	public static final String DOCUMENT_CIDINFO_1= "DOCUMENT_CIDINFO_1";
	
	public static final String DOCUMENT_OLD_PROJECT_NEW_DEVICE= "DOCUMENT_OLD_PROJECT_NEW_DEVICE";


	/**
	 * A title and message pair, kept together so a warning dialog can be built from both.
	 */
	public static final String TITLE_WRN_MISSING_DEVICE = "TITLE_WRN_MISSING_DEVICE";
	public static final String MSG_WRN_MISSING_DEVICE_1 = "MSG_WRN_MISSING_DEVICE_1";

	/**
	 * Keys for log entries rather than dialog texts.
	 */
	public static final String LOG_LOADING_DEVICE = "LOG_LOADING_DEVICE";
	public static final String LOG_PROJECT_EXTRA_PARAMETERS = "LOG_PROJECT_EXTRA_PARAMETERS";
	public static final String LOG_ILLEGAL_PARAMETER_VALUES = "LOG_ILLEGAL_PARAMETER_VALUES";
	public static final String LOG_SOFTSENSOR_MISSING = "LOG_SOFTSENSOR_MISSING";
	public static final String LOG_ERROR_STARTING_SOFTSENSOR = "LOG_ERROR_STARTING_SOFTSENSOR";
	
	public static final String MSG_LOAD_PRJ_RESTORE_ONLINE_STATES = "MSG_LOAD_PRJ_RESTORE_ONLINE_STATES";
	
}
