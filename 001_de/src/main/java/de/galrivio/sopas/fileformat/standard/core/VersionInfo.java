package de.galrivio.sopas.fileformat.standard.core;

/**
 * Hält Versionsinformationen über diese CS Version und bietet ein Interface
 * um Versionen zu prüfen.
 */
public class VersionInfo
{

    /**
     * SOPAS version.
     */
    public final static String TOOL_VERSION = "0.01.0000";

    /**
     * 
     * @param referenceVersion The reference version to check against. If null, it will allways
     *                          return that versionToCheck is valid.
     * @param versionToCheck The version to be checked, shall not be null.
     * @return valid flag.
     */
    public static boolean isVersionValid(String referenceVersion, String versionToCheck)
    {
        // A null version is rejected first, so it fails even when no reference is given.
        if (versionToCheck == null)
        {
            return false;
        }
        if (referenceVersion == null)
        {
            return true;
        }
        // Plain substring test against the whole string, so "0.01.0000" matches
        // "0.01.0000|0.00.0001"; the list is never split at '|'.
        if (referenceVersion.indexOf(versionToCheck) != -1)
        {
            return true;
        }
        return false;
    }

}
