package de.galrivio.sopas.etlogic.tasks.goonline;

/**
 * Defines which is the preferred strategy at this moment in the application for the synchronisation between PC and device.
 * <p/>
 * Silent upload means that in case there is a mismatch between application and device the device is going to be set to the same user set
 * as the active one in the application. No user interaction required.<br>
 * Silent download means that in case there is a mismatch between application and device the application is going to be set to the same user set
 * as the active one in the device. No user interaction required.<br>
 * No action is done by the application to keep device/application in sync. This is done on us responsibility.
 */

public enum SynchStrategy {
    /**
     * SILENT_DOWNLOAD takes the device's user set into the application. SILENT_UPLOAD pushes the
     * application's set to the device. NO_ACTION leaves any mismatch alone.
     */
    SILENT_DOWNLOAD, SILENT_UPLOAD, NO_ACTION
}
