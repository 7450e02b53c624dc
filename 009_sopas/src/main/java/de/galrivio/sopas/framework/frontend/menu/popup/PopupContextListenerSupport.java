package de.galrivio.sopas.framework.frontend.menu.popup;

import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;

import java.util.Iterator;

/**
 * Support for popup context listeners.
 * 
 * 
 */
public class PopupContextListenerSupport extends ListenerSupport
{
    /**
     * Only IMutableContextListener instances go in here, which keeps the cast in
     * firePopupContextChanged valid.
     */
    public void addPopupContextListener(IMutableContextListener listener)
    {
	addListener(listener);
    }

    public void removePopupContextListener(IMutableContextListener listener)
    {
	removeListener(listener);
    }

    /**
     * Fires a popup context changed event for the given popup context.
     * @param popupContext the popup context
     */
    public void firePopupContextChanged(IContext popupContext)
    {
	// inform listeners
	Iterator l_iterator = getSafeListenerIterator();
	while ( l_iterator.hasNext() )
	{
	    IMutableContextListener l_listener = (IMutableContextListener) l_iterator.next();
	    // Listeners are called one by one in iterator order with the same context, which may be
	    // null.
	    l_listener.contextChanged(popupContext);
	}
    }
}
