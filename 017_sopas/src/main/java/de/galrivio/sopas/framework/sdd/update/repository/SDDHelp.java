/*
 * Ordered list of help files for one device, with equality based on the list contents in order.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SDDHelp {
	
	private final List<HelpFile> m_files;

	public SDDHelp	() {
		m_files = new ArrayList<HelpFile>();
	}


	public void add( HelpFile helpFile ) {
		m_files.add(helpFile);
	}

	 @Override
		public int hashCode(){
			// Concatenates each file's hash code as decimal text and hashes the result; a null
			// entry counts as 0, and because HelpFile hashes by source this stays consistent with
			// equals.
			StringBuilder l_hashBuilder = new StringBuilder();
			for(HelpFile l_file : m_files){
				l_hashBuilder.append(Objects.hashCode(l_file));
			}
			return l_hashBuilder.toString().hashCode();
		}
	 
	 @Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		if ( obj == null )
			return false;
		if ( getClass() != obj.getClass() )
			return false;
		SDDHelp l_other = (SDDHelp) obj;
		if ( m_files == null ) {
			if ( l_other.m_files != null )
				return false;
		} else if ( !m_files.equals( l_other.m_files ) )
			return false;
		return true;
	}
	 
	 @Override
	public String toString() {
		return new StringBuilder()
		.append("SDDHelp [")
		.append("m_files=")
		.append(m_files)
		.append("]")
		.toString();
	}

	/**
	 * Returns the internal list itself, so changes made through it change this object.
	 */
	public List<HelpFile> getPaths() {
		return m_files;
	}

}
