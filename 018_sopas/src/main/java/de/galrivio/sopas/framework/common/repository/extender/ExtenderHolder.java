/*
 * Drives the lifecycle of a named group of extenders. initialize calls each one once, in map
 * order, and remembers those that succeeded. afterInitialize and beforeTerminate forward to the
 * remembered ones that implement IInstanceExtender, and terminate shuts down only remembered ones.
 * The flags m_initialized, m_initializing and m_terminating gate getExtender, so during either
 * pass it returns only extenders that are currently live. An exception from one extender is logged
 * and the pass moves on to the next.
 */
package de.galrivio.sopas.framework.common.repository.extender;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtenderHolder implements IInstanceExtender
{
    private static final Logger LOG = Logger.getLogger(ExtenderHolder.class.getName());
    
	private final Map<String, IExtender> m_extenders;
	/**
	 * Extenders whose initialize returned normally and that have not yet been terminated; as a
	 * HashSet it gives afterInitialize and beforeTerminate no fixed visiting order.
	 */
	private final Set<Object> m_initializedExtenders;
	/**
	 * Names of remembered extenders, used only in log messages.
	 */
	private final Map<Object, Object> m_namesByExtender;
	private boolean m_initialized;
	private boolean m_initializing;
	private boolean m_terminating;

	public ExtenderHolder(Map<String, IExtender> extenders)
	{
		m_extenders = extenders;
		m_initializedExtenders = new HashSet<Object>();
		m_namesByExtender = new HashMap<Object, Object>();
		m_initialized = false;
	}

    @Override
	public void initialize(IPackageEntity packageEntity)
	{
		// A second call while already initialized does nothing; terminate clears the flag, so a
		// later call runs the whole pass again.
		if (!m_initialized)
		{
			m_initializing = true;
			//initialize each extender
			Collection<?> l_extenders = m_extenders.entrySet();
			Iterator<?> l_iter = l_extenders.iterator();
			while (l_iter.hasNext())
			{
				Map.Entry<?,?> l_mapEntry = (Map.Entry<?,?>) l_iter.next();
				IExtender l_extender = (IExtender) l_mapEntry.getValue();
				try
				{
					l_extender.initialize(packageEntity);
					//store in list for terminating the extender later
					m_initializedExtenders.add(l_extender);
					m_namesByExtender.put(l_extender, l_mapEntry.getKey());
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "Error initializing extender " + l_mapEntry.getKey(), e);
				}
			}
			m_initialized = true;
			m_initializing = false;
		}
	}

    @Override
	public void afterInitialize()
	{
		//call afterInitialize on each initialized extender
		Iterator<?> i = m_initializedExtenders.iterator();
		while (i.hasNext())
		{
			IExtender l_extender = (IExtender) i.next();
			if (l_extender instanceof IInstanceExtender)
			{
				try
				{
					((IInstanceExtender)l_extender).afterInitialize();
				}
				catch (Exception e)
				{
					String l_name = (String) m_namesByExtender.get(l_extender);
					LOG.log(Level.SEVERE, "Error calling afterInitialize() on extender " + l_name, e);
				}
			}
		}
	}

    @Override
	public void beforeTerminate()
	{
		//call beforeTerminate on each initialized extender
		Iterator<?> i = m_initializedExtenders.iterator();
		while (i.hasNext())
		{
			IExtender l_extender = (IExtender) i.next();
			if (l_extender instanceof IInstanceExtender)
			{
				try
				{
					((IInstanceExtender)l_extender).beforeTerminate();
				}
				catch (Exception e)
				{
					String l_name = (String) m_namesByExtender.get(l_extender);
					LOG.log(Level.SEVERE, "Error calling beforeTerminate() on extender " + l_name, e);
				}
			}
		}
	}

    @Override
	public void terminate()
	{
		if (m_initialized)
		{
			m_terminating = true;
			// The flag is cleared before the loop, so getExtender falls back to the set check, and
			// the set shrinks as each extender is terminated.
			m_initialized = false;
			Collection<?> l_extenders = m_extenders.entrySet();
			Iterator<?> l_iter = l_extenders.iterator();
			while (l_iter.hasNext())
			{
				Map.Entry<?,?> l_mapEntry = (Map.Entry<?,?>) l_iter.next();
				IExtender l_extender = (IExtender) l_mapEntry.getValue();
				try
				{
					// only terminate extenders that were successfully initialized
					if (m_initializedExtenders.remove(l_extender))
					{
						l_extender.terminate();
						m_namesByExtender.remove(l_extender);
					}
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "Error terminating extender " + l_mapEntry.getKey(), e);
				}
			}
			m_terminating = false;
		}
	}

	/**
	 * Example: with extenders a and b, while initialize is still calling b, getExtender("a")
	 * returns a but getExtender("b") returns null. An unknown name, or any call made while
	 * uninitialized and outside a pass, also returns null.
	 */
	public Object getExtender(String name)
	{
		Object l_extender = m_extenders.get(name);
		if (m_initialized)
		{
			return l_extender;
		}
		else if (m_initializing || m_terminating)
		{
			if (m_initializedExtenders.contains(l_extender))
			{
				return l_extender;
			}
		}
		return null;
	}


}
