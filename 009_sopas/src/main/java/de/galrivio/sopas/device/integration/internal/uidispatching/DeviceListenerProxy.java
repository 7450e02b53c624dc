/*
 * Wraps a DADeviceListener so that each device callback is queued onto the Swing event thread
 * through Dispatch.toUI. On delivery, the wrapped listener receives the proxy device as the source
 * in place of the original sender. Four callbacks are wrapped: exclusive access, online, synchron
 * and user level. Each one catches any exception from the wrapped listener and logs only its
 * message at INFO level.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;

import java.util.logging.Level;
import java.util.logging.Logger;

final class DeviceListenerProxy extends DADeviceListener
{
	private final static Logger LOG = Logger.getLogger( DeviceListenerProxy.class.getName() );

	/**
	 * The proxy device reported to the wrapped listener in place of the sending device.
	 */
	private final IDADevice m_proxyDevice;
	
	private final DADeviceListener m_delegateListener;
	
	DeviceListenerProxy( IDADevice proxy, DADeviceListener delegate )
	{
		m_proxyDevice = proxy;
		m_delegateListener = delegate;
	}
	
	IDADevice getProxyDevice()
	{
		return m_proxyDevice;
	}
	
	DADeviceListener getDelegateListener()
	{
		return m_delegateListener;
	}

	@Override
	public void exclusiveAccessChanged( final IDADevice source, final boolean hasExclusiveAccess )
	{
		// Returns immediately. invokeLater runs the queued runnables in the order they were
		// posted, so two changes arriving in a row reach the listener in that order.
		Dispatch.toUI( new Runnable()
		{
			public void run()
			{
				try
				{
					// The incoming source is ignored; the listener always sees m_proxyDevice.
					m_delegateListener.exclusiveAccessChanged( m_proxyDevice, hasExclusiveAccess );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder().append( "Exception while delivering exclusive access changed event. " ).append( e.getMessage() ).toString() );
				}
			}
		} );
	}

	@Override
	public void onlineChanged( final IDADevice source, final boolean isOnline )
	{
		Dispatch.toUI( new Runnable()
		{
			public void run()
			{
				try
				{
					// The isOnline value captured at callback time is delivered, even if the
					// device has changed again by the time the runnable runs.
					m_delegateListener.onlineChanged( m_proxyDevice, isOnline );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder().append( "Exception while delivering online changed event. " ).append( e.getMessage() ).toString() );
				}
			}
		} );
	}

	@Override
	public void synchronChanged( final IDADevice source, final boolean isSynchron )
	{
		Dispatch.toUI( new Runnable()
		{
			public void run()
			{
				try
				{
					// A failure here is logged and swallowed, so later queued events are still
					// delivered.
					m_delegateListener.synchronChanged( m_proxyDevice, isSynchron );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder().append( "Exception while delivering synchron changed event. " ).append( e.getMessage() ).toString() );
				}
			}
		} );
	}

	@Override
	public void userLevelChanged( final IDADevice source, final DAUserLevel userLevel )
	{
		// The DAUserLevel reference is captured as is and handed over on the UI thread.
		Dispatch.toUI( new Runnable()
		{
			public void run()
			{
				try
				{
					m_delegateListener.userLevelChanged( m_proxyDevice, userLevel );
				}
				catch ( Exception e )
				{
					LOG.log( Level.INFO, new StringBuilder().append( "Exception while delivering UserLevel changed event. " ).append( e.getMessage() ).toString() );
				}
			}
		} );
	}
}
