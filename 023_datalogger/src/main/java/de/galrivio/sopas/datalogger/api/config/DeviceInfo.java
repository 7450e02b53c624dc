/*
 * Describes one device in a logger configuration by uid, name, version, location and serial
 * number, and builds a display label from the name and location. The five constructor values are
 * final and together decide equality and hash code. The label is built on the first call to
 * getShortIdent and then cached, and toString shows only the name and version.
 */
package de.galrivio.sopas.datalogger.api.config;

/**
 * Immutable Class to describe a device in configuration
 */
public class DeviceInfo {
    private final long   m_uid;
    private final String m_deviceName;
    private final String m_deviceVersion;
    private final String m_locationName;
    private final String m_serialNumber;
    /**
     * Cache for getShortIdent; it stays null until first requested and is never part of equals or
     * hashCode.
     */
    private String       m_shortIdent;

    public DeviceInfo(long uid, String deviceName, String deviceVersion, String locationName, String serialNumber) {
        m_uid = uid;
        m_deviceName = deviceName;
        m_deviceVersion = deviceVersion;
        m_locationName = locationName;
        m_serialNumber = serialNumber;
    }

    public long getUid() {
        return m_uid;
    }

    public String getDeviceName() {
        return m_deviceName;
    }

    public String getDeviceVersion() {
        return m_deviceVersion;
    }

    public String getLocationName() {
        return m_locationName;
    }

    public String getSerialNumber() {
        return m_serialNumber;
    }

    /**
     * The inputs are final, so rebuilding would give the same text; the cache only saves building
     * it again.
     */
    public String getShortIdent() {
        if (m_shortIdent == null) {
            m_shortIdent = buildShortIdent(m_deviceName, m_locationName);
        }
        return m_shortIdent;
    }

    /**
     * For "Scanner" and "Hall 2" the result is "Scanner (Hall 2)". A null or empty location yields
     * just "Scanner", and a null device name appends "null".
     */
    public static String buildShortIdent(String deviceName, String locationName) {
        StringBuilder l_shortIdent = new StringBuilder();
        l_shortIdent.append(deviceName);
        if (locationName != null && locationName.length() > 0) {
            l_shortIdent.append(" (").append(locationName).append(')');
        }
        return l_shortIdent.toString();
    }

    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_deviceName == null) ? 0 : m_deviceName.hashCode());
        l_result = l_prime * l_result + ((m_deviceVersion == null) ? 0 : m_deviceVersion.hashCode());
        l_result = l_prime * l_result + ((m_locationName == null) ? 0 : m_locationName.hashCode());
        l_result = l_prime * l_result + ((m_serialNumber == null) ? 0 : m_serialNumber.hashCode());
        // Folds the 64-bit uid into an int by XORing its high and low 32-bit halves.
        l_result = l_prime * l_result + (int) (m_uid ^ (m_uid >>> 32));
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceInfo l_other = (DeviceInfo) obj;
        // Each string field matches when both are null or when String.equals holds; the uid must
        // match exactly.
        if (m_deviceName == null) {
            if (l_other.m_deviceName != null) {
                return false;
            }
        } else if (!m_deviceName.equals(l_other.m_deviceName)) {
            return false;
        }
        if (m_deviceVersion == null) {
            if (l_other.m_deviceVersion != null) {
                return false;
            }
        } else if (!m_deviceVersion.equals(l_other.m_deviceVersion)) {
            return false;
        }
        if (m_locationName == null) {
            if (l_other.m_locationName != null) {
                return false;
            }
        } else if (!m_locationName.equals(l_other.m_locationName)) {
            return false;
        }
        if (m_serialNumber == null) {
            if (l_other.m_serialNumber != null) {
                return false;
            }
        } else if (!m_serialNumber.equals(l_other.m_serialNumber)) {
            return false;
        }
        if (m_uid != l_other.m_uid) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder l_toString = new StringBuilder();
        // Only name and version are included; uid, location and serial number are left out.
        l_toString.append("[DevceInfo ");
        l_toString.append("DeviceName=\"").append(m_deviceName).append("\", ");
        l_toString.append("DeviceVersion=\"").append(m_deviceVersion).append("\", ");
        l_toString.append("]");
        return l_toString.toString();
    }
}
