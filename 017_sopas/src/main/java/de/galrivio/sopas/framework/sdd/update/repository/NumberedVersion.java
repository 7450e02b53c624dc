/*
 * Version with major, minor, update and build numbers plus a date, compared part by part once the
 * base Version comparison ties.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import java.util.Date;

class NumberedVersion extends Version {

	private static final int BOTH_ARE_EQUAL = 0;
	private static final int OTHER_IS_GREATER = -1;
	private final Integer m_majorVersion;
	private final Integer m_minorVersion;
	private final Integer m_updateVersion;
	private final Integer m_buildVersion;
	private final Date m_date;

	public NumberedVersion(VersionType versionType, Integer majorVersion, Integer minorVersion, Integer updateVersion, Integer buildVersion, Date date) {
		super(versionType);
		m_majorVersion = majorVersion;
		m_minorVersion = minorVersion;
		m_updateVersion = updateVersion;
		m_buildVersion = buildVersion;
		m_date = date;
	}

	@Override
	public int compareTo(Version other) {
		int l_superCompare = super.compareTo(other);
		if(l_superCompare == 0) {
			if(other instanceof NumberedVersion) {
				return compareNumbers((NumberedVersion) other);
			}
			// When the base comparison ties and the other version is not numbered, this one sorts
			// before it.
			return OTHER_IS_GREATER;
		}
		return l_superCompare;
	}

	private int compareNumbers(NumberedVersion other) {
		// Each part compares other against this, so the order is reversed and higher numbers sort
		// first: this 1.2 against other 1.3 gives a positive result, so 1.3 comes first.
		int l_comparedMajorVersion = other.m_majorVersion.compareTo( m_majorVersion );
		int l_comparedMinorVersion = other.m_minorVersion.compareTo( m_minorVersion );
		int l_comparedUpdateVersion = other.m_updateVersion.compareTo( m_updateVersion );
		int l_comparedBuildVersion =  other.m_buildVersion.compareTo( m_buildVersion );
		if ( l_comparedMajorVersion != BOTH_ARE_EQUAL ) {
			return l_comparedMajorVersion;
		}
		if ( l_comparedMinorVersion != BOTH_ARE_EQUAL ) {
			return l_comparedMinorVersion;
		}
		if ( l_comparedUpdateVersion != BOTH_ARE_EQUAL ) {
			return l_comparedUpdateVersion;
		}
		if( l_comparedBuildVersion != BOTH_ARE_EQUAL ) {
			return l_comparedBuildVersion;
		}
		// With all four numbers equal, the later date sorts first, reversed in the same way.
		return other.m_date.compareTo( m_date );
	}
	
}
