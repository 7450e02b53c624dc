/*
 * Base Swing action that holds the InternalContext from initialize to terminate and keeps its own
 * visible flag. The flag can be reached both through isVisible and setVisible and through getValue
 * and putValue with the VISIBLE key, and each change fires a property change so listeners see it
 * either way. Subclasses read the context via getContext, which returns null before initialize and
 * after terminate.
 */
package de.galrivio.sopas.device.integration.internal.action;

import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.utils.Assert;

import javax.swing.AbstractAction;

public abstract class InternalAction extends AbstractAction
	implements IInternalAction
{
	private static final long	serialVersionUID	= -573704631497477446L;
	
	private InternalContext		m_context;
	private boolean				m_visible			= true;
	private boolean				m_initialized		= false;
	

	/**
	 * Asserts single initialization; terminate must run before the action can be initialized
	 * again.
	 */
	public void initialize(InternalContext context)
	{
		Assert.evalAssertion(!m_initialized, "cannot initialize more than once");
		m_context = context;
		m_initialized = true;
	}
	

	public void terminate()
	{
		if (m_initialized)
		{
			m_context = null;
			m_initialized = false;
		}
	}
	

	protected final InternalContext getContext()
	{
		return m_context;
	}
	

	public boolean isVisible()
	{
		return m_visible;
	}
	

	public void setVisible(boolean visible)
	{
		boolean l_oldValue = m_visible;
		if (l_oldValue != visible)
		{
			m_visible = visible;
			firePropertyChange(VISIBLE, l_oldValue, visible);
		}
	}
	

	@Override
	public void putValue(String key, Object newValue)
	{
		if (VISIBLE.equals(key))
		{
			// Any non-Boolean value, null included, is stored as false, which hides the action.
			if (newValue == null || !(newValue instanceof Boolean))
			{
				newValue = Boolean.FALSE;
			}
			Boolean l_oldValue = m_visible;
			m_visible = (Boolean) newValue;
			firePropertyChange(key, l_oldValue, newValue);
		}
		else
		{
			super.putValue(key, newValue);
		}
	}
	

	@Override
	public Object getValue(String key)
	{
		if (VISIBLE.equals(key))
		{
			// Answers from the flag so both access paths report the same visibility.
			return Boolean.valueOf(m_visible);
		}
		return super.getValue(key);
	}
}
