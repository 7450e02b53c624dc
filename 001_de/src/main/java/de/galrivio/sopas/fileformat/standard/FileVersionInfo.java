/*
 * Holds the current project and device file format versions and the '|'-joined lists of accepted
 * versions; VersionInfo.isVersionValid tests a version by substring search in such a list, so
 * "0.00.0001" passes.
 */
package de.galrivio.sopas.fileformat.standard;

import de.galrivio.sopas.fileformat.standard.core.VersionInfo;

/**
 * Holds version information about this SOPAS version
 */
public final class FileVersionInfo extends VersionInfo
{

    public final static String PROJECT_FILE_VERSION = "0.01.0000";
    public final static String DEVICE_FILE_VERSION = "0.01.0000";

    public final static String SUPPORTED_PROJECT_FILE_VERSIONS = "0.01.0000|0.00.0001";
    public final static String SUPPORTED_DEVICE_FILE_VERSIONS = "0.01.0000|0.00.0001";

    /*
     * Constructors
     ***************/
    private FileVersionInfo()
    {
    }
}
