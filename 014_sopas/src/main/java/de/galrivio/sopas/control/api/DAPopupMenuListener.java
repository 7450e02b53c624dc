package de.galrivio.sopas.control.api;

/**
 * A simple listener interface to register for popup menu events.
 * (currently only popup menu activation/deactivation is supported)
 * 
 * To activate this listener, add it to the context popup menu
 * (IDAPopupMenu).
 */
public class DAPopupMenuListener {

	/**
	 * Is called from context menu to fire notification events.
	 * 
	 * @param active
	 *          if true, the context menu is about to be displayed, otherwise
	 *          it is about to be hidden
	 */
	public void popupMenuActive(boolean active) {
		/* no implementation for above parameters is required */
	}
}
