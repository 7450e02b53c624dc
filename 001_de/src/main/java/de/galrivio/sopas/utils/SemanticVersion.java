package de.galrivio.sopas.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * This class represents a version number consisting of major, minor, patch version,
 * build number and qualifier.
 * This class is immutable.
 *
 */
public final class SemanticVersion implements Serializable, Comparable<SemanticVersion> {

    private static final String VERSION_REGEX = "([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)([ABCRS]){0,1}";
    private static final String DELIM = ".";

    /**
     * Define the qualifier for build version
     */
    public static enum Qualifier {
        /**
         * Declaration order is the qualifier order used by compareTo: ALPHA < BETA <
         * RELEASE_CANDIDATE < RELEASE < SPECIAL. Reordering the constants changes version
         * ordering. Each symbol must also appear in VERSION_REGEX and in the parseString switch.
         */
        ALPHA    ("Alpha", 'A'),
        BETA     ("Beta", 'B'),
        RELEASE_CANDIDATE("Release Candidate", 'C'),
        RELEASE ("Release", 'R'),
        SPECIAL  ("Special", 'S');

        private final String m_displayName;
        private final char m_symbol;

        Qualifier(String displayName, char symbol) {
            m_displayName = displayName;
            m_symbol = symbol;
        }

        @Override
        public String toString() {
            return m_displayName;
        }

        public char getSymbol() {
            return m_symbol;
        }
    }

    private final int m_majorVersion;
    private final int m_minorVersion;
    private final int m_patchVersion;
    private final long m_buildNumber;
    private final Qualifier m_qualifier;

    /**
     * A null string gives false instead of an exception. A string that matches can still make
     * parseString throw NumberFormatException if a field exceeds the int or long range.
     */
    public static boolean validateVersionString(String version) {
        if (version == null)
            return false;
        return version.matches(VERSION_REGEX);
    }

    /**
     * Parse a string that matched the semantic version structure.
     *
     * @param version   Version string to parse.
     *
     * @return                                  The version entity.
     * @throws IllegalArgumentException  The string is blank, or doesn't match the semantic versioning format.
     */
    public static SemanticVersion parseString(String version) {
        Pattern l_pattern = Pattern.compile(VERSION_REGEX);
        Matcher l_matcher = l_pattern.matcher(version);
        if (!l_matcher.matches()) {
            throw new IllegalArgumentException("The given version string \"" + version + "\" doesn't match the semantic versioning pattern.");
        }
        int l_majorVersion = Integer.parseInt(l_matcher.group(1));
        int l_minorVersion = Integer.parseInt(l_matcher.group(2));
        int l_patchVersion = Integer.parseInt(l_matcher.group(3));
        long l_buildNumber = Long.parseLong(l_matcher.group(4));
        Qualifier l_qualifier;

        if (l_matcher.group(5)!=null) {
            switch(l_matcher.group(5).charAt(0)){
            case 'A':
                l_qualifier = Qualifier.ALPHA;
                break;
            case 'B':
                l_qualifier = Qualifier.BETA;
                break;
            case 'C':
                l_qualifier = Qualifier.RELEASE_CANDIDATE;
                break;
            case 'S':
                l_qualifier = Qualifier.SPECIAL;
                break;
            // The regex allows only 'R' to get here.
            default:
                l_qualifier = Qualifier.RELEASE;
            }
        }
        else
            l_qualifier = Qualifier.RELEASE;

        return new SemanticVersion(l_majorVersion, l_minorVersion, l_patchVersion,l_buildNumber, l_qualifier);
    }

    public static SemanticVersion create(int majorVersion, int minorVersion, int patchVersion, long buildNumber, Qualifier qualifier) {
        return new SemanticVersion(majorVersion, minorVersion, patchVersion, buildNumber, qualifier);
    }

    /**
     * ctor.
     */
    private SemanticVersion(int majorVersion, int minorVersion, int patchVersion, long buildNumber, Qualifier qualifier) {
        // create() bypasses the regex, so range and null checks are repeated here for both paths.
        if (majorVersion < 0)
            throw new IllegalArgumentException("Invalid major version: " + majorVersion);

        if (minorVersion < 0)
            throw new IllegalArgumentException("Invalid minor version: " + minorVersion);

        if (patchVersion < 0)
            throw new IllegalArgumentException("Invalid patch version: " + patchVersion);

        if (buildNumber < 0)
            throw new IllegalArgumentException("Invalid build number: " + buildNumber);

        // Rejecting null here lets toString, toVersionString and compareTo dereference the
        // qualifier without checks.
        if (qualifier == null)
            throw new IllegalArgumentException("The qualifier must not be null!");

        m_majorVersion = majorVersion;
        m_minorVersion = minorVersion;
        m_patchVersion = patchVersion;
        m_buildNumber  = buildNumber;
        m_qualifier = qualifier;
    }

    /**
     * Get the major version (backward compatibility is broken).
     *
     * @return The major version.
     */
    public int getMajorVersion() {
        return m_majorVersion;
    }

    /**
     * Get the minor version (backward compatibility is maintained).
     *
     * @return The minor version.
     */
    public int getMinorVersion() {
        return m_minorVersion;
    }

    /**
     * Get the patch version (no new features).
     *
     * @return The patch version.
     */
    public int getPatchVersion() {
        return m_patchVersion;
    }

    /**
     * Get the build number.
     *
     * @return The build number.
     */
    public long getBuildNumber() {
        return m_buildNumber;
    }

    /**
     * Get the qualifier.
     *
     * @return The qualifier.
     */
    public Qualifier getQualifier() {
        return m_qualifier;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(SemanticVersion other) {
        if (m_majorVersion != other.m_majorVersion)
            return ((Integer)m_majorVersion).compareTo(other.m_majorVersion);
        if (m_minorVersion != other.m_minorVersion)
            return ((Integer)m_minorVersion).compareTo(other.m_minorVersion);
        if (m_patchVersion != other.m_patchVersion)
            return ((Integer)m_patchVersion).compareTo(other.m_patchVersion);
        if (m_buildNumber != other.m_buildNumber)
            return ((Long)m_buildNumber).compareTo(other.m_buildNumber);
        return m_qualifier.compareTo(other.m_qualifier);
    }

    /**
     * Check if this is greater than given one.
     *
     * @param other The other version.
     *
     * @return <code>true</code> if this version is greater than the other one.
     */
    public boolean gt(SemanticVersion other) {
        if (compareTo(other) > 0)
            return true;
        return false;
    }

    /**
     * Check if this is greater than or equal to given one.
     *
     * @param other The other version.
     *
     * @return <code>true</code> if this version is greater than or equal to the other one.
     */
    public boolean gte(SemanticVersion other) {
        if (compareTo(other) >= 0)
            return true;
        return false;
    }

    /**
     * Check if this is less than or equal to given one.
     *
     * @param other The other version.
     *
     * @return <code>true</code> if this version is less than or equal to the other one.
     */
    public boolean lte(SemanticVersion other) {
        if (compareTo(other) <= 0)
            return true;
        return false;
    }

    /**
     * Check if this is less than given one.
     *
     * @param other The other version.
     *
     * @return <code>true</code> if this version is less than the other one.
     */
    public boolean lt(SemanticVersion other) {
        if (compareTo(other) < 0)
            return true;
        return false;
    }

    /**
     * Check if this version is compatible to that given one.
     * <p>
     * This version is compatible, if the major version is this one is equal
     * to the other one. In addition the minor version must be greater than that
     * of the other one, or equal to it.
     *
     * @param other The other version.
     *
     * @return <code>true</code> if this version is compatible to the other one.
     */
    public boolean isCompatibleTo(SemanticVersion other) {
        // Patch, build and qualifier are ignored, and the relation is not symmetric. 1.3.x is
        // compatible to 1.2.x, but 1.2.x is not compatible to 1.3.x, and 2.0.x is not compatible
        // to 1.9.x.
        if (m_majorVersion == other.m_majorVersion && m_minorVersion >= other.m_minorVersion)
            return true;
        return false;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int l_result = 1;
        // Casting the long build number to int only weakens the hash. Equal versions still produce
        // equal hashes.
        l_result = (int) (PRIME * l_result + m_buildNumber);
        l_result = PRIME * l_result + m_majorVersion;
        l_result = PRIME * l_result + m_minorVersion;
        l_result = PRIME * l_result + m_patchVersion;
        l_result = PRIME * l_result + (m_qualifier == null ? 0 : m_qualifier.hashCode());
        return l_result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SemanticVersion l_other = (SemanticVersion) obj;
        if (m_buildNumber != l_other.m_buildNumber)
            return false;
        if (m_majorVersion != l_other.m_majorVersion)
            return false;
        if (m_minorVersion != l_other.m_minorVersion)
            return false;
        if (m_patchVersion != l_other.m_patchVersion)
            return false;
        // Enum constants are singletons, so identity comparison is enough.
        if (m_qualifier != l_other.m_qualifier)
            return false;
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
    	return m_majorVersion + DELIM + m_minorVersion + DELIM + m_patchVersion + DELIM + m_buildNumber + " " + m_qualifier.toString();
    }

    /**
     * Returns the version string in the format accepted by {@link #parseString(String)}.
     *
     * @return The string.
     */
    public String toVersionString() {
    	return m_majorVersion + DELIM + m_minorVersion + DELIM + m_patchVersion + DELIM + m_buildNumber + m_qualifier.getSymbol();
    }

    /**
     * Returns a string that is suitable for display purposes.
     *
     * @return The string.
     */

    public String toDisplayString() {
        if (getQualifier() == Qualifier.RELEASE)
            return removeBuildNumberAndOthers();
        else {
            if (getQualifier() == Qualifier.SPECIAL)
                return removeBuildNumberAndOthers() + " " + Qualifier.SPECIAL.toString();
            else
                return toString();
        }
    }

    /**
     * The last "." in toString() is the one before the build number, because no qualifier display
     * name contains a dot.
     */
    private String removeBuildNumberAndOthers() {
        String l_versionString = this.toString();
        // e.g. "3.5.3.2 Release" -> "3.5.3"
        return l_versionString.substring(0, l_versionString.lastIndexOf(DELIM));
    }
}
