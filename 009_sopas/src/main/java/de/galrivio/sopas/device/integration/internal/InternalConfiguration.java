/*
 * Works out one context's user-level range and its enabled and visibility conditions from the
 * device and the visibility constraints, and keeps the context's name and arguments. Every value
 * is set once in the constructor and afterwards only read through the getters. The device supplies
 * the default range and turns condition names into conditions; the constraints may override the
 * range and name the conditions.
 */
package de.galrivio.sopas.device.integration.internal;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;

import java.util.List;
import java.util.Map;

public class InternalConfiguration
{
	private final IDADevice					m_device;
	private final IVisibilityConstraints	m_visibilityConstraints;
	private final Map<String, Object>	m_arguments;
	
	private final String					m_name;
	
	private DAUserLevel						m_minUserLevel			= null;
	private DAUserLevel						m_maxUserLevel			= null;
	private IDACondition					m_enabledCondition		= null;
	private IDACondition					m_visibilityCondition	= null;
	

	/**
	 * Reads the device, constraints and arguments back from the context, so the context must have
	 * assigned them first. When built from InternalContext's constructor, the context's
	 * configuration field is not yet assigned, so getConfiguration returns null and the name stays
	 * null.
	 */
	public InternalConfiguration(InternalContext context)
	{
		super();
		m_device = context.getCommonContext().getDevice();
		InternalConfiguration l_configuration = context.getConfiguration();
		if (l_configuration != null)
		{
			m_name = l_configuration.getName();
		}
		else
		{
			m_name = null;
		}
		m_visibilityConstraints = context.getVisibilityConstraints();
		m_arguments = context.getArguments();
		// Without a device, both user levels and both conditions stay null.
		if (m_device != null)
		{
			// The device must report at least one user level or get(0) throws; levels [A, B, C]
			// give the defaults min A and max C.
			List<DAUserLevel> l_choices = m_device.getUserLevels();
			m_minUserLevel = l_choices.get(0);
			m_maxUserLevel = l_choices.get(l_choices.size() - 1);
			m_enabledCondition = null;
			m_visibilityCondition = null;
			if (m_visibilityConstraints != null)
			{
				// Constraint values are cast directly, so a level that is not a UserLevel, or a
				// condition name that is not a String, throws ClassCastException.
				UserLevel l_minUserLevel = (UserLevel) m_visibilityConstraints.getConstraint("minUserLevel");
				if (l_minUserLevel != null)
				{
					m_minUserLevel = DAUserLevel.fromInteger(l_minUserLevel.intValue());
				}
				UserLevel l_maxUserLevel = (UserLevel) m_visibilityConstraints.getConstraint("maxUserLevel");
				if (l_maxUserLevel != null)
				{
					m_maxUserLevel = DAUserLevel.fromInteger(l_maxUserLevel.intValue());
				}
				String l_enabledConditionName = (String) m_visibilityConstraints.getConstraint("Condition");
				if (l_enabledConditionName != null)
				{
					m_enabledCondition = m_device.getCondition(l_enabledConditionName);
				}
				String l_visibilityConditionName = (String) m_visibilityConstraints.getConstraint("VisibilityCondition");
				if (l_visibilityConditionName != null)
				{
					m_visibilityCondition = m_device.getCondition(l_visibilityConditionName);
				}
			}
		}
	}
	

	public String getName()
	{
		return m_name;
	}
	
	public DAUserLevel getMinUserLevel()
	{
		return m_minUserLevel;
	}
	
	public DAUserLevel getMaxUserLevel()
	{
		return m_maxUserLevel;
	}
	
	public IDACondition getEnabledCondition()
	{
		return m_enabledCondition;
	}
	
	public IDACondition getVisibilityCondition()
	{
		return m_visibilityCondition;
	}
	
	public Map<String, Object> getArguments()
	{
		return m_arguments;
	}
}
