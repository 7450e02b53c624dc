package de.galrivio.sopas.utils;

/**
 * Orders versions by a packed number: major * 1,000,000 + minor * 10,000 + update.
 */
public class VersionNumber implements Comparable<VersionNumber> {

	private int m_iMajor;
	private int m_iMinor;
	private int m_iUpdate;

	/**
	 * E.g. 3.5.12 packs to 3,050,012. The maximum 99.99.9999 gives 99,999,999, which fits in an
	 * int, so the subtraction in compareTo cannot overflow.
	 */
	private int getNumber() {
		int l_iNumber = m_iMajor;
		l_iNumber *= 100; // max 99.xx.xxxx -> 'Major'
		l_iNumber += m_iMinor;
		l_iNumber *= 10000; // max xx.99.xxxx -> 'Minor'
		l_iNumber += m_iUpdate;
		return l_iNumber; // max xx.xx.9999 -> 'Update'
	}

	/**
	 *
	 * @param iMajor max value of 99
	 * @param iMinor max value of 99
	 * @param iUpdate max value of 9999
	 */
	public VersionNumber(int iMajor, int iMinor, int iUpdate) {
		m_iMajor = iMajor;
		m_iMinor = iMinor;
		m_iUpdate = iUpdate;
		checkNumbers();
	}

	/**
	 * Load version number from string, format = xx.xx.xxxx
	 * If format is not matching, the version number is invalid!
	 * @param strVersion
	 */
	public VersionNumber(String strVersion) {
		String[] l_parts = strVersion.split("\\.");

		try {
			m_iMajor = l_parts.length >= 1 ? Integer.parseInt(l_parts[0]) : 0;
			m_iMinor = l_parts.length >= 2 ? Integer.parseInt(l_parts[1]) : 0;
			m_iUpdate = l_parts.length >= 3 ? Integer.parseInt(l_parts[2]) : 0;
		} catch (NumberFormatException e){
			m_iUpdate = 0;
			m_iMinor = 0;
			m_iMajor = 0;
		}
		checkNumbers();
	}

	private void checkNumbers() {
		// Any field out of range resets all three fields to 0.0.0; values are not clamped.
		if (m_iMajor > 99 || m_iMinor > 99 || m_iUpdate > 9999
				|| m_iMajor < 0 || m_iMinor < 0 || m_iUpdate < 0) {
			m_iUpdate = 0;
			m_iMinor = 0;
			m_iMajor = 0;
		}
	}

	@Override
	public int compareTo(VersionNumber o) {
		return getNumber() - o.getNumber();
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the packed number, which keeps it consistent with compareTo and hashCode.
		if (o instanceof VersionNumber) {
			if (((VersionNumber) o).getNumber() == getNumber())
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return getNumber();
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d", m_iMajor, m_iMinor, m_iUpdate);
	}

	public boolean isValid(){
		// 0.0.0 marks an invalid version, so a literal "0.0.0" is also reported as invalid.
		if (getNumber() > 0)
			return true;
		else
			return false;
	}
}
