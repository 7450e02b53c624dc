package de.galrivio.sopas.zero.apiimpl.spc.meta;

import de.galrivio.sopas.zero.api.spc.ISpcVersion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Default implementation of {@link ISpcVersion}.
 */
public class ZeroVersion implements ISpcVersion
{
   /**
    * The zero version.
    */
   public static final ZeroVersion ZERO_3_0_0 = new ZeroVersion(3, 0, 0);

   /**
    * The delimiter for version output.
    */
   private static final String     DELIMITER  = ".";

   /**
    * A List of all compatible versions.
    */
   public static final List<ZeroVersion> VERSIONS = new ArrayList<ZeroVersion>();

   /*
    * Register all versions compatible in this version.
    */
   static
   {
      // This list is all SpcInfo.create accepts. A version missing here makes files of that
      // version fail with SPCNotCompatibleException. The list is public and can be changed.
      VERSIONS.add(ZeroVersion.ZERO_3_0_0);
   }

   /**
    * Element that holds the major-version of zero.
    */
   @XmlAttribute(name = "major", required = true)
   private Integer                 m_majorVersion;

   /**
    * Element that holds the minor-version of zero.
    */
   @XmlAttribute(name = "minor", required = true)
   private Integer                 m_minorVersion;

   /**
    * Element that holds the revision-version of zero.
    */
   @XmlAttribute(name = "revision", required = true)
   private Integer                 m_revisionVersion;

   /**
    * Default constructor.
    */
   public ZeroVersion()
   {
   }

   /**
    * Constructor.
    * 
    * @param majorVersion
    *           The major version.
    * 
    * @param minorVersion
    *           The minor version.
    * 
    * @param revisionVersion
    *           The revision version.
    */
   private ZeroVersion(final int majorVersion, final int minorVersion, final int revisionVersion)
   {
      // The constructor is private, so outside code gets instances only from the constants or from
      // JAXB. The JAXB path uses the no-argument constructor and leaves parts null until
      // attributes are set.
      m_majorVersion = majorVersion;
      m_minorVersion = minorVersion;
      m_revisionVersion = revisionVersion;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcVersion#getMajorVersion()
    */
   @Override
   public Integer getMajorVersion()
   {
      return m_majorVersion;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcVersion#getMinorVersion()
    */
   @Override
   public Integer getMinorVersion()
   {
      return m_minorVersion;
   }

   /*
    * (non-Javadoc)
    * 
    * @see de.galrivio.sopas.zero.api.spc.ISpcVersion#getRevisionVersion()
    */
   @Override
   public Integer getRevisionVersion()
   {
      return m_revisionVersion;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      // ZERO_3_0_0 prints "3.0.0". A null part prints as "null", for example "3.null.0".
      return m_majorVersion + DELIMITER + m_minorVersion + DELIMITER + m_revisionVersion;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      final int l_prime = 31;
      int l_result = 1;
      // hashCode uses the same three fields as equals, and a null part counts as 0. For 3.0.0:
      // (31+3)=34, then 34*31+0=1054, then 1054*31+0=32674.
      l_result = l_prime * l_result + ((m_majorVersion == null) ? 0 : m_majorVersion.hashCode());
      l_result = l_prime * l_result + ((m_minorVersion == null) ? 0 : m_minorVersion.hashCode());
      l_result = l_prime * l_result + ((m_revisionVersion == null) ? 0 : m_revisionVersion.hashCode());
      return l_result;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#equals(java.lang.Object)
    */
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
      // This compares exact classes, so an instance of a subclass never equals a ZeroVersion.
      if (getClass() != obj.getClass())
      {
         return false;
      }
      final ZeroVersion l_otherVersion = (ZeroVersion) obj;

      // Any part that differs makes the versions unequal; the parts are checked as major, then
      // minor, then revision.
      if (majorVersionIsNotEqualTo(l_otherVersion))
      {
         return false;
      }

      if (minorVersionIsNotEqualTo(l_otherVersion))
      {
         return false;
      }

      if (revisionVersionIsNotEqualTo(l_otherVersion))
      {
         return false;
      }

      return true;
   }

   /**
    * Compares the major revisions of two {@code ZeroVersion} objects.
    * 
    * @param otherVersion
    *           IN PARAMETER: the object to compare with.
    * 
    * @return Whether the major revision of {@code otherVersion} is not equal to {@code this.m_majorVersion}.
    */
   private boolean majorVersionIsNotEqualTo(final ZeroVersion otherVersion)
   {
      // Two null parts count as equal, and null against a value counts as not equal. This matches
      // hashCode treating null as 0.
      if (m_majorVersion == null)
      {
         if (otherVersion.getMajorVersion() == null)
         {
            return false;
         }

         return true;
      }

      return !m_majorVersion.equals(otherVersion.m_majorVersion);
   }

   /**
    * Compares the minor revisions of two {@code ZeroVersion}s.
    * 
    * @param otherVersion
    *           IN PARAMETER: the object to compare with.
    * 
    * @return Whether the minor revision of {@code otherVersion} is not equal to {@code this.m_minorVersion}.
    */
   private boolean minorVersionIsNotEqualTo(final ZeroVersion otherVersion)
   {
      // Null is handled the same way as for the major version.
      if (m_minorVersion == null)
      {
         if (otherVersion.getMinorVersion() == null)
         {
            return false;
         }

         return true;
      }

      return !m_minorVersion.equals(otherVersion.m_minorVersion);
   }

   /**
    * Compares the revision versions of two {@code ZeroVersion}s.
    * 
    * @param otherVersion
    *           IN PARAMETER: the object to compare with.
    * 
    * @return Whether the revision version of {@code otherVersion} is not equal to {@code this.m_revisionVersion}.
    */
   private boolean revisionVersionIsNotEqualTo(final ZeroVersion otherVersion)
   {
      // Null is handled the same way as for the major version.
      if (m_revisionVersion == null)
      {
         if (otherVersion.getRevisionVersion() == null)
         {
            return false;
         }

         return true;
      }

      return !m_revisionVersion.equals(otherVersion.m_revisionVersion);
   }
}
