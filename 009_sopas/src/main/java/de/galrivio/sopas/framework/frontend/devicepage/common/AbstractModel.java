/*
 * Keeps a list of IDataChangedListener objects that callers add and remove. The class itself never
 * calls them; subclasses reach the protected list to notify them.
 */
package de.galrivio.sopas.framework.frontend.devicepage.common;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("nls")
public abstract class AbstractModel
{
	protected final List<IDataChangedListener> listeners = new LinkedList<IDataChangedListener>();
	
	public boolean addDataListener(IDataChangedListener l)
	{
		return this.listeners.add(l);
	}
	
	public boolean removeDataListener(IDataChangedListener l)
	{
		return this.listeners.remove(l);
	}

}
