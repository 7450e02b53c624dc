/*
 * Orders versions by VersionType declaration order, NO_TYPE lowest and TEST highest; a null
 * argument gives -1.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

public class Version implements Comparable<Version>{

    private static final int OTHER_IS_GREATER = -1;

    private final VersionType m_versionType;

    public Version(VersionType versionType) {
        m_versionType = versionType;
    }

    @Override
    public int compareTo(Version other) {
        if (other == null){
            return OTHER_IS_GREATER;
        }
        return m_versionType.compareTo(other.m_versionType);
    }
}
