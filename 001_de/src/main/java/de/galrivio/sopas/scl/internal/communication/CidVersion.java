/*
 * Holds a version as major, minor, update, build number and classifier, all set once in the
 * constructor and read through getters; toString joins them into the text that
 * AbstractCola2DeviceInfo.getFirmwareVersion returns.
 */
package de.galrivio.sopas.scl.internal.communication;

public class CidVersion
{
   private Integer m_majVersion;
   private Integer m_minVersion;
   private Integer m_updateVersion;
   /**
    * Unlike the boxed parts, the build number is a primitive and can never be null.
    */
   private long    m_buildNumber;
   private String  m_classifier;

   public CidVersion(Integer p_majVersion, Integer p_minVersion, Integer p_updateVersion, long p_buildNumber, String p_classifier)
   {
      m_majVersion = p_majVersion;
      m_minVersion = p_minVersion;
      m_updateVersion = p_updateVersion;
      m_buildNumber = p_buildNumber;
      m_classifier = p_classifier;
   }

   public Integer getMajorVersion()
   {
      return m_majVersion;
   }

   public Integer getMinorVersion()
   {
      return m_minVersion;
   }

   public Integer getUpdateVersion()
   {
      return m_updateVersion;
   }

   public long getBuildNumber()
   {
      return m_buildNumber;
   }

   public String getClassifier()
   {
      return m_classifier;
   }

   @Override
   public String toString()
   {
      StringBuilder l_sb = new StringBuilder();
      l_sb.append(m_majVersion).append(".").append(m_minVersion).append(".").append(m_updateVersion).append(".").append(m_buildNumber).append(m_classifier);
      return l_sb.toString();
   }
}
