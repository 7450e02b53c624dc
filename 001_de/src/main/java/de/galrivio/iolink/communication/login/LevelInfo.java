/*
 * Holds one configured login level: the access mode a caller asks for, the expected password hash,
 * the access mode the device should reach, and the password written to the device to reach it.
 * Instances are immutable and compare by value over all four fields, so equal entries are
 * interchangeable as map values.
 */
package de.galrivio.iolink.communication.login;

class LevelInfo {

    /**
     * Key under which the entry is stored in the config map, and the level callers pass to
     * setAccessMode.
     */
    private final byte                  m_accessModeET;
    private final long                  m_hash;
    /**
     * When this is 0, login only sets the cached level and writes nothing to the device.
     */
    private final byte                  m_accessModeDevice;
    private final String                m_password;

    LevelInfo(byte accessModeET, long hash, byte accessModeDevice, String password) {
        m_accessModeET = accessModeET;
        m_hash = hash;
        m_accessModeDevice = accessModeDevice;
        m_password = password;
    }

    public byte getAccessModeET() {
        return m_accessModeET;
    }

    public long getHash() {
        return m_hash;
    }

    public byte getAccessModeDevice() {
        return m_accessModeDevice;
    }

    public String getPassword() {
        return m_password;
    }

    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + m_accessModeDevice;
        l_result = l_prime * l_result + m_accessModeET;
        // Folds the 64-bit hash into an int by XORing its high and low halves, as Long.hashCode
        // does.
        l_result = l_prime * l_result + (int) (m_hash ^ (m_hash >>> 32));
        l_result = l_prime * l_result + ((m_password == null) ? 0 : m_password.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LevelInfo l_other = (LevelInfo) obj;
        if (m_accessModeDevice != l_other.m_accessModeDevice)
            return false;
        if (m_accessModeET != l_other.m_accessModeET)
            return false;
        if (m_hash != l_other.m_hash)
            return false;
        if (m_password == null) {
            if (l_other.m_password != null)
                return false;
        } else if (!m_password.equals(l_other.m_password))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder("LevelInfo [m_accessModeET=").append(m_accessModeET).append(", m_hash=")
                .append(m_hash).append(", m_accessModeDevice=").append(m_accessModeDevice).append(", m_password=")
                .append(m_password).append("]").toString();
    }
}
