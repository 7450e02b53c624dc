package de.galrivio.sopas.device.api;

/**
 * Internal Version of cola2 Challenge/Response methods
 */
public enum ChallengeResponseVersion {
    /**
     * 0.1.0.0R
     */
    VERSION_0("0.1.0.0R"),
    /**
     * 1.0.0.0R
     */
    VERSION_1("1.0.0.0R");

    private String m_versionString;

    /**
     *
     * @param versionString String containing version to print
     */
    ChallengeResponseVersion(String versionString) {
        m_versionString = versionString;
    }

    /**
     *
     * @return String representation of version
     */
    public String getVersionString() {
        return m_versionString;
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
