package de.galrivio.sopas.firmwaredownload.div05.stagload.resources;

/**
 * Contains static texts only to be able to access it more convinient and secure than via String literals.
 */
public final class TXT
{

    // private constructor
    private TXT()
    {
    }
    /**
     * File filter description
     */    
    public static final String FILE_FILTER_DESCRIPTION = "FILE_FILTER_DESCRIPTION";
    
    /**
     * Error message while creating temporary sopas file
     */ 
    public final static String ERR_CREATING_TEMPFILE_1 = "ERR_CREATING_TEMPFILE_1";

    /**
     * Error message while device type is invalid ( e.g. main file has others DType then the connected)
     */
    public static final String ERR_INVALID_DEVICE_TYPE_1 = "ERR_INVALID_DEVICE_TYPE_1";
    
    /**
     * Error message while opening file with jni failed 
     */
    public static final String ERR_JNI_OPEN_FILE_1 = "ERR_JNI_OPEN_FILE_1";
    
    /**
     * Error message while opening file with jni failed 
     */
    public static final String ERR_JNI_OPEN_FILE = "ERR_JNI_OPEN_FILE";
    
    /**
     * Error message while device is not in boot mode (C mark invisible) 
     */
    public final static String ERR_DEVICE_IS_NOT_IN_BOOTMODE = "ERR_DEVICE_IS_NOT_IN_BOOTMODE";
    
    /**
     * Error message while an jni exception is caught
     */
    public final static String ERR_NATIVE_EXCEPTION_CAUGHT = "ERR_NATIVE_EXCEPTION_CAUGHT";
    
    /**
     * Error message while unlocking device failed 
     */
    public final static String ERR_UNLOCKING_DEVICE_1 = "ERR_UNLOCKING_DEVICE_1";
    
    /**
     * Error message while initializing interface failed 
     */
    public final static String ERR_INITIALIZING_INTERFACE_1 = "ERR_INITIALIZING_INTERFACE_1";
    
    /**
     * Error message while getting channel info of device failed 
     */
    public final static String ERR_INVALID_CHANNELINFO_1 = "ERR_INVALID_CHANNELINFO_1";
    
    /**
     * Error message while reading device type of device failed
     */
    public final static String ERR_GETTING_DEVICETYPE = "ERR_GETTING_DEVICETYPE";
    
    /**
     * Title of the dialog.
     */
    public static final String DLG_TITLE = "DLG_TITLE";
    
    /**
     * Message on the page on which you can choose the file to download.
     */
    public static final String DLG_MSG_CHOOSE_FILE = "DLG_MSG_CHOOSE_FILE";
    
    /**
     * Message on the page on which you can select the baudrate.
     */
    public static final String DLG_MSG_SELECT_BAUDRATE = "DLG_MSG_SELECT_BAUDRATE";
    
    /**
     * Message on the page indicationg that download process is running.
     */
    public static final String DLG_MSG_PROGRESS = "DLG_MSG_PROGRESS";
    
    /**
     * Message on the page indicating the success or failure of the download process.
     */
    public static final String DLG_MSG_SUCCESS = "DLG_MSG_SUCCESS";
    
    /**
     * Message on the page indicating an error and saying to try it again.
     */
    public static final String DLG_MSG_RETRY_1 = "DLG_MSG_RETRY_1";
    
    /**
     * Message on the page indicating an invalid file
     */
    public static final String ERR_MSG_INVALID_FILE_1 = "ERR_MSG_INVALID_FILE_1";
    
    /**
     * Title of Message Box on the page on which an error message occurs
     */
    public static final String ERR_TITLE_INVALID_FILE = "ERR_TITLE_INVALID_FILE";

    /**
     * Message showed to the user if something went badly wrong during the generation of the data 
     * for the download.
     */
    public static final String ERR_MSG_ERROR_PREPARE_DATA_1 = "ERR_MSG_ERROR_PREPARE_DATA_1";

    /**
     * Message showed to the user if his device is not in boot mode
     */
    public static final String DLG_MSG_ERROR_BOOTMODE_1 = "DLG_MSG_ERROR_BOOTMODE_1";
    
    /**
    * Button to advance the wizard by one page
    */
    public static final String BTN_NEXT = "BTN_NEXT";

    /**
    * Button to go back in the wizard by one page
    */
    public static final String BTN_PREVIOUS = "BTN_PREVIOUS";
    
    /**
     * baudrate text label
     */
     public static final String LBL_BAUDRATE = "LBL_BAUDRATE";
     
    /**
     * Error message if a native error ocurred 
     */
    public static final String EXC_NATIVE_EXCEPTION_CAUGHT = "EXC_NATIVE_EXCEPTION_CAUGHT";
    /**
     * Error message if object is not initialized
     */
    public static final String EXC_NOT_INITIALIZED = "EXC_NOT_INITIALIZED";
    /**
     * Error message if init failed
     */
    public static final String EXC_INITIALISATION_ERROR = "EXC_INITIALISATION_ERROR";
    /**
     * Error message if a function in interface is called with null ref.
     */
    public static final String EXC_INVALID_CALLBACK_REF = "EXC_INVALID_CALLBACK_REF";
}
