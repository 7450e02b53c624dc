/*
 * Wraps a DAConditionListener so that condition callbacks are queued onto the Swing event thread
 * through Dispatch.toUI instead of running on the caller's thread. On delivery, the wrapped
 * listener receives the proxy condition as the source in place of the original sender. An
 * exception thrown by the wrapped listener is logged at INFO level and goes no further.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDACondition;

import java.util.logging.Level;
import java.util.logging.Logger;

final class ConditionListenerProxy extends DAConditionListener
{
	private final static Logger LOG = Logger.getLogger( ConditionListenerProxy.class.getName() );

	private final IDACondition m_proxyCondition;
	
	private final DAConditionListener m_delegateListener;
	
	ConditionListenerProxy( IDACondition proxy, DAConditionListener listener )
	{
		m_proxyCondition = proxy;
		m_delegateListener = listener;
	}
	
	IDACondition getProxyCondition( )
	{
		return m_proxyCondition;
	}
	
	DAConditionListener getDelegateListener( )
	{
		return m_delegateListener;
	}
	
	@Override
	public void availableChanged( final IDACidItem source, final boolean isAvailable )
	{
		// Returns at once. The parameters are final so the queued runnable can capture them, and
		// they are delivered later in posting order.
		Dispatch.toUI( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The incoming source is replaced by m_proxyCondition, so the listener sees
					// the same object it registered on.
					m_delegateListener.availableChanged( m_proxyCondition, isAvailable );
				}
				catch ( Exception e )
				{
					// Only the exception message is logged, without the stack trace.
					LOG.log( Level.INFO, new StringBuilder( ).append( "Exception while delivering available changed event. " ).append( e.getMessage( ) ).toString( ) );
				}
			}
		} );
	}

	@Override
	public void stateChanged( final IDACondition source, final boolean state )
	{
		Dispatch.toUI( new Runnable( )
		{
			public void run( )
			{
				try
				{
					// The state value is forwarded unchanged; only the source is swapped for the
					// proxy.
					m_delegateListener.stateChanged( m_proxyCondition, state );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder( ).append( "Exception while delivering state changed event. " ).append( e.getMessage( ) ).toString( ) );
				}
			}
		} );
	}
}
