/*
 * Exception for firmware download failures; each constructor passes its message and cause straight
 * to the matching NapiException constructor.
 */
package de.galrivio.sopas.firmwaredownload.common;

import de.galrivio.sopas.framework.common.NapiException;

public class FirmwareDownloadException extends NapiException {

    /**
     * Fixed serialization identifier; changing it stops earlier serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = 7204106173272929021L;

    public FirmwareDownloadException() {
        super();
    }

    public FirmwareDownloadException(Throwable cause) {
        super(cause);
    }

    public FirmwareDownloadException(String message) {
        super(message);
    }

    public FirmwareDownloadException(String message, Throwable cause) {
        super(message, cause);
    }

}
