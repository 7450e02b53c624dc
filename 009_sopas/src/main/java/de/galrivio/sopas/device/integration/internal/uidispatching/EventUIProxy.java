/*
 * Wraps an IDAEvent so that its listeners are notified on the UI thread. Adding or removing a
 * listener goes through ListenerProxyManager, which pairs the listener with an EventListenerProxy.
 * That proxy is the object registered on the delegate. Name, availability and createValue are
 * forwarded to the delegate.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

final class EventUIProxy extends ListenerProxyManager<DAEventListener, EventListenerProxy> implements IDAEvent
{
	private final IDAEvent m_delegate;

	EventUIProxy( IDAEvent method )
	{
		if ( method == null )
		{
			throw new NullPointerException( "Delegate must not be null" );
		}
		
		m_delegate = method;
	}
	
	IDAEvent getDelegate()
	{
		return m_delegate;
	}
	
	public void addEventListener( DAEventListener listener )
	{
		// When addListener yields null, nothing is registered on the delegate.
		EventListenerProxy l_proxy = addListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.addEventListener( l_proxy );
		}
	}
	
	public void removeEventListener( DAEventListener listener )
	{
		// The proxy that was paired at registration is what gets removed from the delegate.
		EventListenerProxy l_proxy = removeListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.removeEventListener( l_proxy );
		}
	}
	
	@Override
	protected EventListenerProxy createProxy( DAEventListener listener )
	{
		// Passing this makes every callback report this UI proxy as the event source.
		return new EventListenerProxy( this, listener );
	}

	public String getName( )
	{
		return m_delegate.getName( );
	}
	
	public boolean isAvailable( )
	{
		return m_delegate.isAvailable( );
	}

	public IDANode createValue( )
	{
		// The created node comes straight from the delegate without a UI wrapper.
		return m_delegate.createValue( );
	}

}
