/*
 * Checked exception thrown by the headless updater for a failed step, carrying a message, a
 * wrapped cause or both.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

public class HeadLessFirmwareException extends Exception {

    public HeadLessFirmwareException(String message, Exception exception) {
        super(message, exception);
    }

    public HeadLessFirmwareException(String message) {
        super(message);
    }

    public HeadLessFirmwareException(Exception exception) {
        super(exception);
    }
}
