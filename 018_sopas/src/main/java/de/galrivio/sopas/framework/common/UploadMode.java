package de.galrivio.sopas.framework.common;

/**
 * Indicates the mode for uploading a value.
 */
public final class UploadMode {
    /** Value represents enum for 'WHEN_ONLINE'. */
    protected static final int MODE_WHEN_ONLINE = 0;
    /** Value represents enum for 'ONLY_IN_SYNC'. */
    protected static final int MODE_ONLY_IN_SYNC = 1;

    /** Value will be uploaded when online. */
    public static final UploadMode WHEN_ONLINE = new UploadMode(MODE_WHEN_ONLINE);
    /** Value will be uploaded only when synchronizing. */
    public static final UploadMode ONLY_IN_SYNC = new UploadMode(MODE_ONLY_IN_SYNC);
    /** Default uploadMode. */
    public static final UploadMode DEFAULT = UploadMode.ONLY_IN_SYNC;

    /**
     * Internally stored value for the actual mode.
     * Only for use in object internal switching!. 
     */
    private int m_mode;

    /**
     * Create an upload mode from its internal representation (int value).
     * @param mode uploadmode that should be stored.
     */
    protected UploadMode(int mode) {
        // The class is final and the constructor protected, so only package code can create
        // further instances; equals compares mode values, so such instances equal the constants.
        m_mode = mode;
    }
    
    /** 
     * Value of the upload mode.
     * Only to be used in object internal switching!
     * @return value describing the mode
     */
    public int intValue() {
        return m_mode;
    }
    
    /**
     * Hashcode for identifying instances.
     * @return hashcode calculated from identifiers.
     */
    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only the mode value.
        return this.m_mode;
    }
    
    /**
     * Compare of 2 upload modes.
     * @param obj the object to compare (must be an UploadMode). 
     * @return boolean if the same uploadModes present.
     */
    @Override
    public boolean equals(Object obj) {
        // Null fails the instanceof test and returns false.
        if (obj instanceof UploadMode) {
            if (((UploadMode) obj).intValue() == this.intValue()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Generate a human readable string for displaying.
     * @return String containing the string representation of the upload mode
     */
    @Override
    public String toString() {
        // Unknown mode values give an empty string, which parseString maps to null.
        switch(this.intValue()) {
        case MODE_WHEN_ONLINE:
            return "WhenOnLine";
        case MODE_ONLY_IN_SYNC:
            return "OnlyInSync";
        default:
            return "";
        }
    }
    
    /**
     * Parse an upload mode from a string representation (generated with UploadMode.toString()).
     * @param string string representation of upload mode
     * @return UploadMode instance represented by string or null on errors 
     */
    public static UploadMode parseString(String string) {
        // Matching ignores case, so "onlyinsync" is accepted; null or any other text returns null.
        // The shared constants are returned, never new instances.
        if ("OnlyInSync".equalsIgnoreCase(string)) {
            return ONLY_IN_SYNC;
        } else if ("WhenOnLine".equalsIgnoreCase(string)) {
            return WHEN_ONLINE;
        }
        return null;
    }
}
