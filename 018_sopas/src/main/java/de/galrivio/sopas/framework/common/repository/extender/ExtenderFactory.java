/*
 * Builds extenders from a list of configurations. createExtenders picks the entries whose type
 * matches the requested one and instantiates each named class through the system class loader. It
 * wraps the results, keyed by configuration name, in a new ExtenderHolder. Entries whose class
 * name is empty, or whose class cannot be loaded or instantiated, are logged and left out.
 */
package de.galrivio.sopas.framework.common.repository.extender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtenderFactory implements IExtenderFactory
{
    private static final Logger LOG = Logger.getLogger(ExtenderFactory.class.getName());
    
	private final ArrayList<ExtenderConfiguration> m_configuration;
	
	public ExtenderFactory(ArrayList<ExtenderConfiguration> configurations)
	{
		// The list is kept by reference, not copied, so later changes to it show up in later
		// createExtenders calls.
		m_configuration = configurations;
	}

    @Override
	public ExtenderHolder createExtenders(String type)
	{
		Map<String, IExtender> l_extenders = getExtenders(type);
		return new ExtenderHolder(l_extenders);
	}

	private Map<String, IExtender> getExtenders(String requiredType)
	{
		// LinkedHashMap keeps configuration order; a repeated name replaces the earlier extender
		// but keeps the first one's position.
		Map<String, IExtender> l_extenders = new LinkedHashMap<String, IExtender>();

		// Type matching ignores case, so a request for "instance" also selects configurations
		// typed "Instance".
		for (ExtenderConfiguration l_config : m_configuration)

			if (l_config.getType().equalsIgnoreCase(requiredType))
		{
			String l_name = l_config.getName();
			String l_className = l_config.getClassName();
			
			if (l_className != null && l_className.length() > 0)
			{
				IExtender l_extender = createExtender(l_className);
				if (l_extender != null)
				{
					l_extenders.put(l_name, l_extender);
				}
			}
		}

		return l_extenders;
	}

	private IExtender createExtender(String className)
	{
		IExtender l_extender = null;
		try
		{
			Class<?> l_class = ClassLoader.getSystemClassLoader().loadClass(
					className);
			// newInstance needs an accessible no-argument constructor; any failure caught below
			// leaves the result null, so getExtenders skips the entry.
			l_extender = (IExtender) l_class.newInstance();
		}
		catch (ClassNotFoundException e)
		{
			LOG.log(Level.SEVERE, "The class " + className + " is not defined.", e);
		}
		catch (InstantiationException e)
		{
			LOG.log(Level.SEVERE, className + " can not be instantiated.", e);
		}
		catch (IllegalAccessException e)
		{
			LOG.log(Level.SEVERE, "The class " + className
					+ " or its default constructor is not accessible.", e);
		}

		return l_extender;
	}
}
