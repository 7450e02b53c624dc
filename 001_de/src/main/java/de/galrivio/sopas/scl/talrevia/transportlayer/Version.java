/*
 * Holds a three-part version number that cannot change, made through the version factory and
 * compared by value. equals and hashCode both use all three parts, so equal versions hash alike
 * and work as map keys; toString prints, for example, Version=1.2.3.
 */
package de.galrivio.sopas.scl.talrevia.transportlayer;

public final class Version {
	
	// Factory method
	public static Version version (int major, int minor, int subMinor) {
		return new Version (major, minor, subMinor);
	}
	
	private Version (int major, int minor, int subMinor) {
		m_major = major;
		m_minor = minor;
		m_subMinor = subMinor;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = m_major;
		result = prime * result + m_minor;
		result = prime * result + m_subMinor;
		return result;
	}

	@Override
	public boolean equals (Object obj) {
		if (obj == null || getClass() != obj.getClass())
			return false;
		
		Version o = (Version)obj;
		return	m_major == o.m_major &&
				m_minor == o.m_minor &&
				m_subMinor == o.m_subMinor ;
	}
	
	@Override
	public String toString() {
		return "Version=" + m_major + "." + m_minor + "." + m_subMinor;
	}
		
	public final int m_major;
	public final int m_minor;
	public final int m_subMinor;
}
