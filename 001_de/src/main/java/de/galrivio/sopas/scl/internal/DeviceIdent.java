/*
 * Immutable name/version pair whose equals and hashCode compare values and accept null parts, so
 * equal idents built separately find the same entry in hash-based caches.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.scl.IDeviceIdent;

/**
 * The identification of a device type: its name and version. Two idents are equal when name and
 * version are, so they serve as keys of the description caches.
 */
public final class DeviceIdent implements IDeviceIdent {

    private final String m_name;

    private final String m_version;

    /**
     * @param name the device name, e.g. the CID name
     * @param version the version of the device description
     */
    public DeviceIdent(String name, String version) {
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
        // Only another DeviceIdent can be equal; a different IDeviceIdent type with the same name
        // and version is not.
        if (!(obj instanceof DeviceIdent)) {
            return false;
        }
        DeviceIdent l_other = (DeviceIdent) obj;
        // Each part is equal when both are null or equals holds, so ("A", null) equals ("A",
        // null).
        return (m_name == null ? l_other.m_name == null : m_name.equals(l_other.m_name))
                && (m_version == null ? l_other.m_version == null : m_version.equals(l_other.m_version));
    }

    @Override
    public int hashCode() {
        // Matches equals: a null part counts as 0, so (null, null) hashes to 0.
        return (m_name == null ? 0 : m_name.hashCode()) * 31 + (m_version == null ? 0 : m_version.hashCode());
    }

    @Override
    public String toString() {
        // Null parts print as "null".
        return m_name + " " + m_version;
    }
}
