package de.galrivio.sopas.firmwaredownload.div05.packageloader.common;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div05.packageloader.resources.Res;

/**
 * Represents an exception thrown from any native method providing a unified interface to the framework
 */
public class NativeException extends FirmwareDownloadException {

   /**
    * Calls super(String msg) providing a default detailed message from the resources.
    */
    public NativeException() {
        // Without a cause, the message is the resource text for ERR_NATIVE_EXCEPTION_CAUGHT.
        super(Res.getText("ERR_NATIVE_EXCEPTION_CAUGHT"));
    }

    /**
     * Calls super(Throwable cause)
     * @param cause cause
     */
    public NativeException(Throwable cause) {
        super(cause);
    }

    /**
     * Calls super(String msg) with the resource text for the given key
     * @param msg resource key of the detailed message
     */
    public NativeException(String msg) {
        // The argument is looked up as a resource key. The two-argument constructor instead takes
        // the message text as given.
        super(Res.getText(msg));
    }

    /**
     * Calls super(String msg, Throwable cause)
     * @param msg detailed message
     * @param cause cause
     */
    public NativeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Keep this value fixed so serialized instances stay compatible.
     */
    static final long serialVersionUID = 716494L;
}
