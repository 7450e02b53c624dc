/*
 * Holds a parsed static-text element of a control group: an optional name, the required text, and
 * the visibility and grid-bag constraints read from its child tags.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

public class StaticTextInfo implements IControlGroupElement
{
    private final String m_name;
	private final String m_text;
	private final VisibilityConstraints m_visibilityConstraints;
	private final GroupGridBagConstraints m_gridBagConstraints;
	
	/**
	 * Name, visibility and grid-bag constraints may be null when the matching attribute or child
	 * tag was absent; StaticTextHandler passes them through unchanged.
	 */
	public StaticTextInfo(String name, String text, VisibilityConstraints visibilityConstraints, GroupGridBagConstraints gridBagConstraints)
	{
	    m_name = name;
		m_text = text;		
		m_visibilityConstraints = visibilityConstraints;
		m_gridBagConstraints = gridBagConstraints;
	}

    public String getName()
    {
        return m_name;
    }

    public String getText()
    {
        return m_text;
    }

    public GroupGridBagConstraints getGridBagConstraints()
    {
        return m_gridBagConstraints;
    }

    public VisibilityConstraints getVisibilityConstraints()
    {
        return m_visibilityConstraints;
    }
}
