/*
 * Immutable name/version pair of a firmware download algorithm. Equality and hash compare both
 * values and accept null parts, so two separately built idents with the same values are
 * interchangeable.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IFirmwareDownloadIdent;

/**
 * Name and version of the firmware download algorithm a device reports.
 */
public final class FirmwareDownloadIdent implements IFirmwareDownloadIdent {

    private final String m_name;

    private final String m_version;

    /**
     * @param name the name of the firmware download algorithm
     * @param version its version
     */
    public FirmwareDownloadIdent(String name, String version) {
        m_name = name;
        m_version = version;
    }

    public String getName() {
        return m_name;
    }

    public String getVersion() {
        return m_version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Only another FirmwareDownloadIdent can be equal, even if a different
        // IFirmwareDownloadIdent type has the same values.
        if (!(obj instanceof FirmwareDownloadIdent)) {
            return false;
        }
        FirmwareDownloadIdent l_other = (FirmwareDownloadIdent) obj;
        return (m_name == null ? l_other.m_name == null : m_name.equals(l_other.m_name))
                && (m_version == null ? l_other.m_version == null : m_version.equals(l_other.m_version));
    }

    @Override
    public int hashCode() {
        // Computed from the same two fields that equals compares, with null as 0, so equal objects
        // always share a hash.
        return (m_name == null ? 0 : m_name.hashCode()) * 31 + (m_version == null ? 0 : m_version.hashCode());
    }

    @Override
    public String toString() {
        // A null name or version prints as "null".
        return m_name + " " + m_version;
    }
}
