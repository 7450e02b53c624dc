/*
 * Holds a major and minor version number parsed from a dotted string, returning the shared 0.0
 * UNKNOWN value for null input or input with the wrong number of parts. createVersion checks the
 * token count, parses the first two tokens and rejects negatives through check, while equals and
 * hashCode combine both numbers.
 */
package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.framework.sdd.packagexml.IllegalVersionNumberException;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Version {

    private static final Logger LOG = Logger.getLogger(Version.class.getName());
    private static final String DELIMITER = ".";
    /**
     * UNKNOWN is 0.0, so createVersion("0.0") equals it without being the same instance.
     */
    private static final Version UNKNOWN = new Version(0, 0);
    /**
     * Both fields are boxed from int in the only constructor, so neither is ever null.
     */
    private final Integer m_majorVersion;
    private final Integer m_minorVersion;

    private Version(int majorVersion, int minorVersion) {
        m_majorVersion = majorVersion;
        m_minorVersion = minorVersion;
    }

    public static Version createVersion(String s) {
        if (s != null) {
            StringTokenizer l_tok = new StringTokenizer(s, DELIMITER);
            if (l_tok.countTokens() < 2 || l_tok.countTokens() > 3) {
                LOG.log(Level.INFO, "{0} is an unknown version number.", s);
                return UNKNOWN;
            }

            // A non-numeric token makes parseInt throw NumberFormatException to the caller; a
            // negative token passes parseInt, but check rejects it.
            int l_majorVersion = Integer.parseInt(l_tok.nextToken());
            int l_minorVersion = Integer.parseInt(l_tok.nextToken());

            check(l_majorVersion);
            check(l_minorVersion);

            return new Version(l_majorVersion, l_minorVersion);
        }
        return UNKNOWN;
    }

    private static void check(int version) {
        if (version < 0) {
            throw new IllegalVersionNumberException(version);
        }
    }

    public static Version unknown() {
        return UNKNOWN;
    }

    public Integer getMajorVersion() {
        return m_majorVersion;
    }

    public Integer getMinorVersion() {
        return m_minorVersion;
    }

    @Override
    public String toString() {
        return m_majorVersion + DELIMITER + m_minorVersion;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        // For version 1.2 the hash is 31 * (31 * 1 + 1) + 2 = 994.
        l_result = prime * l_result + ((m_majorVersion == null) ? 0 : m_majorVersion.hashCode());
        l_result = prime * l_result + ((m_minorVersion == null) ? 0 : m_minorVersion.hashCode());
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
        Version l_otherVersion = (Version) obj;
        if (majorVersionIsNotEqualTo(l_otherVersion)) {
            return false;
        }
        if (minorVersionIsNotEqualTo(l_otherVersion)) {
            return false;
        }
        return true;
    }

    private boolean majorVersionIsNotEqualTo(Version otherVersion) {
        if (m_majorVersion == null) {
            if (otherVersion.getMajorVersion() == null) {
                return true;
            }
            return false;
        }
        return !m_majorVersion.equals(otherVersion.m_majorVersion);
    }

    private boolean minorVersionIsNotEqualTo(Version otherVersion) {
        if (m_minorVersion == null) {
            if (otherVersion.getMinorVersion() == null) {
                return true;
            }
            return false;
        }
        return !m_minorVersion.equals(otherVersion.m_minorVersion);
    }
}
