/*
 * Stands between an IDADevice and UI code. Device listeners are paired with DeviceListenerProxy
 * objects through ListenerProxyManager, so their callbacks run on the Swing thread. Variables,
 * files, events, methods and conditions are wrapped in their own UI proxies on first lookup and
 * cached by name. Because repeated lookups of a name return the same proxy, listeners added
 * through one lookup can be removed through a later one. The remaining calls go straight to the
 * delegate, apart from login and the array helpers, which adjust the result.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;
import de.galrivio.sopas.framework.device.model.ICoreDeviceAware;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A proxy class for an IDADevice. Wraps all incomming events and creates UI dispatched events.
 * On every other method all calls are forwarded to the wrapped device implementation.
 *
 */
public final class DeviceUIProxy extends ListenerProxyManager<DADeviceListener, DeviceListenerProxy> implements IDADevice, IDAArrayHelperProvider,
		ICoreDeviceAware
{
	private final IDADevice m_delegate;
	
	/**
	 * Each name maps to its proxy. A name whose delegate lookup returned null is never cached, so
	 * it is asked for again on every call.
	 */
	private final Map<String, IDAVariable> m_variables = new HashMap<String, IDAVariable>();
	private final Map<String, IDAFile> m_files = new HashMap<String, IDAFile>();
	private final Map<String, IDAEvent> m_events = new HashMap<String, IDAEvent>();
	private final Map<String, IDAMethod> m_methods = new HashMap<String, IDAMethod>();
	private final Map<String, IDACondition> m_conditions = new HashMap<String, IDACondition>();
	/**
	 * This proxy's own helper, independent of any helper the delegate may have.
	 */
	private final IDAArrayHelper m_arrayHelper = new ArrayHelper();
	
	public DeviceUIProxy( IDADevice device )
	{
		if ( device == null )
		{
			throw new NullPointerException( "Delegate must not be null" );
		}
		
		m_delegate = device;
	}
	
	public ICoreDevice getCoreDevice()
	{
		// Assumes the delegate implements ICoreDevice; any other delegate causes a
		// ClassCastException.
		return (ICoreDevice) m_delegate;
	}
	
	public void addDeviceListener( DADeviceListener listener )
	{
		// The delegate receives the returned proxy, never the caller's listener, and only when the
		// manager returns one.
		DADeviceListener l_proxy = addListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.addDeviceListener( l_proxy );
		}
	}
	
	public void removeDeviceListener( DADeviceListener listener )
	{
		DADeviceListener l_proxy = removeListener( listener );
		
		if ( l_proxy != null )
		{
			m_delegate.removeDeviceListener( l_proxy );
		}
	}
	
	@Override
	protected DeviceListenerProxy createProxy( DADeviceListener listener )
	{
		// Passing this makes listeners see this UI proxy as the device.
		return new DeviceListenerProxy( this, listener );
	}
	
	public boolean isOnline( )
	{
		return m_delegate.isOnline();
	}

	public IDAChannelInfo getChannelInfo( )
	{
		return m_delegate.getChannelInfo( );
	}

	/**
	 * For example, the first getVariable("x") asks the delegate, wraps the result in a
	 * VariableUIProxy and caches it. A second call skips the delegate and returns that same proxy.
	 */
	public IDAVariable getVariable( String name )
	{
		if ( !m_variables.containsKey( name ) )
		{
			IDAVariable l_variable = m_delegate.getVariable( name );
			
			if ( l_variable == null )
			{
				// An unknown name returns null and leaves the cache untouched.
				return null;
			}
			
			IDAVariable l_varProxy = new VariableUIProxy( l_variable );
			
			m_variables.put( name, l_varProxy );
		}
		
		return m_variables.get( name );
	}

	public IDAFile getFile( String name )
	{
		if ( !m_files.containsKey( name ) )
		{
			IDAFile l_file = m_delegate.getFile( name );
			
			if ( l_file == null )
			{
				return null;
			}
			
			IDAFile l_fileProxy = new FileUIProxy( l_file );
			
			m_files.put( name, l_fileProxy );
		}
		
		return m_files.get( name );
	}

	/**
	 * Follows the same cache-or-wrap sequence as getVariable, using EventUIProxy.
	 */
	public IDAEvent getEvent( String name )
	{
		if ( !m_events.containsKey( name ) )
		{
			IDAEvent l_event = m_delegate.getEvent( name );
			
			if ( l_event == null )
			{
				return null;
			}
			
			IDAEvent l_eventProxy = new EventUIProxy( l_event );
			
			m_events.put( name, l_eventProxy );
		}
		
		return m_events.get( name );
	}

	public IDAMethod getMethod( String name )
	{
		if ( !m_methods.containsKey( name ) )
		{
			IDAMethod l_method = m_delegate.getMethod( name );
			
			if ( l_method == null )
			{
				return null;
			}
			
			IDAMethod l_methodProxy = new MethodUIProxy( l_method );
			
			m_methods.put( name, l_methodProxy );
		}
		
		return m_methods.get( name );
	}

	/**
	 * Follows the same cache-or-wrap sequence, using ConditionUIProxy.
	 */
	public IDACondition getCondition( String name )
	{
		if ( !m_conditions.containsKey( name ) )
		{
			IDACondition l_condition = m_delegate.getCondition( name );
			
			if ( l_condition == null )
			{
				return null;
			}
			
			IDACondition l_conditionProxy = new ConditionUIProxy( l_condition );
			
			m_conditions.put( name, l_conditionProxy );
		}
		
		return m_conditions.get( name );
	}

	/**
	 * Returned without a UI wrapper, so nothing reached through it is dispatched to the UI thread
	 * by this class.
	 */
	public IDALegacyMethodRegister getMethodRegister( )
	{
		return m_delegate.getMethodRegister();
	}

	public List<DAUserLevel> getUserLevels( )
	{
		return m_delegate.getUserLevels();
	}

	public DAUserLevel getUserLevel( )
	{
		return m_delegate.getUserLevel();
	}

	public boolean login( DAUserLevel userLevel, String password ) throws DAException
	{
		try
		{
			return m_delegate.login( userLevel, password );
		}
		catch (DAAccessException e)
		{
			// An access failure becomes a false result; every other DAException still propagates
			// to the caller.
			return false;
		}
	}

	public void logout( )
	{
		m_delegate.logout();
	}

	public Long getUID( )
	{
		return m_delegate.getUID();
	}

	public InputStream getCID( )
	{
		return m_delegate.getCID();
	}

	public void obtainExclusiveAccess( ) throws DAException
	{
		m_delegate.obtainExclusiveAccess();
	}

	public boolean hasExclusiveAccess( )
	{
		return m_delegate.hasExclusiveAccess();
	}

	public void releaseExclusiveAccess( ) throws DAException
	{
		m_delegate.releaseExclusiveAccess();
	}

	public boolean isSynchron( )
	{
		return m_delegate.isSynchron();
	}
		
	/**
	 * Always the same instance, created when the proxy is built.
	 */
	public IDAArrayHelper getArrayHelper()
	{
		return m_arrayHelper;
	}
	
	public IDAFlexArrayHelper getFlexArrayHelper( IDANode node ) throws DAInvalidTypeException
	{
		// A delegate that supplies flex helpers itself is used first. Otherwise the factory builds
		// one against the delegate, not this proxy, and a DAAccessException is rethrown as a
		// DAInvalidTypeException without its cause.
		if ( m_delegate instanceof IDAArrayHelperProvider )
		{
			return ((IDAArrayHelperProvider) m_delegate).getFlexArrayHelper( node );
		}
		else
		{
			try
			{
				return DAArrayHelperFactory.getInstance().createFlexArrayHelper( m_delegate, node );
			}
			catch ( DAAccessException e )
			{
				throw new DAInvalidTypeException();
			}
		}
	}

	public Collection<? extends IDAJob> executeJobs( Collection<? extends IDAJob> jobs, DAProgressListener progressListener ) throws DAException
	{
		// The progress listener is passed through unwrapped, so its callbacks arrive on whatever
		// thread the delegate uses.
		return m_delegate.executeJobs( jobs, progressListener );
	}

	public void setDeviceMode( DADeviceMode mode ) throws DAException
	{
		m_delegate.setDeviceMode( mode );
	}

	public boolean changePassword( DAUserLevel userLevel, String oldPassword, String newPassword ) throws DAException
	{
		return m_delegate.changePassword( userLevel, oldPassword, newPassword );
	}
}
