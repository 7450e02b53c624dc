/*
 * Splits a dotted version string into major, minor, patch, build number and release type, and
 * compares two such versions either exactly or for compatibility.
 */
package de.galrivio.svs.api.internal.connection;

public class DeviceVersion {
    
    String m_fullVersion;
    String m_major;
    String m_minor;
    String m_patch;
    String m_buildnumber;
    String m_releaseType;

    DeviceVersion(String version) {
        m_fullVersion = version;

        String[] versionParts = version.split("\\.");

        m_major = (versionParts.length > 0) ? versionParts[0] : "0";
        m_minor = (versionParts.length > 1) ? versionParts[1] : "0";
        m_patch = (versionParts.length > 2) ? versionParts[2] : "0";
        m_buildnumber = (versionParts.length > 3) ? versionParts[3]
                .replaceAll("[A-Z]", "") : "0";
        m_releaseType = (versionParts.length > 3) ? versionParts[3]
                .replaceAll("[0-9]+", "") : "O";

    }

    private void printVersion() {
        System.out.print(m_major);
        System.out.print(".");
        System.out.print(m_minor);
        System.out.print(".");
        System.out.print(m_patch);
        System.out.print(".");
        System.out.print(m_buildnumber);
        System.out.println(m_releaseType);
    }

    /**
     * Compares the full original strings, so "2.3" and "2.3.0" do not match.
     */
    public boolean perfectMatch(DeviceVersion device) {

        return getVersion().equals(device.getVersion());
    }

    /**
     * True when the majors are equal as strings and this minor is at least the other one: host 2.3
     * is compatible with device 2.1, but not the reverse. A non-numeric minor makes parseInt throw
     * NumberFormatException.
     */
    public boolean compatibleWith(DeviceVersion device) {

        return (getMajor().equals(device.getMajor()) && Integer
                .parseInt(getMinor()) >= Integer.parseInt(device.getMinor()));

    }

    public String getVersion() {
        return m_fullVersion;
    }

    public String getMajor() {
        return m_major;
    }

    public String getMinor() {
        return m_minor;
    }

    public String getPatch() {
        return m_patch;
    }

    public String getBuildnumber() {
        return m_buildnumber;
    }

    public String getReleaseType() {
        return m_releaseType;
    }

}
