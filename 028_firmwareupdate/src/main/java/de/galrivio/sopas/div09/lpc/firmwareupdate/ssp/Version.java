package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * Version number consisting of scope, major version, minor version, revision and build.
 * 
 */
public final class Version implements Comparable<Version>
{
   /**
    * Defines the lowest possible major version.
    */
   private static final int MAJOR_VERSION_MIN_VALUE = 0;

   /**
    * Defines the highest possible major version.
    */
   private static final int MAJOR_VERSION_MAX_VALUE = 999;

   /**
    * Defines the lowest possible minor version.
    */
   private static final int MINOR_VERSION_MIN_VALUE = 0;

   /**
    * Defines the highest possible minor version.
    */
   private static final int MINOR_VERSION_MAX_VALUE = 999;

   /**
    * Defines the lowest possible revision.
    */
   private static final int REVISION_MIN_VALUE = 0;

   /**
    * Defines the highest possible revision.
    */
   private static final int REVISION_MAX_VALUE = 999;

   /**
    * Defines the lowest possible build.
    */
   private static final int BUILD_MIN_VALUE = 0;

   /**
    * Defines the highest possible build.
    */
   private static final int BUILD_MAX_VALUE = 999999;

   /**
    * Defines the delimiter for use in the <code>toString()</code> method.
    */
   private static final String DELIMITER = ".";

   /**
    * The <code>Scope</code> is either "released version" or "development version".
    */
   public static enum Scope
   {
      RELEASE, DEVELOPMENT;
   }

   /**
    * toString writes these characters and parse accepts them, so a short or long string parses
    * back to the same numbers and scope.
    */
   private static final char SCOPE_RELEASE = 'V';
   private static final char SCOPE_DEVELOPMENT = 'D';

   /**
    * Zero-padded widths for toLongString: release 1.2.3, build 45 becomes "V001.002.003.000045".
    */
   private static final DecimalFormat LONG_FORMAT_3 = new DecimalFormat("000");

   private static final DecimalFormat LONG_FORMAT_6 = new DecimalFormat("000000");

   private static final DecimalFormat SHORT_FORMAT = new DecimalFormat("##0");

   private final Scope m_scope;

   private final int m_majorVersion;

   private final int m_minorVersion;

   private final int m_revision;

   private final int m_build;

   /**
    * Constructor.
    * 
    * @param scope
    *           the <code>Scope</code>.
    * @param majorVersion
    *           the major version.
    * @param minorVersion
    *           the minor version.
    * @param revision
    *           the revision.
    * @param build
    *           the build.
    * @throws IllegalArgumentException
    *            if at least one of the specified arguments is out of range or <code>null</code>.
    */
   private Version(Scope scope, int majorVersion, int minorVersion, int revision, int build)
   {
      // Rejects a null scope and any field out of range. Every instance therefore holds 0..999 in
      // the three version fields and 0..999999 in the build. The constructor is private, so parse
      // is the only way to create one.
      if ((scope == null) || (majorVersion < MAJOR_VERSION_MIN_VALUE) || (majorVersion > MAJOR_VERSION_MAX_VALUE)
            || (minorVersion < MINOR_VERSION_MIN_VALUE) || (minorVersion > MINOR_VERSION_MAX_VALUE)
            || (revision < REVISION_MIN_VALUE) || (revision > REVISION_MAX_VALUE) || (build < BUILD_MIN_VALUE)
            || (build > BUILD_MAX_VALUE))
      {
         throw new IllegalArgumentException("Invalid version number");
      }

      m_scope = scope;
      m_majorVersion = majorVersion;
      m_minorVersion = minorVersion;
      m_revision = revision;
      m_build = build;
   }

   /**
    * Returns the <code>Scope</code> of this <code>Version</code>.
    * 
    * @return the <code>Scope</code> of this <code>Version</code>.
    */
   public Scope getScope()
   {
      return m_scope;
   }

   /**
    * Returns the major version of this <code>Version</code>.
    * 
    * @return the major version of this <code>Version</code>.
    */
   public int getMajorVersion()
   {
      return m_majorVersion;
   }

   /**
    * Returns the minor version of this <code>Version</code>.
    * 
    * @return the minor version of this <code>Version</code>.
    */
   public int getMinorVersion()
   {
      return m_minorVersion;
   }

   /**
    * Returns the revision of this <code>Version</code>.
    * 
    * @return the revision of this <code>Version</code>.
    */
   public int getRevision()
   {
      return m_revision;
   }

   /**
    * Returns the build of this <code>Version</code>.
    * 
    * @return the build of this <code>Version</code>.
    */
   public int getBuild()
   {
      return m_build;
   }

   /**
    * Returns a string representation of this <code>Version</code> by the format <code>[Scope][MajorVersion].[MinorVersion].[Revision].[Build]</code>. This is
    * identical to <i>shortString</i>.
    * 
    * @return a string representation of this <code>Version</code>.
    */
   @Override
   public String toString()
   {
      return toShortString();
   }

   /**
    * Returns a short string representation of this <code>Version</code> by the format <code>[Scope][MajorVersion].[MinorVersion].[Revision].[Build]</code>.
    * 
    * @return a short string representation of this <code>Version</code>.
    */
   public String toShortString()
   {
      return toString(SHORT_FORMAT, SHORT_FORMAT);
   }

   /**
    * Returns a long string representation of this <code>Version</code> by the format <code>[Scope][MajorVersion].[MinorVersion].[Revision].[Build]</code> using
    * a fixed length (3 digits for each version field, 6 digits for the build).
    * 
    * @return a long string representation of this <code>Version</code>.
    */
   public String toLongString()
   {
      return toString(LONG_FORMAT_3, LONG_FORMAT_6);
   }

   private String toString(final DecimalFormat versionFormat, final DecimalFormat buildFormat)
   {
      final StringBuilder buf = new StringBuilder();

      // write scope
      final char scopeChar = (getScope() == Scope.RELEASE) ? SCOPE_RELEASE : SCOPE_DEVELOPMENT;
      buf.append(scopeChar);

      //
      // write version
      //

      buf.append(versionFormat.format(getMajorVersion())).append(DELIMITER);

      buf.append(versionFormat.format(getMinorVersion())).append(DELIMITER);

      buf.append(versionFormat.format(getRevision())).append(DELIMITER);

      buf.append(buildFormat.format(getBuild()));

      return buf.toString();
   }

   @Override
   public int hashCode()
   {
      return ((getScope() == Scope.DEVELOPMENT) ? 1 : 0) + 37 * getMajorVersion() + 23 * getMinorVersion() + 31 * getRevision() + 43 * getBuild();
   }

   @Override
   public boolean equals(final Object obj)
   {
      if (obj == this)
      {
         return true;
      }

      if (obj == null)
      {
         return false;
      }

      if (!(obj instanceof Version))
      {
         return false;
      }

      // Different hash codes mean different versions, so this rejects early, before any field is
      // compared.
      if (obj.hashCode() != hashCode())
      {
         return false;
      }

      final Version other = (Version) obj;

      if ((getMajorVersion() != other.getMajorVersion()) || (getMinorVersion() != other.getMinorVersion()) || (getRevision() != other.getRevision())
            || (getBuild() != other.getBuild()))
      {
         return false;
      }

      return true;
   }

   public int compareTo(final Version o)
   {
      if (getScope() != o.getScope())
      {
         // the release version is always "bigger" as the development version
         return (getScope() == Scope.RELEASE) ? 1 : -1;
      }

      // major version
      if (getMajorVersion() != o.getMajorVersion())
      {
         // The subtraction cannot overflow, because the constructor keeps every field within
         // 0..999999.
         return getMajorVersion() - o.getMajorVersion();
      }

      // minor version
      if (getMinorVersion() != o.getMinorVersion())
      {
         return getMinorVersion() - o.getMinorVersion();
      }

      // revision
      if (getRevision() != o.getRevision())
      {
         return getRevision() - o.getRevision();
      }

      // build
      return getBuild() - o.getBuild();
   }

   /**
    * Parses the specified string and returns the associated <code>Version</code> object.
    * 
    * @param s
    *           the string to parse.
    * @return the associated <code>Version</code> object.
    */
   public static Version parse(final String s)
   {
      if ((s == null) || (s.length() < 8))
      {
         throw new IllegalArgumentException("Invalid version number");
      }

      Scope scope;

      if (s.charAt(0) == SCOPE_RELEASE)
      {
         scope = Scope.RELEASE;
      }
      else if (s.charAt(0) == SCOPE_DEVELOPMENT)
      {
         scope = Scope.DEVELOPMENT;
      }
      else
      {
         throw new IllegalArgumentException("Invalid version number. Must begin with 'V' or 'D'");
      }

      // The tokenizer skips empty fields between consecutive dots, so the count covers only
      // non-empty fields.
      final StringTokenizer tokenizer = new StringTokenizer(s.substring(1), DELIMITER);

      if (tokenizer.countTokens() != 4)
      {
         throw new IllegalArgumentException("Invalid version number");
      }

      // A non-numeric field throws NumberFormatException, which is a subclass of
      // IllegalArgumentException, so callers see one exception type. A negative field parses and
      // is then rejected by the constructor.
      return new Version(scope, Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()), Integer
            .parseInt(tokenizer.nextToken()));
   }

}
