/*
 * Orders versions by the base Version comparison and, only on a tie with another VisicVersion, by
 * date reversed, so the later date sorts first.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import java.util.Date;

class VisicVersion extends Version {

    private final Date m_date;
    private static final int OTHER_IS_LESS = -1;
    private static final int BOTH_ARE_EQUAL = 0;

    public VisicVersion(VersionType versionType, Date date) {
	super(versionType);
	m_date = date;
    }

    @Override
    public int compareTo(Version other) {
	int l_superCompare = super.compareTo(other);
	if (l_superCompare == BOTH_ARE_EQUAL) {
	    if (other instanceof VisicVersion) {
		return compare((VisicVersion) other);
	    } else {
		// Returning -1 places this instance before a tied version of a different type.
		return OTHER_IS_LESS;
	    }
	}
	return l_superCompare;
    }

    private int compare(VisicVersion other) {
	return other.m_date.compareTo(m_date); // we need newer to be less
    }
}
