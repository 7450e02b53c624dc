/*
 * Identifies an image to download by its source path; equality, hashing and ordering all use only
 * that path.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

public class ImageFile implements Comparable<ImageFile>{
	
	private static final int EQUAL = 0;
	private static final int GREATER_THAN = 1;
	private static final int LESS_THAN = -1;
	/**
	 * May be null; the methods below handle that case.
	 */
	private final String m_src;
	
	public ImageFile(String src){
		m_src = src;
	}
	
	public String getSrc(){
		return m_src;
	}
	
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + (( m_src == null ) ? 0 : m_src.hashCode());
		return l_result;
	}
	
	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		ImageFile l_other = (ImageFile) obj;
		if ( m_src == null ) {
			if ( l_other.m_src != null )
				return false;
		} else if ( !m_src.equals( l_other.m_src ) )
			return false;
		return true;
	}

	/**
	 * Ordering is case-sensitive on the source; a null argument and a null source both sort after
	 * any non-null source, and two null sources are equal.
	 */
	@Override
	public int compareTo(ImageFile o) {
		if(o == null){
			return LESS_THAN;
		}
		if(this.m_src == null){
			if(o.m_src == null){
				return EQUAL;
			}
			return GREATER_THAN;
		}
		if(o.m_src == null){
			return LESS_THAN;
		}
		return this.m_src.compareTo(o.m_src);
	}

}
