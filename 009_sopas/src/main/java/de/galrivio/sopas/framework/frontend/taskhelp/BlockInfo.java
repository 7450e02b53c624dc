/*
 * Holds one help group: a title, HTML content and an optional list of nested groups. These form a
 * tree that ETTaskHelp renders only two levels deep.
 */
package de.galrivio.sopas.framework.frontend.taskhelp;

import java.util.List;

public class BlockInfo
{

	/**
	 * Title der Gruppe.
	 */
	private final String  m_title;
	
	/**
	 * Inhalt der Gruppe als HTML.
	 */
	private final String  m_content;
	
	/**
	 * Gruppen Objekte.
	 */
	private final List<BlockInfo>  m_blocks;
	
	
	/**
	 * The list is stored as given, not copied. To ETTaskHelp, a null or empty list means the block
	 * has no nested groups.
	 */
	public BlockInfo(String title, String content, List<BlockInfo> blocks)
	{
		m_title = title;
		m_content = content;
		m_blocks = blocks;
	}

	public String getTitle()
	{
		return m_title;
	}

	public String getContent()
	{
		return m_content;
	}
	
	public List<BlockInfo> getBlocks()
	{
		return m_blocks;
	}
	
	@Override
	public String toString()
	{
		StringBuffer l_str = new StringBuffer();
		l_str.append("[BlockInfo Title=").append(m_title);
		l_str.append(", Content=").append(m_content);
		// A null list is appended as "null". Nested blocks are printed through their own toString.
		l_str.append(", Blocks=").append(m_blocks);
		l_str.append("]");
		return l_str.toString(); 
	}
}
