package de.galrivio.sopas.firmwaredownload.div01.stag.resources;

/**
 * Helper class to ensure texts are accessed with typesafe constants from the resource bundle
 * rather than hard-coding the identifiers.
 */
public final class TXT
{
	/**
	 * No implementation.
	 */
	private TXT()
	{
	}

	/** Text in file filters. */
	public static final String FILE_FILTER_DESCRIPTION = "FILE_FILTER_DESCRIPTION";

	/** Title text of message dialog. */
	public static final String DLG_TITLE = "DLG_TITLE";
	/** Prompt for filename in message dialog. */
	public static final String DLG_MSG_CHOOSE_FILE = "DLG_MSG_CHOOSE_FILE";
	/** Prompts user to restart the device before downloading. */
	public static final String DLG_MSG_RESET_DEVICE = "DLG_MSG_RESET_DEVICE";
	/** Displays an error message when entering boot mode fails. */
	public static final String DLG_MSG_ERROR_BOOTMODE_1 = "DLG_MSG_ERROR_BOOTMODE_1";
	/** Progress message. */
	public static final String DLG_MSG_PROGRESS = "DLG_MSG_PROGRESS";
	/** Success message when firmware download has finished. */
	public static final String DLG_MSG_SUCCESS = "DLG_MSG_SUCCESS";
	/** Error message when firmware download has failed; {0} is the error detail. */
	public static final String DLG_MSG_RETRY_1 = "DLG_MSG_RETRY_1";

	/** Progress text while programming. */
	public static final String PROG_PROGRAMMING = "PROG_PROGRAMMING";
	/** Progress text when done. */
	public static final String PROG_DONE = "PROG_DONE";
	/**
	 * Title Text of error dialog in case that the group-specific download method couldn't be
	 * found.
	 */
	public static final String ERR_MSG_ERROR_METHOD_NOT_FOUND = "ERR_MSG_ERROR_METHOD_NOT_FOUND";
	/** Title text of error dialog when an invalid file was specified. */
	public static final String ERR_TITLE_INVALID_FILE = "ERR_TITLE_INVALID_FILE";
	/** Error message when an invalid file was specified. */
	public static final String ERR_MSG_INVALID_FILE_1 = "ERR_MSG_INVALID_FILE_1";
	/** Error message when Preparing the Data failed. */
	public static final String ERR_MSG_ERROR_PREPARE_DATA_1 = "ERR_MSG_ERROR_PREPARE_DATA_1";

	//
	// Text für die *Exceptions, die von diesem Plugin kommen
	//

	/** Exceptiontext wenn die INI-Datei nicht existiert. */
	public static final String ERR_INIFILE_NOT_FOUND_1 = "ERR_INIFILE_NOT_FOUND_1";
	/**
	 * Exceptiontext als Ersatz wenn keine temporäre Datei erzeugt werden kann.
	 */
	public static final String ERR_CREATING_TEMPFILE_1 = "ERR_WRITING_TEMPFILE_1";
	/** Exceptiontext wenn die ChannelInfo mangels Gateway nicht verwendet werden kann */
	public static final String ERR_BAD_CHANNELINFO_1 = "ERR_BAD_CHANNELINFO_1";
	/**
	 * Exceptiontext wenn bei den DownloadProperties der PortName mangels Gateway nicht stimmt
	 */
	public static final String ERR_BAD_PORTNAME_1 = "ERR_BAD_PORTNAME_1";
	/** Exceptiontext bei gruppenspezifischen DownloadChannelInfos. */
	public static final String ERR_METHOD_NOT_FOUND_1 = "ERR_METHOD_NOT_FOUND_1";
	/** Exceptiontext bei einem Fehler in einer gruppenspezifischen Downloadmethode. */
	public static final String ERR_METHOD_CALL_ERROR_2 = "ERR_METHOD_CALL_ERROR_2";
	/** Exceptiontext als Ersatz wenn das Download-Ergebnis nicht stimmt. */
	public static final String ERR_ILLEGAL_METHOD_RESULT_1 = "ERR_ILLEGAL_METHOD_RESULT_1";
	/** Exceptiontext bei einem Methoden-spezifischen Fehler im Download. */
	public static final String ERR_METHOD_CALL_FAILED_1 = "ERR_METHOD_CALL_FAILED_1";
	/** Exceptiontext als Ersatz wenn mit den DownloadInfos etwas nicht stimmt. */
	public static final String ERR_INVALID_DOWNLOADINFO_1 = "ERR_INVALID_DOWNLOADINFO_1";

	/** Exceptiontext im Fehlerfall des Ladens der DLL. */
	public static final String ERR_JNI_ERROR_LOADING_DLL_1 = "ERR_JNI_ERROR_LOADING_DLL_1";
	/**
	 * Exceptiontext als Ersatz wenn die native Library eine NativeException gefangen hat.
	 */
	public static final String ERR_JNI_CAUGHT_NATIVE_EXCEPTION = "ERR_JNI_CAUGHT_NATIVE_EXCEPTION";
	/** Exceptiontext als Ersatz wenn die native Library einen internen Fehlercode liefert. */
	public static final String ERR_JNI_CALL_FAILED_1 = "ERR_JNI_CALL_FAILED_1";

	// spezielle Fehlertexte, mit denen die DLL "antworten" kann

	/**
	 * Exceptiontext für den Fall dass der Download wegen eines unbekannten
	 * Initialisierungsfehlers nicht durchgeführt werden konnte.
	 */
	public static final String ERR_NATIVE_PIC_NOT_CONNECTED = "ERR_NATIVE_PIC_NOT_CONNECTED";

	/**
	 * ExceptionText für den Fall dass der Download wegen eines ungültigen ComNo vom Stag per
	 * Exception abgebrochen wurde.
	 */
	public static final String ERR_NATIVE_COMNO_NOTALLOWED = "ERR_NATIVE_COMNO_NOTALLOWED";
	/**
	 * ExceptionText für den Fall das der Download wegen einer ungültigen Baudrate vom Stag per
	 * Exception abgebrochen wurde.
	 */
	public static final String ERR_NATIVE_BAUDRATE_NOTALLOWED = "ERR_NATIVE_BAUDRATE_NOTALLOWED";

	/**
	 * ExceptionText für den Fall dass die INI Datei nicht gefunden werden konnte.
	 */
	public static final String ERR_NATIVE_INI_FILE_NOT_EXIST = "ERR_NATIVE_INI_FILE_NOT_EXIST";

	/**
	 * ExceptionText für den Fall dass kein Connect zum Device möglich ist.
	 */
	public static final String ERR_NATIVE_CONNECT = "ERR_NATIVE_CONNECT";

	/**
	 * ExceptionText für den Fall dass das Flashen nicht funktioniert.
	 */
	public static final String ERR_NATIVE_PROGRAM = "ERR_NATIVE_PROGRAM";

	/**
	 * ExceptionText für den Fall dass die Kommunikation mit dem Device fehlschlägt.
	 */
	public static final String ERR_NATIVE_COMMUNICATION_FAILED = "ERR_NATIVE_COMMUNICATION_FAILED";

	/**
	 * Konnte in der ini Datei kein Device gefunden werden.
	 */
	public static final String ERR_NATIVE_READ_DEVICETYPE = "ERR_NATIVE_READ_DEVICETYPE";

	/**
	 * Ungleiche Device Id: Device und PC passen nicht zusammen.
	 */
	public static final String ERR_NATIVE_UNKNOWN_PIC = "ERR_NATIVE_UNKNOWN_PIC";

	/**
	 * Falscher Device-Typ: der PC geht von einem anderen Device-Typ aus.
	 */
	public static final String ERR_NATIVE_PIC_TYPE_WRONG = "ERR_NATIVE_PIC_TYPE_WRONG";

	/**
	 * Exception for dealing with java -> native call, but not generating a valid return code for
	 * this function.
	 */
	public static final String ERR_UNKNOWN_RETURN_CODE_1 = "ERR_UNKNOWN_RETURN_CODE_1";
}
