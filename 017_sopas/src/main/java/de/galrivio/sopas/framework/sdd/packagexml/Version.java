/*
 * Parses dotted version strings into an immutable value of four numbers and a release type, and
 * compares and orders such values. createVersion splits the text on dots, reads up to three plain
 * integers through extractNextInteger and check, and hands an optional fourth token to
 * BuildNumberParser for the build number and release type. Input that is null, or that has fewer
 * than two or more than four tokens, yields the shared UNKNOWN instance, which isUnknownVersion
 * detects by value. equals and hashCode use all five fields, while compareTo orders by the four
 * numbers only.
 */
package de.galrivio.sopas.framework.sdd.packagexml;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Version representation class. A version must always be in the following order: majorNumber.minorNumber.updateNumber.buildNumber[releaseType].
 * <ul>
 *  <li>majorNumber
 *  <li>minorNumber
 *  <li>updateNumber
 *  <li>buildNumber
 *  <li>release type
 * </ul>
 * Nevertheless a long or short version will be accepted, if all previous version components are available. E.g.
 * <ul>
 *  <li>1.0.0.119[RC1] (long version)
 *  <li>1.0 (short version)
 * </ul>
 *
 * The unknown version means not readable.<br>
 * This class is immutable.
 *
 */
public class Version implements Comparable<Version>
{
    /**
     * Value given to the build number when the string has no fourth token.
     */
    private static final int DEFAULT_VERSION_DIGIT                 = 0;
    private static final Logger LOG                                = Logger.getLogger(Version.class.getName()) ;
    private static final String DELIMITER                          = ".";
    private static final Version UNKNOWN                           = new Version(0, 0, 0, 0, ReleaseType.PREVIEW);
    /**
     * The components are stored boxed, but the private constructor fills the four numbers from
     * ints, so their getters never return null.
     */
    private final Integer m_majorVersion;
    private final Integer m_minorVersion;
    private final Integer m_updateVersion;
    private final Integer m_buildNumber;
    private final ReleaseType m_releaseType;

    /**
     * Reached only from createVersion and the UNKNOWN constant, so no caller can build a version
     * without going through parsing.
     */
    private Version(final int majorVersion, final int minorVersion, final int updateVersion, final int buildNumber, final ReleaseType releaseType)
    {
        m_majorVersion = majorVersion;
        m_minorVersion = minorVersion;
        m_updateVersion = updateVersion;
        m_buildNumber = buildNumber;
        m_releaseType = releaseType;
    }

    /**
     * Return true, if the version is unknown. False if not.
     *
     * @param v the version
     * @return true, if the version is unknown. False if not.
     */
    public static boolean isUnknownVersion(final Version v)
    {
        if (UNKNOWN.equals(v))
        {
            return true;
        }
        return false;
    }

    /**
     * Create a new Version object.
     *
     * @param s the version string
     * @return a new version object
     */
    static public Version createVersion(final String s)
    {
        // Null input returns UNKNOWN without logging, unlike a malformed string, which logs a
        // warning first.
        if (s != null )
        {
            int l_majorVersion;
            int l_minorVersion;
            int l_updateVersion;
            int l_buildNumber;
            ReleaseType l_releaseType;
            // StringTokenizer skips empty pieces, so "1..2" gives two tokens, while "5" gives only
            // one and ends as UNKNOWN.
            final StringTokenizer l_tokens = new StringTokenizer(s, DELIMITER);
            // Only two to four tokens are accepted. For example, "1.2.3.4.5" logs a warning and
            // returns UNKNOWN.
            if ((l_tokens.countTokens() >= 2) &&
                (l_tokens.countTokens() <= 4))
            {
                l_majorVersion = extractNextInteger(l_tokens);
                l_minorVersion = extractNextInteger(l_tokens);
                l_updateVersion = extractNextInteger(l_tokens);
                l_buildNumber = DEFAULT_VERSION_DIGIT;
                l_releaseType = ReleaseType.PREVIEW;
                if (l_tokens.hasMoreTokens())
                {
                    final BuildNumberParser l_buildNumberSplitter = new BuildNumberParser(l_tokens.nextToken());
                    l_buildNumber = l_buildNumberSplitter.getBuildNumber();
                    l_releaseType = l_buildNumberSplitter.getReleaseType();
                }
                return new Version(l_majorVersion, l_minorVersion, l_updateVersion, l_buildNumber, l_releaseType);
            }
            LOG.log(Level.WARNING, "{0} is an unknown version number.", s);
            return Version.UNKNOWN;
        }
        return Version.UNKNOWN;
    }

    /**
     * Reads the next token as an int, or returns 0 when none is left. A non-numeric token makes
     * Integer.parseInt throw NumberFormatException, and a negative one makes check throw, so for
     * such input createVersion throws instead of returning UNKNOWN.
     */
    private static int extractNextInteger(final StringTokenizer tokens)
    {
        if (!tokens.hasMoreTokens())
        {
            return 0;
        }
        final int l_majorVersion = Integer.parseInt(tokens.nextToken());
        check(l_majorVersion);
        return l_majorVersion;
    }

    /**
     * Rejects negative numbers by throwing IllegalVersionNumberException. Zero is allowed.
     */
    private static void check(final int version)
    {
        if (version < 0)
        {
            throw new IllegalVersionNumberException(version);
        }
    }

    /**
     * Gets the unknown version.
     *
     * @return the unknown version
     */
    public static Version unknown()
    {
        return UNKNOWN;
    }

    /**
     * Gets the major version.
     *
     * @return the major version
     */
    public Integer getMajorVersion()
    {
        return m_majorVersion;
    }

    /**
     * Gets the minor version.
     *
     * @return the minor version
     */
    public Integer getMinorVersion()
    {
        return m_minorVersion;
    }

    /**
     * Gets the update version.
     *
     * @return the update version
     */
    public Integer getUpdateVersion()
    {
        return m_updateVersion;
    }

    /**
     * Gets the build number.
     *
     * @return the build number
     */
    public Integer getBuildNumber()
    {
        return m_buildNumber;
    }

    /**
     * Gets the release type.
     * @return the release type
     */
    public ReleaseType getReleaseType()
    {
        return m_releaseType;
    }

    @Override
    public String toString()
    {
        return m_majorVersion + "." + m_minorVersion + "." + m_updateVersion + "." +  m_buildNumber + m_releaseType;
    }

    @Override
    public int hashCode()
    {
        // Combines the same five fields that equals compares, so equal versions produce equal hash
        // codes.
        final int prime        = 31;
        int l_result = 1;
        l_result = prime * l_result + ((this.m_buildNumber == null) ? 0 : this.m_buildNumber.hashCode());
        l_result = prime * l_result + ((this.m_majorVersion == null) ? 0 : this.m_majorVersion.hashCode());
        l_result = prime * l_result + ((this.m_minorVersion == null) ? 0 : this.m_minorVersion.hashCode());
        l_result = prime * l_result + ((this.m_releaseType == null) ? 0 : this.m_releaseType.hashCode());
        l_result = prime * l_result + ((this.m_updateVersion == null) ? 0 : this.m_updateVersion.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // This is an exact class check, so an instance of a subclass never equals a plain Version.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Version l_otherVersion = (Version) obj;
        // Fields are checked in the order major, minor, update, build, release type, and the first
        // difference ends the comparison.
        if (majorVersionIsNotEqualTo(l_otherVersion))
        {
            return false;
        }
        if (minorVersionIsNotEqualTo(l_otherVersion))
        {
            return false;
        }
        if (updateVersionIsNotEqualTo(l_otherVersion))
        {
            return false;
        }
        if (buildNumberIsNotEqualTo(l_otherVersion))
        {
            return false;
        }
        if (releaseTypeIsNotEqualTo(l_otherVersion))
        {
            return false;
        }
        return true;
    }

    private boolean majorVersionIsNotEqualTo(final Version otherVersion)
    {
        if (this.m_majorVersion == null)
        {
            if (otherVersion.getMajorVersion() == null)
            {
                return true;
            }
            return false;
        }
        else if (!this.m_majorVersion.equals(otherVersion.getMajorVersion()))
        {
            return true;
        }
        return false;
    }

    private boolean minorVersionIsNotEqualTo(final Version otherVersion)
    {
        if (this.m_minorVersion == null)
        {
            if (otherVersion.getMinorVersion() == null)
            {
                return true;
            }
            return false;
        }
        else if (!this.m_minorVersion.equals(otherVersion.getMinorVersion()))
        {
            return true;
        }
        return false;
    }

    private boolean updateVersionIsNotEqualTo(final Version otherVersion)
    {
        if (this.m_updateVersion == null)
        {
            if (otherVersion.getUpdateVersion() == null)
            {
                return true;
            }
            return false;
        }
        else if (!this.m_updateVersion.equals(otherVersion.getUpdateVersion()))
        {
            return true;
        }
        return false;
    }

    private boolean buildNumberIsNotEqualTo(final Version otherVersion)
    {
        if (this.m_buildNumber == null)
        {
            if (otherVersion.getBuildNumber() == null)
            {
                return true;
            }
            return false;
        }
        else if (!this.m_buildNumber.equals(otherVersion.getBuildNumber()))
        {
            return true;
        }
        return false;
    }

    private boolean releaseTypeIsNotEqualTo(final Version otherVersion)
    {
        if (this.m_releaseType == null)
        {
            if (otherVersion.getReleaseType() == null)
            {
                return true;
            }
            return false;
        }
        else if (!this.m_releaseType.equals(otherVersion.getReleaseType()))
        {
            return true;
        }
        return false;
    }

    @Override
    public int compareTo(final Version other)
    {
        int l_ret = 0;
        l_ret = getMajorVersion().compareTo(other.getMajorVersion());
        if (l_ret == 0)
        {
            l_ret = getMinorVersion().compareTo(other.getMinorVersion());
            if (l_ret == 0)
            {
                l_ret = getUpdateVersion().compareTo(other.getUpdateVersion());
                if (l_ret == 0)
                {
                    l_ret = getBuildNumber().compareTo(other.getBuildNumber());
                }
            }
        }
        return l_ret;
    }

}
