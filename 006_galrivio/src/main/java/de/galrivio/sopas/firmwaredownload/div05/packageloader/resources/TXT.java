/*
 * Groups string constants whose values equal their own names, so calling code can pass text keys,
 * for example to Res.getText or Res.getMessage, as compile-time constants instead of repeated
 * literals; the class holds no state.
 */
package de.galrivio.sopas.firmwaredownload.div05.packageloader.resources;

/**
 * Declared final with its only constructor private, so it can't be subclassed or instantiated and
 * serves purely as a namespace for these constants.
 */
public final class TXT {

    /**
     * The string value, not the Java field name, is what a lookup receives, so renaming a field
     * while keeping its value leaves lookups unchanged, while editing a value changes which key is
     * requested.
     */
    public static final String FILE_FILTER_DESCRIPTION = "FILE_FILTER_DESCRIPTION";

    public static final String ERR_CREATING_TEMPFILE_1 = "ERR_CREATING_TEMPFILE_1";
    public static final String ERR_INVALID_DEVICE_TYPE_1 = "ERR_INVALID_DEVICE_TYPE_1";

    public static final String ERR_JNI_OPEN_FILE_1 = "ERR_JNI_OPEN_FILE_1";
    public static final String ERR_JNI_OPEN_FILE = "ERR_JNI_OPEN_FILE";
    public static final String ERR_DEVICE_IS_NOT_IN_BOOTMODE = "ERR_DEVICE_IS_NOT_IN_BOOTMODE";
    public static final String ERR_NATIVE_EXCEPTION_CAUGHT = "ERR_NATIVE_EXCEPTION_CAUGHT";
    public static final String ERR_UNLOCKING_DEVICE_1 = "ERR_UNLOCKING_DEVICE_1";
    public static final String ERR_INITIALIZING_INTERFACE_1 = "ERR_INITIALIZING_INTERFACE_1";
    public static final String ERR_INVALID_CHANNELINFO_1 = "ERR_INVALID_CHANNELINFO_1";
    public static final String ERR_GETTING_DEVICETYPE = "ERR_GETTING_DEVICETYPE";

    /**
     * Because these are compile-time constants, code compiled against them holds copies of the
     * values, so changing one requires recompiling those callers.
     */
    public static final String DLG_TITLE = "DLG_TITLE";
    public static final String DLG_MSG_CHOOSE_FILE = "DLG_MSG_CHOOSE_FILE";
    public static final String DLG_MSG_SELECT_BAUDRATE = "DLG_MSG_SELECT_BAUDRATE";
    public static final String DLG_MSG_PROGRESS = "DLG_MSG_PROGRESS";
    public static final String DLG_MSG_SUCCESS = "DLG_MSG_SUCCESS";
    public static final String DLG_MSG_RETRY_1 = "DLG_MSG_RETRY_1";

    public static final String ERR_MSG_INVALID_FILE_1 = "ERR_MSG_INVALID_FILE_1";
    public static final String ERR_TITLE_INVALID_FILE = "ERR_TITLE_INVALID_FILE";
    public static final String ERR_MSG_ERROR_PREPARE_DATA_1 = "ERR_MSG_ERROR_PREPARE_DATA_1";
    public static final String DLG_MSG_ERROR_BOOTMODE_1 = "DLG_MSG_ERROR_BOOTMODE_1";

    public static final String BTN_NEXT = "BTN_NEXT";
    public static final String BTN_PREVIOUS = "BTN_PREVIOUS";
    public static final String LBL_BAUDRATE = "LBL_BAUDRATE";

    public static final String EXC_NATIVE_EXCEPTION_CAUGHT = "EXC_NATIVE_EXCEPTION_CAUGHT";
    public static final String EXC_NOT_INITIALIZED = "EXC_NOT_INITIALIZED";
    public static final String EXC_INITIALISATION_ERROR = "EXC_INITIALISATION_ERROR";
    public static final String EXC_INVALID_CALLBACK_REF = "EXC_INVALID_CALLBACK_REF";

    /**
     * Prevents class instantiation
     */
    private TXT() {
    }
}
