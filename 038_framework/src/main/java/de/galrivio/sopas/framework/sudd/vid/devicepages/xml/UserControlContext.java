/*
 * Collects the data of one UserControl element while it is parsed. Name, class name and compact
 * flag are fixed at construction. Properties, visibility and grid-bag constraints are filled in
 * afterwards by nested handlers. getUserControlInfo fills in defaults and turns the collected
 * state into a ControlInfo.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.util.HashMap;
import java.util.Map;

public class UserControlContext implements IConditionsContext,
												IGridBagConstraintsContext
{
	// context
	
	private final String m_name;
	private final String m_className;
	private final boolean m_compactLayout;
	private final Map<String, String> m_properties;
	
	/**
	 * Stays null until setVisibilityConstraints is called; getUserControlInfo then replaces null
	 * with a default VisibilityConstraints.
	 */
	private VisibilityConstraints m_visibilityConstraints = null;
	/**
	 * Starts at the defaults, so a control without a grid-bag child still gets constraints.
	 */
	private GroupGridBagConstraints m_gridBagConstraints = GroupGridBagConstraints.DEFAULT_CONSTRAINTS;
	
	public UserControlContext(String name, String className, boolean compactLayout)
	{
		super();
		m_name = name;
		m_className = className;
		m_compactLayout = compactLayout;
		m_properties = new HashMap<String, String>();
	}

	public void addProperty(String key, String value)
	{
		// A duplicate key replaces the earlier value, so the last one parsed wins.
		m_properties.put(key, value);
	}

	@Override
	public void setGridbagConstraints(GroupGridBagConstraints gridBagConstraints)
	{
		m_gridBagConstraints = gridBagConstraints;
	}

	@Override
	public void setVisibilityConstraints(VisibilityConstraints visibilityConstraints)
	{
		m_visibilityConstraints = visibilityConstraints;
	}

	public ControlInfo getUserControlInfo()
	{
		if (m_visibilityConstraints == null)
		{
			m_visibilityConstraints = new VisibilityConstraints();
		}
		// An explicit ResourceKey entry is kept. Otherwise one is derived: Name "Speed" gives
		// "RK_Speed", and a missing name gives an empty string. The method writes into this
		// object's state, so later calls reuse the values filled in by the first call.
		if (!m_properties.containsKey(VID.ATTR_RESOURCEKEY))
		{
			String l_value = "";
			if (m_name != null)
			{
				l_value = "RK_" + m_name;
			}
			m_properties.put(VID.ATTR_RESOURCEKEY, l_value);
		}
		return new ControlInfo(m_name,
							   m_className,
							   m_visibilityConstraints,
							   m_gridBagConstraints,
							   m_properties,
							   m_compactLayout);
	}


}
