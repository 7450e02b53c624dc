package de.galrivio.sopas.et.swinggui.multiview;

import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.frontend.interfaces.ActiveDeviceChangedEvent;
import de.galrivio.sopas.framework.frontend.interfaces.IActiveDeviceListener;

import java.util.Iterator;

/**
 * Helper class for implementing a listener list for active device changed events.
 */
public class ActiveDeviceListenerSupport extends ListenerSupport {

	/**
	 * Fires active device changed event to all registered listeners.
	 * @param event Active device changed event.
	 */
	public void fireActiveDeviceChanged(final ActiveDeviceChangedEvent event) {
		// Each entry is cast to IActiveDeviceListener; any other object in the list throws
		// ClassCastException, and the listeners after it are not notified.
		Iterator l_iterator = getSafeListenerIterator();      	
		while (l_iterator.hasNext()) {
			IActiveDeviceListener l_listener = (IActiveDeviceListener) l_iterator.next();
			l_listener.onActiveDeviceChanged(event);
		}

	}
	
	/**
	   * Adds a specified listener to the listener list.
	   * @param listener active devices listener.
	   */
	  public synchronized void addListener(IActiveDeviceListener listener) {
	      // The typed parameter keeps entries castable when fireActiveDeviceChanged iterates them.
	      super.addListener(listener);
	    }

	  /**
	   * Removes a specified listener from the listener list.
	   * @param listener active devices listener.
	   */
	  public synchronized void removeListener(IActiveDeviceListener listener) {
	      super.removeListener(listener);
	    }
}
