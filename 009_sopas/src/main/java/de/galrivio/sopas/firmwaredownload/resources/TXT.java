/*
 * Holds string keys for localized texts, each value identical to its constant name. The repository
 * passes them to Resources.getText to get the message carried by a FirmwareDownloadException.
 */
package de.galrivio.sopas.firmwaredownload.resources;

public final class TXT {
    public static final String DOWNLOAD_WINDOW_TITLE = "DOWNLOAD_WINDOW_TITLE";
    public static final String UPLOAD_WINDOW_TITLE = "UPLOAD_WINDOW_TITLE";

    public static final String BTN_PROCEED = "BTN_PROCEED";
    public static final String BTN_DOWNLOAD = "BTN_DOWNLOAD";
    public static final String BTN_ABORT = "BTN_ABORT";
    public static final String BTN_FINISH = "BTN_FINISH";
    public static final String BTN_RETRY = "BTN_RETRY";

    public static final String MSG_TITLE_FIRMWAREDOWNLOAD = "MSG_TITLE_FIRMWAREDOWNLOAD";

    public static final String MSG_ERR_DEVICE_NOT_MAPPED = "MSG_ERR_DEVICE_NOT_MAPPED";
    public static final String MSG_ERR_FIRMWAREDOWNLOAD_NOT_SUPPORTED = "MSG_ERR_FIRMWAREDOWNLOAD_NOT_SUPPORTED";
    public static final String MSG_ERR_FIRMWAREDOWNLOAD_NOT_INSTALLED = "MSG_ERR_FIRMWAREDOWNLOAD_NOT_INSTALLED";
    public static final String MSG_ERR_COMMSERVER_NOT_SUPPORTED = "MSG_ERR_COMMSERVER_NOT_SUPPORTED";

    /**
     * The private constructor keeps this constants holder from being instantiated.
     */
    private TXT() {}
}
