/*
 * Holds the result of parsing one task help. It keeps the identifier the manager looked it up by,
 * the header that becomes the help bar title, and the top-level blocks shown as groups.
 */
package de.galrivio.sopas.framework.frontend.taskhelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resultat eines geparsten TaskTips.
 * 
 * 
 */
public class TaskHelpInfo
{

	/**
	 * Id des TaskTips
	 */
	private final String m_identifier;

	/**
	 * Anzeigename.
	 */
	private final String m_header;

	/**
	 * Anzuzeigende Gruppen.
	 */
	private final List<BlockInfo> m_blocks;
	
	
	/**
	 * blocks must not be null, because copying it into an ArrayList throws NullPointerException on
	 * null.
	 */
	public TaskHelpInfo(String identifier, String header, List<BlockInfo> blocks)
	{
		m_identifier = identifier;
		m_header = header;
		
		/*
		 * Private copy of blocks and make an unmodifiable list.
		 */
		List<BlockInfo> l_privateCopy = new ArrayList<BlockInfo>(blocks);
		// Because of the copy, later changes to the caller's list do not show up here, and the
		// wrapper makes getBlocks read-only. The BlockInfo objects and their nested lists are
		// still shared, not copied.
		m_blocks = Collections.unmodifiableList(l_privateCopy);
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	public String getHeader()
	{
		return m_header;
	}

	public List<BlockInfo> getBlocks()
	{
		return m_blocks;
	}
	
	@Override
	public String toString()
	{
		StringBuffer l_str = new StringBuffer();
		l_str.append("[TaskHelpInfo Id=").append(m_identifier);
		l_str.append(", Header=").append(m_header);
		l_str.append(", Blocks=").append(m_blocks);
		l_str.append("]");
		return l_str.toString(); 
	}

}
