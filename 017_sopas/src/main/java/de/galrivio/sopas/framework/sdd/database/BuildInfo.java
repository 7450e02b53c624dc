package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.framework.sdd.packagexml.ReleaseType;
import de.galrivio.sopas.framework.sdd.packagexml.Version;

import java.io.Serializable;

/**
 * This contains all necessary information about a specific build
 * of SOPASetup or of a driver resp.
 */
public class BuildInfo implements Serializable {

    //Allowed distance of the generator minor version above the runtime minor version in the old mechanism.
    private static final int MINVERSION_DIFFERENCE = 6;
    //Runtime minor version from which the stricter old mechanism check applies.
    private static final int ET_MINOR_VERSION_32 = 32;
    //Generator minor version above which the stricter old mechanism check applies.
    private static final int GEN_MINOR_VERSION_30 = 30;

  /**
   * The four build fields are fixed at construction. Only the version details can change later,
   * through setVersionDetails.
   */
  private final String m_time;
  private final String m_number;
  private final String m_version;
  private final String m_genVersion;
  private String m_versionDetails;
  private String m_compiledAgainstETVersion;

  /**
   * The shorter constructors default genVersion to null, and versionDetails and
   * compiledAgainstETVersion to "".
   */
  public BuildInfo(String time, String number, String version) {
    this(time, number, version, null);
  }

  public BuildInfo(String time, String number, String version, String genVersion) {
    this(time, number, version, genVersion, "");
  }

  public BuildInfo(String time, String number, String version, String genVersion, String versionDetails) {
    this(time, number, version, genVersion, versionDetails, "");
  }

  public BuildInfo(String time, String number, String version, String genVersion, String versionDetails, String compiledAgainstETVersion) {
    this.m_time = time;
    this.m_number = number;
    this.m_version = version;
    this.m_genVersion = genVersion;
    this.m_compiledAgainstETVersion = compiledAgainstETVersion;
    // Goes through the setter so that a null argument is stored as "". m_versionDetails is
    // therefore never null.
    setVersionDetails(versionDetails);
  }

  /**
   * get build time of SOPASetup resp. of driver
   * @return build time of SOPASetup resp. of driver
   */
  public String getTime() {
    return m_time;
  }

  /**
   * get build number of SOPASetup resp. of driver
   * @return build number of SOPASetup resp. of driver
   */
  public String getNumber() {
    return m_number;
  }

  /**
   * get build version of SOPASetup resp. of driver
   * @return build version of SOPASetup resp. of driver
   */
  public String getVersion() {
    return m_version;
  }

  /**
   * Get version of code generator the driver was generated with.
   *
   * @return version of codegen resp. null
   */
  public String getGenVersion() {
    return m_genVersion;
  }

  /**
   * Get version of eclipse runtime libraries this SDD was/should be
   * compiled against.
   *
   * @return the eclipse runtime version this SDD was compiled against
   */
  public String getCompiledAgainstETVersion() {
    return m_compiledAgainstETVersion;
  }

  /**
   * get details of version of SOPASetup resp. of driver
   * @return details of version of SOPASetup resp. of driver
   */
  public String getVersionDetails() {
    return m_versionDetails;
  }

  public void setVersionDetails(String details) {
    this.m_versionDetails = (details == null) ? "" : details;
  }

  @Override
  public String toString() {
    StringBuffer l_rt = new StringBuffer();
    l_rt.append("[BuildInfo: Time=").append(getTime());
    l_rt.append(", Number=").append(getNumber());
    l_rt.append(", Version=").append(getVersion());
    l_rt.append(", Details=").append(getVersionDetails());
    // GenVersion is printed only when set, while Details is always printed, even when empty.
    if (null != getGenVersion()) {
      l_rt.append(", GenVersion=").append(getGenVersion());
    }
    l_rt.append("]");
    return l_rt.toString();
  }
  
  /**
   * checks, if the driver is compatible to the eclipse version
   * 
   * - drivers compiled against ET version 3.3 are compatible with runtime 3.3, if the runtime update version is equal or up 
   * - drivers with a lower major version, or the same major and an equal or lower minor version, are compatible 
   * - otherwise it is assumed drivers are compatible
   * 
   * @param etVersion the eclipse version string
   * @return true, if driver is compatible, else false
   */
  public boolean isETVersionCompatible(String etVersion) {
    Version l_etVersion = Version.createVersion(etVersion);
    // A compiled-against version that is null, empty or only whitespace counts as compatible, just
    // like an unknown runtime version.
    if (Version.isUnknownVersion(l_etVersion) || ((this.m_compiledAgainstETVersion == null) || this.m_compiledAgainstETVersion.trim().isEmpty())) {
      // if version is unknown, it is assumed driver are compatible 
      return true;
    }
    Version l_compiledETVersion = Version.createVersion(this.m_compiledAgainstETVersion);
    
    // if major version differ, they are compatible except the compiled major version is higher
    if (l_compiledETVersion.getMajorVersion() > l_etVersion.getMajorVersion()) {
      return false;
    } else if (l_compiledETVersion.getMajorVersion() < l_etVersion.getMajorVersion()) {
      return true;
    }
    
    // so here major equal

    // the driver minor can't be higher than eclipse minor version
    if (l_compiledETVersion.getMajorVersion() == l_etVersion.getMajorVersion()) {
      if (l_compiledETVersion.getMinorVersion() > l_etVersion.getMinorVersion()) {
        return false;
      }
    }
    
    // Only for 3.3 on 3.3 must the compiled update not exceed the runtime update. So 3.3.2 on
    // 3.3.1 gives false, while 3.4.5 on 3.4.0 gives true because the update is ignored.
    if (l_etVersion.getMajorVersion() == 3 && l_compiledETVersion.getMajorVersion() == 3 &&
            l_etVersion.getMinorVersion() == 3 && l_compiledETVersion.getMinorVersion() == 3) {
      return l_compiledETVersion.getUpdateVersion() > l_etVersion.getUpdateVersion() ? false : true;
    }
    
    // now assumed all versions are compatible 
    return true;

  }
  
  
  /**
   * checks, if the driver is compatible to the sopas version
   * 
   * - drivers built with the old mechanism (major 2) are compatible, if sopas runtime is the same ET_Version 
   *   or any higher version and generVersion is an even minor version 
   * - drivers built with the new mechanism are compatible, if src version is lower or equal in the same major version 
   *   or any higher version of the runtime is higher
   *   and generVersion is a release 
   *
   * @param etVersion the runtime version string
   * @return true, if driver is compatible, else false
   */
  public boolean isGenVersionCompatible(String etVersion) {
    Version l_generatorVersion = Version.createVersion(this.m_genVersion);
    Version l_sopasVersion = Version.createVersion(etVersion);
    if (l_generatorVersion.equals(Version.unknown()) || l_sopasVersion.equals(Version.unknown())) {
      // if version is unknown, it is assumed driver are compatible 
      return true;
    }
    
    // Both at major 2 uses the old rules. A major-2 generator on a runtime above major 2 needs
    // only an even minor. Every other pairing, including a major-2 runtime with a newer generator,
    // goes to the major/minor check below.
    if(isOldVersion(l_sopasVersion) && isOldVersion(l_generatorVersion)) {
      return isCompatibleOldMechanism(l_generatorVersion, l_sopasVersion);
    } else if (isOldVersion(l_generatorVersion) && l_sopasVersion.getMajorVersion() > 2) {
      return isReleasedVersionInOldMechanism(l_generatorVersion);
    } else {
      // old driver are compatible in new versions if their genversion is lower
      if (l_generatorVersion.getMajorVersion() < l_sopasVersion.getMajorVersion()) {
        return true;
      } else if (l_generatorVersion.getMajorVersion() == l_sopasVersion.getMajorVersion()) {
        if (l_generatorVersion.getMinorVersion() > l_sopasVersion.getMinorVersion()) {
          return false;
        } else {
          // The update version is ignored, but the release type must be RELEASE. For example, a
          // non-release 3.1 generator on runtime 3.2 gives false.
          return ReleaseType.RELEASE.equals(l_generatorVersion.getReleaseType());
        }
      } else {
        // major is higher -> incompatible
        return false;
      }
    }
  }
  
  private boolean isOldVersion(Version sopasVersion) {
    if(sopasVersion.getMajorVersion() == 2) {
      return true;
    }
    return false;
  }

/**
 * @param generatorVersion
 * @return true if released(StableVersion) (two digits must be even) else false
 */
private boolean isReleasedVersionInOldMechanism(Version generatorVersion) {
    // An even minor marks a released old-mechanism version: 2.30 counts as released, 2.31 does
    // not.
    if(generatorVersion.getMinorVersion() % 2 == 0) {
        return true;
    } else {
        return false;
    }

}

/**
 * checks compatibility of generator and runtime version when both use the old mechanism (major 2)
 */
private boolean isCompatibleOldMechanism(Version generatorVersion, Version sopasVersion) {
    // From runtime minor 32 with generator minor above 30, the generator minor may not exceed the
    // runtime minor: generator 2.34 on runtime 2.32 gives false. Otherwise it may be up to 6
    // above: generator 2.30 on runtime 2.24 gives 30-6=24<=24, so true, and generator 2.28 on
    // runtime 2.20 gives 22>20, so false.
    if(sopasVersion.getMinorVersion() >= ET_MINOR_VERSION_32 && generatorVersion.getMinorVersion() > GEN_MINOR_VERSION_30) {
        
        if(generatorVersion.getMajorVersion() == sopasVersion.getMajorVersion()
                && generatorVersion.getMinorVersion() <= sopasVersion.getMinorVersion() && isReleasedVersionInOldMechanism(generatorVersion)) {
            
            return true;
        } else {
            return false;
        }
    } else {
    if(generatorVersion.getMajorVersion() == sopasVersion.getMajorVersion()
            && (generatorVersion.getMinorVersion() - MINVERSION_DIFFERENCE) <= sopasVersion.getMinorVersion() && isReleasedVersionInOldMechanism(generatorVersion)) {
        
        return true;
    } else {
        return false;
    }
        
    }
}

  @Override
  public int hashCode() {
    // m_compiledAgainstETVersion is left out of both hashCode and equals, so builds that differ
    // only in it are equal.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((m_genVersion == null) ? 0 : m_genVersion.hashCode());
    result = prime * result + ((m_number == null) ? 0 : m_number.hashCode());
    result = prime * result + ((m_time == null) ? 0 : m_time.hashCode());
    result = prime * result + ((m_version == null) ? 0 : m_version.hashCode());
    result = prime * result + ((m_versionDetails == null) ? 0 : m_versionDetails.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    BuildInfo other = (BuildInfo) obj;
    if (m_genVersion == null) {
      if (other.m_genVersion != null)
        return false;
    } else if (!m_genVersion.equals(other.m_genVersion))
      return false;
    if (m_number == null) {
      if (other.m_number != null)
        return false;
    } else if (!m_number.equals(other.m_number))
      return false;
    if (m_time == null) {
      if (other.m_time != null)
        return false;
    } else if (!m_time.equals(other.m_time))
      return false;
    if (m_version == null) {
      if (other.m_version != null)
        return false;
    } else if (!m_version.equals(other.m_version))
      return false;
    if (m_versionDetails == null) {
      if (other.m_versionDetails != null)
        return false;
    } else if (!m_versionDetails.equals(other.m_versionDetails))
      return false;
    return true;
  }

  
}
