/*
 * Mutable holder of one extender's name, type and class name; ExtenderFactory selects by the type,
 * loads the class name and keys the instance by the name.
 */
package de.galrivio.sopas.framework.common.repository.extender;

public class ExtenderConfiguration
{
	private String m_name;
	private String m_className;
	private String m_type;

	public ExtenderConfiguration()
	{
	}

	/**
	 * Arguments come in the order name, type, class name, which differs from the field order.
	 */
	public ExtenderConfiguration(String name, String type, String className)
	{
		m_name = name;
		m_type = type;
		m_className = className;
	}

	public String getName()
	{
		return m_name;
	}
	public void setName(String name)
	{
		m_name = name;
	}
	public String getClassName()
	{
		return m_className;
	}
	public void setClassName(String className)
	{
		m_className = className;
	}
	
	public String getType()
	{
		return m_type;
	}
	
	public void setType(String type)
	{
		m_type = type;
	}
}
