package de.galrivio.sopas.device.api;

/**
 * Provides detailed data about a CoLa2 userlevel. It returns
 * the regular Stream-CoLa level and if this is enabled and if
 * this level is secured by the Challeng/Response
 */
public class Cola2UserlevelInformation {
    /**
     * Fields are set only in the constructor and there are no setters, so an instance never
     * changes after creation.
     */
    private DAUserLevel m_level;
    private boolean m_isDefeatable;
    private boolean m_isEnabled;

    /**
     * Construct an object with information about a Cola2Userlevel
     *
     * @param level Stream-CoLa userlevel
     * @param isDefeatable Whether this userlevel is secured by challenge/response
     * @param isEnabled Whether this userlevel is enabled
     */
    public Cola2UserlevelInformation(DAUserLevel level, boolean isDefeatable, boolean isEnabled) {
        m_level = level;
        m_isDefeatable = isDefeatable;
        m_isEnabled = isEnabled;
    }

    /**
     * Get the Stream-CoLa level that this information relates to
     * @return Cola stream userlevel
     */
    public DAUserLevel getUserlevel() {
        return m_level;
    }

    /**
     * Checks if this userlevel is secured by Challenge/Response
     * @return isDefeatable
     */
    public boolean isDefeatable() {
        return m_isDefeatable;
    }

    /**
     * Checks if this userlevel is enabled
     *
     * @return isEnabled
     */
    public boolean isEnabled() {
        return m_isEnabled;
    }

    /**
     * Returns a simple String representation of the object
     * @return print string
     */
    public String toString() {
        // Example output: "[ Userlevel=<level> | isDefeatable=true | isEnabled=false ]", with the
        // level printed by its own toString.
        return "[ Userlevel=" + getUserlevel() + " | isDefeatable=" + isDefeatable() + " | isEnabled=" + isEnabled() + " ]";
    }
}
