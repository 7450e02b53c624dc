/*
 * Holds the string keys that the serial firmware download dialog passes to Res to fetch its
 * localized titles, prompts and error messages. Each constant's value is identical to its own
 * name, so a key reads the same in code and in the resource bundle.
 */
package de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.resources;

/** This class holds all keys to the private text resources associated to this bean.
 * The texts are looked up through the <code>Res</code> class.
 */
public final class TXT {

    /**
     * The private constructor keeps the class from being instantiated, since it only serves as a
     * namespace for constants.
     */
    private TXT() {}

    // download wizard:

    public static final String FILE_FILTER_DESCRIPTION = "FILE_FILTER_DESCRIPTION";

    public static final String DLG_TITLE = "DLG_TITLE";

    public static final String DLG_MSG_CHOOSE_FILE = "DLG_MSG_CHOOSE_FILE";

    public static final String DLG_MSG_PROGRESS = "DLG_MSG_PROGRESS";

    public static final String DLG_MSG_SUCCESS = "DLG_MSG_SUCCESS";

    /**
     * The dialog formats this message with one argument, the message of the exception thrown while
     * preparing the download data.
     */
    public static final String DLG_MSG_ERROR_PREPAREDATA_1 = "DLG_MSG_ERROR_PREPAREDATA_1";

    public static final String DLG_MSG_ERROR_PREPAREDEVICE_1 = "DLG_MSG_ERROR_PREPAREDEVICE_1";

    public static final String DLG_MSG_ERROR_DOWNLOAD_1 = "DLG_MSG_ERROR_DOWNLOAD_1";

    public static final String ERR_TITLE_INVALID_FILE = "ERR_TITLE_INVALID_FILE";

    /**
     * The dialog formats this message with two arguments: the chosen file name, then the
     * IOException raised while loading it.
     */
    public static final String ERR_MSG_INVALID_FILE_2 = "ERR_MSG_INVALID_FILE_2";

    public static final String PROG_PROGRAMMING = "PROG_PROGRAMMING";

    public static final String PROG_DONE = "PROG_DONE";

    public static final String ERR_PROGRAM_FAILURE_RESPONSE_1 = "ERR_PROGRAM_FAILURE_RESPONSE_1";

    public static final String ERR_READING_DOWNLOAD_DATA = "ERR_READING_DOWNLOAD_DATA";

    public static final String ERR_TIMEOUT_DOWNLOAD_METHOD = "ERR_TIMEOUT_DOWNLOAD_METHOD";

    public static final String ERR_TOO_MANY_ERRORS = "ERR_TOO_MANY_ERRORS";

    public static final String ERR_DOWNLOAD_FILE_SIZE = "ERR_DOWNLOAD_FILE_SIZE";

    public static final String ERR_EMPTY_COMM_INFO_DOWNLOAD = "ERR_EMPTY_COMM_INFO_DOWNLOAD";

    public static final String ERR_NO_SUCH_PORT_1 = "ERR_NO_SUCH_PORT_1";

    public static final String ERR_PORT_IN_USE_1 = "ERR_PORT_IN_USE_1";

    public static final String ERR_CALLING_DOWNLOAD_METHOD = "ERR_CALLING_DOWNLOAD_METHOD";

    public static final String ERR_RECEIVED_INVALID_DATA = "ERR_RECEIVED_INVALID_DATA";

    public static final String ERR_TOO_MANY_LISTENERS = "ERR_TOO_MANY_LISTENERS";

    public static final String ERR_UNSUPPORTED_COMM_OPERATION = "ERR_UNSUPPORTED_COMM_OPERATION";
}
