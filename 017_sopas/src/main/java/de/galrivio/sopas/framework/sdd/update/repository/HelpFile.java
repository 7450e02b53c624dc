/*
 * Value object for a help file's source and size; equality and hashing use only the source, so two
 * entries with the same source but different sizes are equal.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

public class HelpFile implements Comparable<HelpFile>{
	
	private static final int EQUAL = 0;
	private static final int HIGHER = 1;
	private static final int LOWER = -1;
	
	private final String m_source;

	private final long m_size;

	public HelpFile(String src, long size) {
		m_source = src;
		m_size = size;
	}

	public String getSource() {
		return m_source;
	}
	
	/**
	 * Boxes the primitive field, so it is never null.
	 */
	public Long getSize() {
		return m_size;
	}
	
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result
				+ ((m_source == null) ? 0 : m_source.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		HelpFile l_other = (HelpFile) obj;
		if (m_source == null) {
			if (l_other.m_source != null)
				return false;
		} else if (!m_source.equals(l_other.m_source))
			return false;
		return true;
	}

	@Override
	public int compareTo(HelpFile path) {
		// A null source sorts first; otherwise sources compare ignoring case, so for example
		// "a.htm" sorts before "B.htm".
		if(equals(path)){
			return EQUAL;
		}
		
		if(m_source == null){
			return LOWER;
		}
		if(path.m_source == null){
			return HIGHER;
		}
		return m_source.compareToIgnoreCase(path.m_source);
	}

}
