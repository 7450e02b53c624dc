package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.framework.sdd.packagexml.Version;

/**
 * The Class NotCompatibleFileException.
 */
public class NotCompatibleFileException extends Exception {

    /**
     * Lowest ET version the rejected driver requires. The exception carries no message or cause,
     * so callers read this value.
     */
    private final Version m_version;

    /**
     * Constructor.
     *
     * @param version
     *            the version
     */
    public NotCompatibleFileException(final Version version) {
        m_version = version;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public Version getVersion() {
        return m_version;
    }
}
