/*
 * Wraps any Swing Action as an IInternalAction and adds a local property map behind it. Values are
 * read from the wrapped action first and fall back to the local map. Enabled and visible state
 * come only from the wrapped action and cannot be set here. Property changes of the wrapped action
 * reach this wrapper's listeners through an adapter that initialize registers and terminate
 * removes. Lifecycle, menu context and prepare calls are passed on only when the wrapped action
 * implements the matching interface.
 */
package de.galrivio.sopas.device.integration.internal.action;

import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.device.integration.internal.menu.ISopasMenuContextAware;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.SwingPropertyChangeSupport;

public class InternalActionWrapper implements IInternalAction, ISopasMenuContextAware, IPreparable
{
	private final Action	  m_action;
    /**
     * Local fallback values, consulted only for keys the wrapped action reports as null.
     */
    private final Map<String, Object> m_properties;
    /**
     * Holds the wrapper's own listeners, kept apart from those registered on the wrapped action.
     */
    private final SwingPropertyChangeSupport m_changeSupport;
	private final PropertyChangeAdapter m_propertyChangeAdapter;
	private Object m_menuContext;

	/**
	 * Forwards a wrapped action's change, replacing a null side with the local fallback value so
	 * listeners see what getValue returns. For example, with a local NAME "Open", a wrapped NAME
	 * going from null to "Save" is fired as "Open" to "Save".
	 */
	class PropertyChangeAdapter implements PropertyChangeListener
	{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if(evt.getOldValue() == null)
			{
				Object l_oldDefaultValue = m_properties.get(evt.getPropertyName());
				firePropertyChange(evt.getPropertyName(), l_oldDefaultValue, evt.getNewValue());
			}
			else if(evt.getNewValue() == null)
			{
				Object l_newDefaultValue = m_properties.get(evt.getPropertyName());
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), l_newDefaultValue);
			}
			else
			{
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		}
	}

	public InternalActionWrapper(Action action)
	{
		super();
		m_action = action;
		m_properties = new HashMap<String, Object>();
		m_propertyChangeAdapter = new PropertyChangeAdapter();
		m_changeSupport = new SwingPropertyChangeSupport(this);
	}
	

	public Action getAction()
	{
		return m_action;
	}
	

	
	/**
	 * The menu context is passed on before the wrapped action's initialize so it is available
	 * there; setMenuContext must therefore be called before this.
	 */
	public void initialize(InternalContext context)
	{
		m_action.addPropertyChangeListener(m_propertyChangeAdapter);
		if (m_action instanceof ISopasMenuContextAware)
		{
			((ISopasMenuContextAware) m_action).setMenuContext(
				m_menuContext);
		}
		if(m_action instanceof IInternalAction)
		{
			((IInternalAction) m_action).initialize(context);
		}
	}
	
	/**
	 * Undoes initialize in reverse order; afterwards wrapped changes no longer reach this
	 * wrapper's listeners.
	 */
	public void terminate()
	{
		if(m_action instanceof IInternalAction)
		{
			((IInternalAction) m_action).terminate();
		}
		if (m_action instanceof ISopasMenuContextAware)
		{
			((ISopasMenuContextAware) m_action).setMenuContext(null);
		}
		m_action.removePropertyChangeListener(m_propertyChangeAdapter);
	}
	
	/**
	 * Passes the event on only if the wrapped action is enabled and, when it is an
	 * IInternalAction, visible; any other action counts as visible.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		boolean l_visible = true;
		if(m_action instanceof IInternalAction)
		{
			l_visible = ((IInternalAction) m_action).isVisible();
		}
		if(m_action.isEnabled() && l_visible)
		{
			m_action.actionPerformed(e);
		}
	}

	@Override
	public Object getValue(String key)
	{
		Object l_result = m_action.getValue(key);
		if(l_result == null)
		{
			l_result = m_properties.get(key);
		}
		return l_result;
	}

	/**
	 * The local value is always stored, but a change fires only when the wrapped action has no
	 * value for the key, because otherwise getValue still returns the wrapped value. The old value
	 * is whatever getValue reported before.
	 */
	@Override
	public void putValue(String key, Object newValue)
	{
		if(ENABLED.equals(key) || VISIBLE.equals(key))
		{
			throw new UnsupportedOperationException();
		}
		Object l_oldValue = getValue(key);
		m_properties.put(key, newValue);
		if(m_action.getValue(key) == null)
		{
			firePropertyChange(key, l_oldValue, newValue);
		}
	}

    /**
     * Skips the event when both values are non-null and equal; a change to or from null always
     * fires.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		if (m_changeSupport == null || (oldValue != null && newValue != null && oldValue.equals(newValue)))
		{
			return;
		}
		m_changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public boolean isEnabled()
	{
		return m_action.isEnabled();
	}

	@Override
	public void setEnabled(boolean b)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isVisible()
	{
		// Only an explicit Boolean.FALSE hides; a missing or non-Boolean VISIBLE value counts as
		// visible.
		return !(Boolean.FALSE.equals(m_action.getValue(VISIBLE)));
	}

	@Override
	public void setVisible(boolean visible)
	{
		throw new UnsupportedOperationException();
	}

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_changeSupport.removePropertyChangeListener(listener);
    }

	@Override
	public void prepare()
	{
		if(m_action instanceof IPreparable)
		{
			((IPreparable) m_action).prepare();
		}
	}

	/**
	 * Only stores the context; the wrapped action receives it on the next initialize.
	 */
	@Override
	public void setMenuContext(Object popupContext)
	{
		m_menuContext = popupContext;
	}
	
	public Object getMenuContext()
	{
		return m_menuContext;
	}
}
