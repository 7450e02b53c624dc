package de.galrivio.sopas.control.apiimpl;

import de.galrivio.sopas.control.api.DAControlStateListener;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides support facilities for listening to state changes of
 * a control.
 */
public class ControlStateListenerSupport
	extends ListenerSupport<DAControlStateListener>
{

	private static final Logger LOG = Logger.getLogger(
		ControlStateListenerSupport.class.getName() );

	/**
	 * Fires a "control has been shown"-event to registered listeners.
	 */
	void controlShown()
	{
		Object[] l_listenerArray;
		// The lock is held only while the listener array is fetched. The listeners are then called
		// outside it, so a slow listener does not block adding or removing listeners.
		synchronized( this )
		{
			l_listenerArray = getListenerArray();
		}
		switch( l_listenerArray.length )
		{
			case 0:
			{
				break; // no listener installed
			}
			// With one listener there is nothing to order, so it is called directly. The result is
			// the same as the default branch.
			case 1:
			{
				controlShown0( (DAControlStateListener) l_listenerArray[0] );
				break;
			}
			default:
			{
				// later added => first inform
				for( int i = l_listenerArray.length-1; i >= 0; --i )
				{
					controlShown0( (DAControlStateListener) l_listenerArray[i] );
				}
			}
		}
	}
	/**
	 * Informs the given listener that a control has been shown.
	 * @param listener A control listener to whom the state should be
	 * signaled.
	 */
	private void controlShown0( final DAControlStateListener listener )
	{
		// Catching Exception means a failing listener is logged and the remaining listeners in the
		// loop are still informed. Errors are not caught.
		try
		{
			listener.controlShown();
		}
		catch( Exception e )
		{
			LOG.log( Level.SEVERE,
				"Error in listener: " + listener, e );
		}
	}
	
	/**
	 * Fires a "control has been hidden"-event to registered listeners.
	 */
	void controlHidden()
	{
		Object[] l_listenerArray;
		synchronized( this )
		{
			l_listenerArray = getListenerArray();
		}
		switch( l_listenerArray.length )
		{
			case 0:
			{
				break; // no listener installed
			}
			case 1:
			{
				controlHidden0( (DAControlStateListener) l_listenerArray[0] );
				break;
			}
			default:
			{
				// later added => first inform
				for( int i = l_listenerArray.length-1; i >= 0; --i )
				{
					controlHidden0( (DAControlStateListener) l_listenerArray[i] );
				}
			}
		}
	}
	/**
	 * Informs the given listener that a control has been hidden.
	 * @param listener A control listener to whom the state should be
	 * signaled.
	 */
	private void controlHidden0( final DAControlStateListener listener )
	{
		// As in controlShown0, a failing listener does not stop the rest from being informed.
		try
		{
			listener.controlHidden();
		}
		catch( Exception e )
		{
			LOG.log( Level.SEVERE,
				"Error in listener: " + listener, e );
		}
	}
	
}
