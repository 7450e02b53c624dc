package de.galrivio.sopas.device.api;

/**
 * Defines the various mode of operation of a device.
 */
public enum DADeviceMode {
    /** The device configuration can be changed (write access). */
    CONFIG("BEGINWRITE"),
    /** The device is operating. */
    OPERATE("ENDWRITE");
    
    /** The name of the choice (as defined in the device description). */
    private final String m_choiceName;

    /**
     * Constructor.
     * 
     * @param choiceName The name of the choice (as defined in the device description).
     */
    DADeviceMode(final String choiceName) {
        // These strings must match the device description: CONFIG maps to BEGINWRITE and OPERATE
        // to ENDWRITE. Renaming the constants does not change them.
        m_choiceName = choiceName;
    }

    /**
     * @return The name of the choice (as defined in the device description).
     */
    public String getChoiceName() {
        return m_choiceName;
    }
}
