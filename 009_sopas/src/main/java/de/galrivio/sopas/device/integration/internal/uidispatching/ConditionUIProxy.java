/*
 * Wraps an IDACondition so that its listeners are notified on the UI thread. Adding or removing a
 * listener goes through ListenerProxyManager, which pairs the listener with a
 * ConditionListenerProxy. The delegate is touched only when that manager hands back a proxy. Name,
 * availability and state queries are forwarded directly to the delegate.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;

final class ConditionUIProxy extends ListenerProxyManager<DAConditionListener, ConditionListenerProxy> implements IDACondition
{
	private final IDACondition m_delegate;

	ConditionUIProxy( IDACondition method )
	{
		if ( method == null )
		{
			throw new NullPointerException( "Delegate must not be null" );
		}
		
		m_delegate = method;
	}
	
	IDACondition getDelegate()
	{
		return m_delegate;
	}
	
	public void addConditionListener( DAConditionListener listener )
	{
		// When addListener yields null, nothing is registered on the delegate.
		ConditionListenerProxy l_proxy = addListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.addConditionListener( l_proxy );
		}
	}
	
	public void removeConditionListener( DAConditionListener listener )
	{
		// The delegate is unregistered from the proxy that was paired with this listener, not from
		// the listener itself.
		ConditionListenerProxy l_proxy = removeListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.removeConditionListener( l_proxy );
		}
	}
	
	@Override
	protected ConditionListenerProxy createProxy( DAConditionListener listener )
	{
		// Passing this makes every callback report this UI proxy as its source.
		return new ConditionListenerProxy( this, listener );
	}

	public String getName( )
	{
		return m_delegate.getName( );
	}
	
	public boolean isAvailable( )
	{
		return m_delegate.isAvailable( );
	}

	public boolean getState( )
	{
		return m_delegate.getState( );
	}

}
