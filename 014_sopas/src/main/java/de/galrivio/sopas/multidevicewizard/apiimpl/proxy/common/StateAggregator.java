/*
 * Keeps one aggregate state derived from a collection of items. The constructor and
 * itemStateChanged both compute the state through recalculateState and pass it to setState.
 * setState stores the state and calls stateChanged only when mustUpdateState reports a difference.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

import java.util.Collection;

public abstract class StateAggregator<T, K>
{
	private final Collection<T> m_items;
	/**
	 * Starts as null, so if the first computed state is null, no stateChanged call is made.
	 */
	private K m_state;

	/**
	 * recalculateState runs here, before any subclass constructor body, so overrides must not
	 * depend on subclass fields.
	 */
	public StateAggregator(final Collection<T> items)
	{
		m_items = items;
		setState(recalculateState());
	}

	protected final Collection<T> getItems()
	{
		return m_items;
	}

	public final K getState()
	{
		return m_state;
	}

	protected final void setState(K newState)
	{
		if (mustUpdateState(m_state, newState))
		{
			m_state = newState;
			stateChanged(m_state);
		}
	}

	protected boolean mustUpdateState(K oldState, K newState)
	{
		return !EqualsUtil.isEqual(oldState, newState);
	}

	public final void itemStateChanged(T item, K itemState)
	{
		if (needsRecalulation(item, itemState))
		{
			setState(recalculateState());
		}
	}

	protected boolean needsRecalulation(T item, K itemState)
	{
		return true;
	}

	protected abstract K recalculateState();

	protected abstract void stateChanged(K state);
}
