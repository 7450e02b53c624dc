package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.text.DecimalFormat;

/**
 * Common class for the {@link Version} and {@link SICKVersion} representation of a version in an SSP or SICK-SSP file.
 */
public abstract class AbstractVersion
{
  /**
   * The long formats pad with zeros: 7 prints as "007" and 42 as "000042".
   */
  private static final DecimalFormat LONG_FORMAT_3 = new DecimalFormat("000");
  private static final DecimalFormat LONG_FORMAT_6 = new DecimalFormat("000000");
  /**
   * Prints without padding but always with at least one digit: 0 prints as "0" and 7 as "7".
   */
  private static final DecimalFormat SHORT_FORMAT = new DecimalFormat("##0");

  protected final int m_majorVersion;
  protected final int m_minorVersion;
  protected final int m_revision;
  protected final long m_build;

  /**
   * Values are stored as given; no range check is made here.
   */
  public AbstractVersion(int majorVersion, int minorVersion, int revision, long build)
  {
    m_majorVersion = majorVersion;
    m_minorVersion = minorVersion;
    m_revision = revision;
    m_build = build;
  }

  public int getMajorVersion()
  {
    return m_majorVersion;
  }

  public int getMinorVersion()
  {
    return m_minorVersion;
  }

  public int getRevision()
  {
    return m_revision;
  }

  public long getBuild()
  {
    return m_build;
  }

  /*
   * 0 = versions are equal
   * positive = this version is newer
   * negative = the other version is newer
   * Integer.MAX_VALUE = versions are not comparable
   */
  public long compareTo(AbstractVersion sspVersion, AbstractVersion downloaderVersion)
  {
    // A Version may only be compared with a SICKVersion if the downloader version is at least 1.1
    boolean l_allowUpgradeFromOldVersion = false;
    // A null downloader version leaves mixed comparison disabled. The downloader version must be
    // at least 1.1 to enable it.
    if (downloaderVersion != null)
    {
      if (downloaderVersion.getMajorVersion() > 1 || (downloaderVersion.getMajorVersion() == 1 && downloaderVersion.getMinorVersion() >= 1))
      {
        l_allowUpgradeFromOldVersion = true;
      }
    }

    // Same-class pairs are tested first, then mixed pairs. Only the Version-this/SICKVersion-other
    // branch depends on the downloader version; SICKVersion-this/Version-other is always compared.
    if ((sspVersion instanceof SICKVersion) && (this instanceof SICKVersion) )
    {
      SICKVersion l_thisVersion = (SICKVersion) this;
      SICKVersion l_otherVersion = (SICKVersion) sspVersion;

      // Major levels differ -> no need to look further
      if (l_thisVersion.getMajorVersion() != l_otherVersion.getMajorVersion())
      {
        // Returns the difference, not just its sign: major 3 against major 1 gives 2. Callers
        // should test only the sign, and must check for Integer.MAX_VALUE first.
        return l_thisVersion.getMajorVersion() - l_otherVersion.getMajorVersion();
      }

      // Minor levels differ -> no need to look further
      if (l_thisVersion.getMinorVersion() != l_otherVersion.getMinorVersion())
      {
        return l_thisVersion.getMinorVersion() - l_otherVersion.getMinorVersion();
      }

      // Revision levels differ -> no need to look further
      if (l_thisVersion.getRevision() != l_otherVersion.getRevision())
      {
        return l_thisVersion.getRevision() - l_otherVersion.getRevision();
      }

      // Build levels differ -> no need to look further
      if (l_thisVersion.getBuild() != l_otherVersion.getBuild())
      {
        // Build is a long, so this difference is taken in long. The int differences above are
        // widened to long on return.
        return l_thisVersion.getBuild() - l_otherVersion.getBuild();
      }

      // Compare the qualifiers
      return l_thisVersion.getQualifier().calculatePrecedence(l_otherVersion.getQualifier());
    }
    //
    // Both versions use the Version class
    //
    else if ((sspVersion instanceof Version) && (this instanceof Version))
    {
      Version l_thisVersion = (Version) this;
      Version l_otherVersion = (Version) sspVersion;

      // Compare the Scope (Development or Release)
      if (l_thisVersion.getScope() != l_otherVersion.getScope())
      {
        // Release has higher precedence
        return (l_thisVersion.getScope() == Version.Scope.RELEASE) ? 1 : -1;
      }

      // Major levels differ -> no need to look further
      if (l_thisVersion.getMajorVersion() != l_otherVersion.getMajorVersion())
      {
        return l_thisVersion.getMajorVersion() - l_otherVersion.getMajorVersion();
      }

      // Minor levels differ -> no need to look further
      if (l_thisVersion.getMinorVersion() != l_otherVersion.getMinorVersion())
      {
        return l_thisVersion.getMinorVersion() - l_otherVersion.getMinorVersion();
      }

      // Revision levels differ -> no need to look further
      if (l_thisVersion.getRevision() != l_otherVersion.getRevision())
      {
        return l_thisVersion.getRevision() - l_otherVersion.getRevision();
      }

      // Build levels differ -> no need to look further
      return l_thisVersion.getBuild() - l_otherVersion.getBuild();
    }
    //
    // This version is a SICKVersion, the other one a Version
    //
    else if ((sspVersion instanceof Version) && (this instanceof SICKVersion))
    {
      SICKVersion l_thisVersion = (SICKVersion) this;
      Version l_otherVersion = (Version) sspVersion;

      SICKVersion.Qualifier l_qualifier = l_thisVersion.getQualifier();
      Version.Scope l_scope = l_otherVersion.getScope();

      // ALPHA, BETA and RELEASE_CANDIDATE match DEVELOPMENT scope, while RELEASE and SPECIAL match
      // RELEASE scope. This only decides the result once all four numbers are equal.
      boolean l_devVersionEquals = ((l_qualifier == SICKVersion.Qualifier.ALPHA) || (l_qualifier == SICKVersion.Qualifier.BETA) || (l_qualifier == SICKVersion.Qualifier.RELEASE_CANDIDATE))
          && (l_scope == Version.Scope.DEVELOPMENT);

      boolean l_relVersionEquals = ((l_qualifier == SICKVersion.Qualifier.RELEASE) || (l_qualifier == SICKVersion.Qualifier.SPECIAL)) && (l_scope == Version.Scope.RELEASE);

      // Major levels differ -> no need to look further
      if (l_thisVersion.getMajorVersion() != l_otherVersion.getMajorVersion())
      {
        return l_thisVersion.getMajorVersion() - l_otherVersion.getMajorVersion();
      }

      // Minor levels differ -> no need to look further
      if (l_thisVersion.getMinorVersion() != l_otherVersion.getMinorVersion())
      {
        return l_thisVersion.getMinorVersion() - l_otherVersion.getMinorVersion();
      }

      // Revision levels differ -> no need to look further
      if (l_thisVersion.getRevision() != l_otherVersion.getRevision())
      {
        return l_thisVersion.getRevision() - l_otherVersion.getRevision();
      }

      // Build levels differ -> no need to look further
      if (l_thisVersion.getBuild() != l_otherVersion.getBuild())
      {
        return l_thisVersion.getBuild() - l_otherVersion.getBuild();
      }

      if (l_devVersionEquals)
      {
        // both are development versions
        return 0;
      }
      else if (l_relVersionEquals)
      {
        // both are release versions
        return 0;
      }
      else
      {
        // Release has higher precedence
        return ((l_qualifier == SICKVersion.Qualifier.RELEASE) || (l_qualifier == SICKVersion.Qualifier.SPECIAL)) ? 1 : -1;
      }
    }
    //
    // This version is a Version, the other one a SICKVersion
    //
    else if ((sspVersion instanceof SICKVersion) && (this instanceof Version) && l_allowUpgradeFromOldVersion)
    {
      Version l_thisVersion = (Version) this;
      SICKVersion l_otherVersion = (SICKVersion) sspVersion;

      SICKVersion.Qualifier l_qualifier = l_otherVersion.getQualifier();
      Version.Scope l_scope = l_thisVersion.getScope();

      // Mirror of the branch above with this and other swapped. The final sign is inverted, so a
      // RELEASE or SPECIAL qualifier on the other side gives -1.
      boolean l_devVersionEquals = ((l_qualifier == SICKVersion.Qualifier.ALPHA) || (l_qualifier == SICKVersion.Qualifier.BETA) || (l_qualifier == SICKVersion.Qualifier.RELEASE_CANDIDATE))
          && (l_scope == Version.Scope.DEVELOPMENT);

      boolean l_relVersionEquals = ((l_qualifier == SICKVersion.Qualifier.RELEASE) || (l_qualifier == SICKVersion.Qualifier.SPECIAL)) && (l_scope == Version.Scope.RELEASE);

      // Major levels differ -> no need to look further
      if (l_thisVersion.getMajorVersion() != l_otherVersion.getMajorVersion())
      {
        return l_thisVersion.getMajorVersion() - l_otherVersion.getMajorVersion();
      }

      // Minor levels differ -> no need to look further
      if (l_thisVersion.getMinorVersion() != l_otherVersion.getMinorVersion())
      {
        return l_thisVersion.getMinorVersion() - l_otherVersion.getMinorVersion();
      }

      // Revision levels differ -> no need to look further
      if (l_thisVersion.getRevision() != l_otherVersion.getRevision())
      {
        return l_thisVersion.getRevision() - l_otherVersion.getRevision();
      }

      // Build levels differ -> no need to look further
      if (l_thisVersion.getBuild() != l_otherVersion.getBuild())
      {
        return l_thisVersion.getBuild() - l_otherVersion.getBuild();
      }

      if (l_devVersionEquals)
      {
        // both are development versions
        return 0;
      }
      else if (l_relVersionEquals)
      {
        // both are release versions
        return 0;
      }
      else
      {
        // Release has higher precedence
        return ((l_qualifier == SICKVersion.Qualifier.RELEASE) || (l_qualifier == SICKVersion.Qualifier.SPECIAL)) ? -1 : 1;
      }
    }
    else
    {
      // Returned for a Version-this/SICKVersion-other pair without an enabling downloader version,
      // and for a null sspVersion, since instanceof is false on null. The value is positive, so it
      // must be checked before reading the result as "this is newer".
      return Integer.MAX_VALUE;
    }
  }

  /**
   * Checks whether the given string is in the new version format, i.e. whether it starts with a digit.
   *
   * @param str String representation of the AbstractVersion
   * @return true if the first character is a digit
   */
  public static boolean isNewVersion(String str)
  {
    // check input
    if ((str == null) || (str.trim().length() == 0))
    {
      // Blank input such as "   " is rejected here as well, not only null or "".
      throw new IllegalArgumentException("Version String cannot be null or empty");
    }

    // The check above guarantees at least one non-blank character, so substring(0, 1) cannot fail.
    String l_firstChar = str.trim().substring(0, 1); // only search at the beginning of the String
    String l_regex = "[0-9]"; // true, if the first character is a digit
    return l_firstChar.matches(l_regex);
  }

  @Override
  public String toString()
  {
    // Uses the short, unpadded format.
    return toShortString();
  }


  /**
   * Returns the string representation of this version with the "new" format.
   */
  public abstract String getNewVersionString();


  public String toShortString()
  {
    return toString(SHORT_FORMAT, SHORT_FORMAT);
  }

  public String toLongString()
  {
    return toString(LONG_FORMAT_3, LONG_FORMAT_6);
  }

  /**
   * toShortString passes SHORT_FORMAT for both formatters. toLongString passes 3-digit and 6-digit
   * zero padding.
   */
  protected abstract String toString(DecimalFormat majorMinorDF, DecimalFormat buildDF);

  public static AbstractVersion parse(String s)
  {
    // A blank string passes this check but is then rejected by isNewVersion. The trimmed string
    // goes to SICKVersion.parse if it starts with a digit, otherwise to Version.parse.
    if ((s == null) || s.isEmpty()) throw new IllegalArgumentException("Version string cannot be null or empty");

    if (isNewVersion(s.trim()))
    {
      return SICKVersion.parse(s.trim());
    }
    else
    {
      return Version.parse(s.trim());
    }
  }
}
