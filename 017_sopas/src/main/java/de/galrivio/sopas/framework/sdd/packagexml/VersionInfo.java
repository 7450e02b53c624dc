package de.galrivio.sopas.framework.sdd.packagexml;

/**
 * This class contains versions of components and a check for valid versions.
 *
 */
public class VersionInfo
{
    /**
     * Reference strings for isVersionValid, e.g. "0.01" is valid against "0.01.0000".
     */
    public static final String JAR_VERSION = "0.01.0000";
    public static final String DEVICE_VERSION = "0.02.0000";

    private VersionInfo()
    {
    }

    /**
     * Method is used to check if the actual version is valid.
     * @param referenceVersion version which is base for comparison
     * @param versionToCheck version which will be checked. A valid version is a substring of reference version.
     * @return true if the component is valid. False for other value
     */
    public static boolean isVersionValid(String referenceVersion, String versionToCheck)
    {
        // Substring test, not a numeric comparison. A null reference accepts every version.
        if ((referenceVersion != null) && (referenceVersion.indexOf(versionToCheck) == -1))
        {
            return false;
        }
        
        return true;
    }
}
