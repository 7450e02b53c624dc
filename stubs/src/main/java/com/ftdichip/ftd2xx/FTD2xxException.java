/*
 * Stand-in for com.ftdichip.ftd2xx.FTD2xxException of the FTD2xxj FTDI USB driver binding (JNI,
 * Windows, not on Maven Central). Thrown by the device stand-in, which opens no device.
 */
package com.ftdichip.ftd2xx;

import java.io.IOException;

/** An error of the FTDI D2XX driver. */
public class FTD2xxException extends IOException {

    private static final long serialVersionUID = 1L;

    public FTD2xxException(String message) {
        super(message);
    }

    public FTD2xxException(String message, Throwable cause) {
        super(message, cause);
    }
}
