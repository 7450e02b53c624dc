/*
 * Holds one parsed control group as a read-only value: name, resource-set key, optional icon and
 * layout, compact flag, ordered child elements, and visibility and grid-bag constraints.
 * ControlGroupHandler's parse context builds it when a group finishes. Because it is itself an
 * IControlGroupElement, one group can appear in another group's element list.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ControlGroupInfo implements IControlGroupElement
{
    private final String m_name;
    private final String m_resourceSetKey;
	private final String m_iconRef;
	private final String m_layout;
	private final List<?> m_groupControls;
	private final VisibilityConstraints m_visibilityConstraints;
	private final GroupGridBagConstraints m_gridBagConstraints;
	private final boolean m_compactLayout;
	
	public ControlGroupInfo(String name, 
							String resourceSet, 
							String iconRef, 
							String layout, 
							boolean compactLayout, 
							List<?> groupControls,
							VisibilityConstraints visibilityConstraints, 
							GroupGridBagConstraints gridBagConstraints)
	{
	    m_name = name;
	    m_resourceSetKey = resourceSet;
		m_iconRef = iconRef;
		m_layout = layout;	
		m_compactLayout = compactLayout;
		
		// Copies the caller's list before wrapping it, so the builder can keep adding to its own
		// list without changing this group; a null list throws NullPointerException here.
		ArrayList<?> l_privateCopy = new ArrayList<Object>(groupControls);
		m_groupControls = Collections.unmodifiableList(l_privateCopy);
		
		m_visibilityConstraints = visibilityConstraints;
		m_gridBagConstraints = gridBagConstraints;		
	}	
	
	
	public String getName()
    {
        return m_name;
    }
	
	public String getResourceSetKey()
	{
	    return m_resourceSetKey;
	}
	
	public String getIconRef()
	{
		return m_iconRef;
	}
	
	public String getLayout()
	{
		return m_layout;
	}
	
	public boolean isCompactLayout()
    {
        return m_compactLayout;
    }
	
	/**
	 * Returns the read-only copy in insertion order; add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public List<?> getControlGroupElements()
	{
		return m_groupControls;
	}
	
	public VisibilityConstraints getVisibilityConstraints()
	{
		return m_visibilityConstraints;
	}
	
	public GroupGridBagConstraints getGridBagConstraints()
	{
		return m_gridBagConstraints;
	}

	/**
	 * The compact flag is left out of this text.
	 */
	public String toString()
	{
		StringBuffer l_str = new StringBuffer();
		
		l_str.append("[ControlGroupInfo Name=").append(m_name);
		l_str.append(", Resources=").append(m_resourceSetKey);
		l_str.append(", Icon=").append(m_iconRef);
		l_str.append(", Layout=").append(m_layout);
		l_str.append(", VisibilityConstraints=").append(m_visibilityConstraints);
		l_str.append(", GridBagConstraints=").append(m_gridBagConstraints);
		l_str.append(", GroupControls=").append(m_groupControls);
		l_str.append("]");
		
		return l_str.toString();
	}
}
