package de.galrivio.sopas.device.integration.internal.legacy;

import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Map view of legacy named values. Reads go through {@link INamedValues#getValue(String)}, so they
 * see the parent chain; writes go to the wrapped values. Named values cannot drop a key: remove
 * sets it to null, which they treat as missing, and keys with a null value are not in the view.
 */
public class NamedValuesWrapper extends AbstractMap<String, Object>
{
	private final INamedValues m_values;

	public NamedValuesWrapper(INamedValues values)
	{
		m_values = values;
	}

	@Override
	public Object get(Object key)
	{
		return key instanceof String ? m_values.getValue((String) key) : null;
	}

	@Override
	public boolean containsKey(Object key)
	{
		return get(key) != null;
	}

	@Override
	public Object put(String key, Object value)
	{
		Object l_old = m_values.getValue(key);
		m_values.setValue(key, value);
		return l_old;
	}

	@Override
	public Object remove(Object key)
	{
		return key instanceof String ? put((String) key, null) : null;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet()
	{
		return new AbstractSet<Map.Entry<String, Object>>()
		{
			@Override
			public Iterator<Map.Entry<String, Object>> iterator()
			{
				final Iterator<Object> l_keys = m_values.getKeySet().stream()
						.filter(k -> k instanceof String && m_values.getValue((String) k) != null).iterator();
				return new Iterator<Map.Entry<String, Object>>()
				{
					private String m_last;

					@Override
					public boolean hasNext()
					{
						return l_keys.hasNext();
					}

					@Override
					public Map.Entry<String, Object> next()
					{
						m_last = (String) l_keys.next();
						return new SimpleEntry<String, Object>(m_last, m_values.getValue(m_last))
						{
							private static final long serialVersionUID = 1L;

							@Override
							public Object setValue(Object value)
							{
								super.setValue(value);
								return put(getKey(), value);
							}
						};
					}

					@Override
					public void remove()
					{
						put(m_last, null);
					}
				};
			}

			@Override
			public int size()
			{
				int l_size = 0;
				for (Iterator<?> i = iterator(); i.hasNext(); i.next())
					l_size++;
				return l_size;
			}
		};
	}
}
