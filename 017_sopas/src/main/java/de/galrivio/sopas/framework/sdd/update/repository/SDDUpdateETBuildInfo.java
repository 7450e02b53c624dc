/*
 * Holds the EasyTouch build time, build number and version of one repository device, and decides
 * whether that build fits a given EasyTouch version. Equality and hashing cover all three fields
 * and allow each to be null. The compatibility check compares major and then minor numbers, and
 * needs a non-null build version.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

/**
 * Repräsentiert die EasyTouch Build Infos eines Geräts im Repository.
 */
public class SDDUpdateETBuildInfo {

	private final String m_buildTime;
	private final String m_buildNumber;
	private final de.galrivio.sopas.framework.sdd.packagexml.Version m_buildVersion;

	public SDDUpdateETBuildInfo(String buildTime, String buildNumber, de.galrivio.sopas.framework.sdd.packagexml.Version buildVersion) {
		m_buildTime = buildTime;
		m_buildNumber = buildNumber;
		m_buildVersion = buildVersion;
	}

	public String getBuildTime() {
		return m_buildTime;
	}

	public String getBuildNumber() {
		return m_buildNumber;
	}

	public de.galrivio.sopas.framework.sdd.packagexml.Version getBuildVersion() {
		return m_buildVersion;
	}

	@Override
	public int hashCode() {
		// Joins the three fields as text, with a null field written as "null", and hashes that
		// string.
		return new StringBuilder(String.valueOf(getBuildTime()))
				.append(getBuildNumber())
				.append(getBuildVersion())
				.toString()
				.hashCode();
	}

	@Override
	@SuppressWarnings("RedundantIfStatement")
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		// Objects of any other class, subclasses included, are unequal here.
		if (thisClassIsNotEqualWithClassOf(obj)) {
			return false;
		}

		if (thisClassIsSuperClassOf(obj)) {
			return obj.equals(this);
		}

		SDDUpdateETBuildInfo l_other = (SDDUpdateETBuildInfo) obj;
		// Each field helper treats two nulls as equal, and a null against a value as unequal.
		if (!buildTimeEquals(l_other)) {
			return false;
		}
		if (!buildNumberEquals(l_other)) {
			return false;
		}
		if (!buildVersionEquals(l_other)) {
			return false;
		}
		return true;
	}

	private boolean thisClassIsSuperClassOf(Object obj) {
		return thisClassIsNotEqualWithClassOf(obj)
				&& getClass().isAssignableFrom(obj.getClass());
	}

	private boolean thisClassIsNotEqualWithClassOf(Object obj) {
		return !getClass().equals(obj.getClass());
	}

	@SuppressWarnings("RedundantIfStatement")
	private boolean buildTimeEquals(SDDUpdateETBuildInfo other) {
		if (getBuildTime() == null) {
			if (other.getBuildTime() == null) {
				return true;
			}
			return false;

		}
		return getBuildTime().equals(other.getBuildTime());
	}

	@SuppressWarnings("RedundantIfStatement")
	private boolean buildNumberEquals(SDDUpdateETBuildInfo other) {
		if (getBuildNumber() == null) {
			if (other.getBuildNumber() == null) {
				return true;
			}
			return false;

		}
		return getBuildNumber().equals(other.getBuildNumber());
	}

	@SuppressWarnings("RedundantIfStatement")
	private boolean buildVersionEquals(SDDUpdateETBuildInfo other) {
		if (getBuildVersion() == null) {
			if (other.getBuildVersion() == null) {
				return true;
			}
			return false;

		}
		return getBuildVersion().equals(other.getBuildVersion());
	}

	/**
	 * Prüft ob dieser Build mit der gegeben EasyTouch Version kompatibel ist.
	 * 
	 * @param buildInfoVersion EasyTouch Version, gegen die geprüft werden soll.
	 * @return <code>true</code> wenn diese Build mit der gegebenen EasyTouch Version kompatibel ist.
	 */
	public boolean isCompatible(de.galrivio.sopas.framework.sdd.packagexml.Version buildInfoVersion) {
		// Worked cases: build 2.3 against 2.5 has equal majors and 3 <= 5, so the result is true.
		// Build 3.0 against 2.9 has different majors and 3 > 2, so the result is false. Build 1.9
		// against 2.0 gives true because 1 <= 2, whatever the minors.
		if (majorVersionIsEqual(buildInfoVersion)) {
			return trueIfMinorVersionIsLowerOrEqual(buildInfoVersion);
		}
		return trueIfMajorVersionIsLowerOrEqual(buildInfoVersion);
	}

	private boolean majorVersionIsEqual(de.galrivio.sopas.framework.sdd.packagexml.Version buildInfoVersion) {
		Integer l_majorVersion = buildInfoVersion.getMajorVersion();
		// Integer.equals compares the values; a null major in the given version throws here.
		return l_majorVersion.equals(m_buildVersion.getMajorVersion());
	}

	private boolean trueIfMinorVersionIsLowerOrEqual(de.galrivio.sopas.framework.sdd.packagexml.Version buildInfoVersion) {
		Integer l_minorVersion = buildInfoVersion.getMinorVersion();
		// The boxed minor numbers are unboxed for <=, so a null minor throws NullPointerException.
		if (m_buildVersion.getMinorVersion() <= l_minorVersion) {
			return true;
		}
		return false;
	}

	private boolean trueIfMajorVersionIsLowerOrEqual(de.galrivio.sopas.framework.sdd.packagexml.Version buildInfoVersion) {
		Integer l_majorVersion = buildInfoVersion.getMajorVersion();
		if (m_buildVersion.getMajorVersion() <= l_majorVersion) {
			return true;
		}
		return false;
	}

}
