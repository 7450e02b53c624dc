/*
 * Translates negative integer error codes reported by a device into a short symbolic identifier, a
 * human-readable explanation, or a combined message. Two static lookup tables keyed by the same
 * set of codes are filled once in a static initializer when the class is first used, and are only
 * read afterwards. The identifier and explanation getters each do a plain map lookup and fall back
 * to the text "<unknown>" for any code that has no entry. The message builder prefixes the numeric
 * code and then appends whatever the explanation getter returns, so it inherits the same fallback.
 */
package de.galrivio.deployment.abstraction.pl05;

import java.util.HashMap;

/**
 * Holds only static state and static methods, so callers use it without creating an instance.
 */
public class ErrorDescriptionMap {
	/**
	 * Code-to-identifier table, filled in the static block and never changed afterwards. All its
	 * keys are negative, so any zero or positive code misses and resolves to "<unknown>".
	 */
	private static final HashMap<Integer, String> _deviceErrorToIdentifierMap;
	/**
	 * Code-to-explanation table with exactly the same key set as the identifier table, so a code
	 * is either known in both tables or unknown in both.
	 */
	private static final HashMap<Integer, String> _deviceErrorToExplanationMap;
	
	
	static {
		// JVM class initialization runs this block once, before any of the static getters can
		// execute, so every caller sees both tables fully populated. Because nothing writes to the
		// maps after this point, concurrent readers only ever read them.
		_deviceErrorToIdentifierMap = new HashMap<>();
		
		// Keys are boxed here with explicit Integer objects, while the getters pass an int that is
		// autoboxed; lookups still match because Integer compares by value in equals and hashCode,
		// not by object identity.
		_deviceErrorToIdentifierMap.put(new Integer(-1), "GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-2), "DLIF_GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-3), "DLIF_MSGTIMEOUT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-4), "DLIF_RESOURCE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-5), "DLIF_SENDING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-6), "DLMAN_MESSAGING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-7), "DLMAN_TIMEOUT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-8), "DLMAN_HANDLE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-9), "DLMAN_DOWNLOADACTIVE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-10), "DLMAN_NODOWNLOADACTIVE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-11), "DLMAN_INCORRECTHANDLE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-12), "DLMAN_CONFIGDATA_NOTACCEPTED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-13), "DLMAN_CONFIGDATA_STORE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-14), "DLMAN_INVALIDDEVICE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-15), "DLMAN_PROGRAMDATA_NOTACCEPTED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-16), "DLMAN_PROGRAMDATA_STORE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-17), "DLMAN_PROGRAMDATA_CONFIG_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-18), "DLMAN_PROGRAMDATA_ALLOC_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-19), "DLMAN_EXECUTE_NOTACCEPTED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-20), "DLMAN_EXECUTE_CONFIG_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-21), "DLMAN_EXECUTE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-22), "DLMAN_STATUS_NOTACCEPTED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-23), "DLMAN_FINISH_NOTACCEPTED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-24), "DLMAN_RESOURCE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-25), "DLMAN_NOTREADY_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-26), "DLMAN_DEVICE_LFTLOCK_ERR");
		// A second block of codes starts at -51; -57 and -61 are skipped, so those codes fall
		// through to "<unknown>" in every getter.
		_deviceErrorToIdentifierMap.put(new Integer(-51), "UPD_GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-52), "UPD_MESSAGING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-53), "UPD_MSGTIMEOUT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-54), "UPD_RESOURCE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-55), "UPD_SENDING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-56), "UPD_UPDATE_NODATA_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-58), "UPD_UPDATE_INVALIDDATA_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-59), "UPD_UPDATE_ACTIVE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-60), "UPD_FLASH_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-62), "UPD_STAG_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-63), "UPD_SREC_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-64), "UPD_INIT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-65), "UPD_COMM_ERR");
		// This block is sparse: -73, -74, -76, -80 and -82 through -84 have no entry and therefore
		// resolve to "<unknown>".
		_deviceErrorToIdentifierMap.put(new Integer(-71), "CFGFILE_GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-72), "CFGFILE_OPEN_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-75), "CFGFILE_XML_EXCEPTION");
		_deviceErrorToIdentifierMap.put(new Integer(-77), "CFGFILE_PARSE_XML");
		_deviceErrorToIdentifierMap.put(new Integer(-78), "CFGFILE_NOTOPEN_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-79), "CFGFILE_ELEMENT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-81), "CFGFILE_FILE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-85), "CFGFILE_NOMOREELEMENTS_ERR");
		// This block runs from -91 to -113 with gaps at -96, -97, -99, -104 and -107. Code -98
		// sits numerically inside it but maps to a name with the CFGFILE prefix, so the prefix of
		// a name cannot be derived from the numeric range.
		_deviceErrorToIdentifierMap.put(new Integer(-91), "EXEC_GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-92), "EXEC_NOINTERFACE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-93), "EXEC_INTERFACEINIT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-94), "EXEC_CHECKRIGHTS_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-95), "EXEC_STARTLOADER_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-98), "CFGFILE_TOO_OLD_LOADER_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-100), "EXEC_PROGRAMCONFIGDATA_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-101), "EXEC_UNKNOWNDATATYPE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-102), "EXEC_UPDATE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-103), "EXEC_FINISH_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-105), "EXEC_GETACCESSMODE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-106), "EXEC_DOWNLOADDENIED_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-108), "EXEC_GETSOPASOPERAND_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-109), "EXEC_LOG_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-110), "EXEC_SOPASTYPE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-111), "EXEC_IDENTIFICATION_FAILED");
		_deviceErrorToIdentifierMap.put(new Integer(-112), "EXEC_NO_KEY_SIGNATURES");
		_deviceErrorToIdentifierMap.put(new Integer(-113), "EXEC_NO_KEY_SIGNATURE_MATCH");
		// Codes -123 through -126 and -136 are absent from this block.
		_deviceErrorToIdentifierMap.put(new Integer(-120), "KEYFILE_GENERAL_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-121), "KEYFILE_ELEMENT_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-122), "KEYFILE_OPEN_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-127), "KEYFILE_PARSE_XML");
		_deviceErrorToIdentifierMap.put(new Integer(-128), "KEYFILE_NOTOPEN_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-129), "KEYFILE_WRONGACCESSMODE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-130), "KEYFILE_USERNOTFOUND_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-131), "KEYFILE_WRONGDATATYPE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-132), "KEYFILE_WRONGCOMPAREOPERATOR_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-133), "KEYFILE_SOPASTYPE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-134), "KEYFILE_NO_KEY_MATCHING");
		_deviceErrorToIdentifierMap.put(new Integer(-135), "KEYFILE_NO_KEY_ATTACHED");
		_deviceErrorToIdentifierMap.put(new Integer(-137), "KEYFILE_FILE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-138), "KEYFILE_NO_SIGNATURE_ATTACHED");
		// -150 is the only entry between the key-file block and the final block.
		_deviceErrorToIdentifierMap.put(new Integer(-150), "DEVIF_MESSAGING_ERR");
		// The last block covers -180, -181, -183 and -184; -182 is not mapped.
		_deviceErrorToIdentifierMap.put(new Integer(-180), "DLEXEC_RESOURCE_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-181), "DLEXEC_SENDING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-183), "DLEXEC_MESSAGING_ERR");
		_deviceErrorToIdentifierMap.put(new Integer(-184), "DLEXEC_MSGTIMEOUT_ERR");
		
		// Built after the identifier table inside the same static block; every put below repeats a
		// key from the identifier table, keeping the two key sets identical.
		_deviceErrorToExplanationMap = new HashMap<>();
		
		// Several explanation strings are reused verbatim for different codes, for example -2, -6,
		// -52 and -183 share one text. The explanation alone therefore cannot tell which code
		// occurred; the identifier or the numeric code is needed for that.
		_deviceErrorToExplanationMap.put(new Integer(-1), "General Error.");
		_deviceErrorToExplanationMap.put(new Integer(-2), "Unexpected type of message received in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-3), "Timeout occurred in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-4), "Not enough memory while allocating memory in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-5), "Error occurred while sending a message in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-6), "Unexpected type of message received in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-7), "Timeout occurred in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-8), "Handle which identifies a download session is out of range.");
		_deviceErrorToExplanationMap.put(new Integer(-9), "A download session is currently active when issuing a \"Start2ndStageLoader\" command.");
		_deviceErrorToExplanationMap.put(new Integer(-10), "A download session is not active when any other command than \"Start2ndStageLoader\" was issued.");
		_deviceErrorToExplanationMap.put(new Integer(-11), "The handle give with any command doesn't match the handle returned by \"Start2ndStageLoader\"");
		// Some explanations hold several alternative causes in one string, separated by " / ".
		// They are returned as a single line without being split.
		_deviceErrorToExplanationMap.put(new Integer(-12), "\"SystemConfigData\" command is only allowed before issuing any ProgramData command. \"ProgramConfigData\" command is only allowed before issuing any \"ExecuteDownload\" command.");
		_deviceErrorToExplanationMap.put(new Integer(-13), "\"ProgramConfigData\" or \"System ConfigData\" error. / Maximum number of config entries could be reached. / Invalid length of identifier or data.");
		_deviceErrorToExplanationMap.put(new Integer(-14), "Command needs a device number. Maximum number of devices could be reached.");
		_deviceErrorToExplanationMap.put(new Integer(-15), "ProgramData not accepted.");
		_deviceErrorToExplanationMap.put(new Integer(-16), "ProgramData storage error.");
		_deviceErrorToExplanationMap.put(new Integer(-17), "ProgramData configuration error.");
		_deviceErrorToExplanationMap.put(new Integer(-18), "Not enough memory available.");
		_deviceErrorToExplanationMap.put(new Integer(-19), "Error while executing download.");
		_deviceErrorToExplanationMap.put(new Integer(-20), "An error occurred while reading the configuration dependent on a given device type.");
		_deviceErrorToExplanationMap.put(new Integer(-21), "Instantiation of update object failed.");
		_deviceErrorToExplanationMap.put(new Integer(-22), "This command is not allowed if a download of device is finished or aborted.");
		_deviceErrorToExplanationMap.put(new Integer(-23), "This command is not allowed if a download of device is already finished or aborted. / This command is not allowed if a the status of download of a device is not 100%.");
		// -24 has the same text as -4, -54 and -180, although its identifier belongs to a
		// different prefix group.
		_deviceErrorToExplanationMap.put(new Integer(-24), "Not enough memory while allocating memory in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-25), "Task of the download management was not successfully started.");
		_deviceErrorToExplanationMap.put(new Integer(-26), "LFT switch at device is locked.");
		_deviceErrorToExplanationMap.put(new Integer(-51), "General error.");
		_deviceErrorToExplanationMap.put(new Integer(-52), "Unexpected type of message received in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-53), "Timeout occurred in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-54), "Not enough memory while allocating memory in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-55), "Error occurred while sending a message in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-56), "? No valid download data present. / ? Invalid address range may be given.");
		_deviceErrorToExplanationMap.put(new Integer(-58), "Invalid format of download data.");
		_deviceErrorToExplanationMap.put(new Integer(-59), "Update instance of a specific device received out-of-order messages.");
		_deviceErrorToExplanationMap.put(new Integer(-60), "Writing data to flash memory failed.");
		_deviceErrorToExplanationMap.put(new Integer(-62), "Download data which is interpreted as STAG Bin is corrupt.");
		_deviceErrorToExplanationMap.put(new Integer(-63), "Download data which is interpreted as SREC is corrupt.");
		_deviceErrorToExplanationMap.put(new Integer(-64), "The update instance of a specific device is not ready to perform the download.");
		_deviceErrorToExplanationMap.put(new Integer(-65), "The update instance of a specific device detected a communication problem with a sub device.");
		_deviceErrorToExplanationMap.put(new Integer(-71), "General error.");
		_deviceErrorToExplanationMap.put(new Integer(-72), "Internal sequence error. / A package file is accessed which is already in use.");
		_deviceErrorToExplanationMap.put(new Integer(-75), "Error occurred while a decode operation was performed. Data may be corrupted.");
		_deviceErrorToExplanationMap.put(new Integer(-77), "Error occurred while package was parsed. Data may be corrupted.");
		_deviceErrorToExplanationMap.put(new Integer(-78), "Internal sequence error. A package file buffer is accessed which was not opened before.");
		_deviceErrorToExplanationMap.put(new Integer(-79), "Error occurred while reading package XML data. XML data may: ? not be present / ? have the wrong format.");
		_deviceErrorToExplanationMap.put(new Integer(-81), "Error occurred while accessing package file: ? file may not be present / ? file can not be decompressed / ? insufficient disk space");
		// No value placed in either map is null, so a null returned by get in the getters can only
		// mean the code has no entry.
		_deviceErrorToExplanationMap.put(new Integer(-85), "Internal used error.");
		_deviceErrorToExplanationMap.put(new Integer(-91), "General error in card based update execution");
		_deviceErrorToExplanationMap.put(new Integer(-92), "Internal communication interface is not available. Probably low memory.");
		_deviceErrorToExplanationMap.put(new Integer(-93), "Internal communication interface could not be set up.");
		_deviceErrorToExplanationMap.put(new Integer(-94), "Card based update is not allowed due to rule checking.");
		_deviceErrorToExplanationMap.put(new Integer(-95), "Second stage loader of the device could not be started.");
		_deviceErrorToExplanationMap.put(new Integer(-98), "Package loader is too old to download that firmware package. Please upgrade.");
		_deviceErrorToExplanationMap.put(new Integer(-100), "Transmission of Program Config Data failed.");
		_deviceErrorToExplanationMap.put(new Integer(-101), "? Program Config Data \"DATA_TYPE\" has an invalid value. / ? A rule in rule checking is configured with an invalid data type.");
		_deviceErrorToExplanationMap.put(new Integer(-102), "Execution of the update failed.");
		_deviceErrorToExplanationMap.put(new Integer(-103), "Finishing of the update failed.");
		_deviceErrorToExplanationMap.put(new Integer(-105), "During rule checking no configuration for the current user access level is found.");
		// -106 carries the same explanation as -94 even though the two codes have different
		// identifiers.
		_deviceErrorToExplanationMap.put(new Integer(-106), "Card based update is not allowed due to rule checking.");
		_deviceErrorToExplanationMap.put(new Integer(-108), "During rule checking an invalid operand of a compare operation was found.");
		_deviceErrorToExplanationMap.put(new Integer(-109), "Writing a log during the update failed.");
		_deviceErrorToExplanationMap.put(new Integer(-110), "During rule checking a data type of a compare operation was found.");
		_deviceErrorToExplanationMap.put(new Integer(-111), "During rule checking the check of the identification failed.");
		_deviceErrorToExplanationMap.put(new Integer(-112), "No key signature is defined in the key file.");
		_deviceErrorToExplanationMap.put(new Integer(-113), "During rule checking the check of the signature failed. Device does not respond the needed signature.");
		_deviceErrorToExplanationMap.put(new Integer(-120), "General error in key file interpretation.");
		_deviceErrorToExplanationMap.put(new Integer(-121), "Error occurred while reading key file XML data. XML data may: ? not be present / ? have the wrong format.");
		_deviceErrorToExplanationMap.put(new Integer(-122), "Internal sequence error. A key file is accessed which is already in use.");
		_deviceErrorToExplanationMap.put(new Integer(-127), "Error occurred while key file was parsed.");
		_deviceErrorToExplanationMap.put(new Integer(-128), "Internal sequence error. A key file buffer is accessed which was not opened before.");
		_deviceErrorToExplanationMap.put(new Integer(-129), "In a definition of a user rule an invalid access mode was used.");
		_deviceErrorToExplanationMap.put(new Integer(-130), "A user information matching the current access level is not found in the key file.");
		_deviceErrorToExplanationMap.put(new Integer(-131), "During rule checking an invalid data type of a rule checking operation was found.");
		_deviceErrorToExplanationMap.put(new Integer(-132), "During rule checking an invalid operand of a compare operation was found.");
		_deviceErrorToExplanationMap.put(new Integer(-133), "During rule checking a data type of a compare operation was found.");
		_deviceErrorToExplanationMap.put(new Integer(-134), "During rule no key given in the package file matches.");
		_deviceErrorToExplanationMap.put(new Integer(-135), "Internal sequence error. Access to the key file is done without a correct key.");
		_deviceErrorToExplanationMap.put(new Integer(-137), "Error occurred while accessing key file. File may not be present / file can not be decompressed / ? insufficient disk space.");
		_deviceErrorToExplanationMap.put(new Integer(-138), "Internal sequence error. Access to the key file is done without a correct signature detected.");
		_deviceErrorToExplanationMap.put(new Integer(-150), "A call of the internal SOPAS interface failed.");
		_deviceErrorToExplanationMap.put(new Integer(-180), "Not enough memory while allocating memory in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-181), "Error occurred while sending a message in inter-task-communication.");
		_deviceErrorToExplanationMap.put(new Integer(-183), "Unexpected type of message received in inter-task-communication.");
		// This is the last entry; any code not listed in this block resolves to "<unknown>" in the
		// explanation getter.
		_deviceErrorToExplanationMap.put(new Integer(-184), "Timeout occurred in inter-task-communication.");
	}
	
	
	/**
	 * Returns the symbolic name for a code and never returns null. For example, -3 yields
	 * "DLIF_MSGTIMEOUT_ERR", while -57 (a gap) or 5 (positive) yields "<unknown>".
	 */
	public static String getIdentifierForDeviceError(int err) {
		// The int argument is autoboxed to an Integer for the HashMap lookup; since the parameter
		// is a primitive, the lookup key itself can never be null.
		String ret = _deviceErrorToIdentifierMap.get(err);
		// A missing key makes get return null, which is replaced by the fixed placeholder so
		// callers can concatenate or display the result without checking it.
		if (ret==null) ret = "<unknown>";
		return ret;
	}
	
	/**
	 * Same lookup and fallback as the identifier getter, but reads the explanation table. For
	 * example, -60 yields "Writing data to flash memory failed." and -182 yields "<unknown>".
	 */
	public static String getExplanationForDeviceError(int err) {
		String ret = _deviceErrorToExplanationMap.get(err);
		// Because the two tables share their keys, this fallback is taken for exactly the same
		// codes as in the identifier getter.
		if (ret==null) ret = "<unknown>";
		return ret;
	}
	
	/**
	 * Builds a two-line message from the numeric code and its explanation; the symbolic identifier
	 * is not included. For example, -60 gives "(Device Error : -60)", a newline, then "Writing
	 * data to flash memory failed."; an unmapped code such as 7 gives "(Device Error : 7)", a
	 * newline, then "<unknown>".
	 */
	public static String getMessageForDeviceError(int err) {
		// The code is printed in decimal with its sign through string concatenation, and the line
		// break is a bare "\n" regardless of platform.
		return "(Device Error : " + err + ")\n" + getExplanationForDeviceError(err);
	}
}
