/*
 * Wraps a DAEventListener so that availability, event-received and replay callbacks are queued
 * onto the Swing event thread through Dispatch.toUI. On delivery, the wrapped listener receives
 * the proxy event as the source in place of the original sender. An exception thrown by the
 * wrapped listener is logged at INFO level with its message only, so one failing delivery does not
 * stop later queued callbacks.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDANode;

import java.util.logging.Level;
import java.util.logging.Logger;

final class EventListenerProxy extends DAEventListener
{
	private final static Logger LOG = Logger.getLogger( EventListenerProxy.class.getName() );

	/**
	 * The proxy event reported as the source of every delivered callback.
	 */
	private final IDAEvent m_proxyEvent;
	
	private final DAEventListener m_delegateListener;
	
	EventListenerProxy( IDAEvent proxy, DAEventListener listener )
	{
		m_proxyEvent = proxy;
		m_delegateListener = listener;
	}
	
	IDAEvent getProxyEvent( )
	{
		return m_proxyEvent;
	}
	
	DAEventListener getDelegateListener( )
	{
		return m_delegateListener;
	}
	
	@Override
	public void availableChanged( final IDACidItem source, final boolean isAvailable )
	{
		Dispatch.toUI( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The incoming source is ignored; the listener always sees m_proxyEvent.
					m_delegateListener.availableChanged( m_proxyEvent, isAvailable );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder( ).append( "Exception while delivering available changed event. " ).append( e.getMessage( ) ).toString( ) );
				}
			}
		} );
	}

	@Override
	public void eventReceived( final IDAEvent source, final IDANode value )
	{
		// The IDANode value is captured by reference, so it is the same node object when it
		// reaches the UI thread.
		Dispatch.toUI( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// Only the source changes; the received value is handed over untouched.
					m_delegateListener.eventReceived( m_proxyEvent, value );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder( ).append( "Exception while delivering event. " ).append( e.getMessage( ) ).toString( ) );
				}
			}
		} );
	}

	@Override
	public void replayActiveChanged( final IDAEvent source, final boolean isReplayActive )
	{
		Dispatch.toUI( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The replay flag captured when the callback fired is what the listener
					// receives.
					m_delegateListener.replayActiveChanged( m_proxyEvent, isReplayActive );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder( ).append( "Exception while delivering replay changed event. " ).append( e.getMessage( ) ).toString( ) );
				}
			}
		} );
	}
}
