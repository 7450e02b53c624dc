package de.galrivio.sopas.framework.frontend.menu.popup;

import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.menu.ETPopupMenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Context sensitive popup menu implementation.
 * This class can be used for components, which shall show a context sensitive
 * popup menu on mouse pressed event.
 * 
 *
 */
public class PopupAdapter extends MouseAdapter
{
	private final ETPopupMenu m_menu;

	/**
	 * Creates a new PopupAdapter.
	 * 
	 * @param menu
	 *            the menu to be used as popup menu.
	 */
	public PopupAdapter(ETPopupMenu menu)
	{
		m_menu = menu;
	}

	/**
	 * Returns the popup menu reference.
	 * 
	 * @return the popup menu reference
	 */
	public ETPopupMenu getMenu()
	{
		return m_menu;
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 * 
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e)
	{
		// Which event is the popup trigger differs by platform, so both press and release are
		// checked.
		maybeShowPopup(e);
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 * 
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Counterpart of mousePressed for platforms that trigger the popup on release.
		maybeShowPopup(e);
	}

	/**
	 * Returns if the menu has any visible item.
	 * 
	 * @param menu
	 *            the popup menu to test
	 * @return true if the menu has visible items
	 */
	private boolean hasVisibleItems(ETPopupMenu menu)
	{
		Component[] l_components = menu.getComponents();
		for (int i = 0; i < l_components.length; i++)
		{
			if (l_components[i].isVisible())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the popup menu with the mouse event origin as position.
	 * 
	 * @param e
	 *            the mouse event
	 */
	private void maybeShowPopup(MouseEvent e)
	{
		// A menu without any visible item is not shown, so no empty popup appears.
		if ((m_menu != null) && e.isPopupTrigger() && hasVisibleItems(m_menu))
		{
			m_menu.show(getPopupContext(e), e.getComponent(), e.getX(), e.getY());
			// set initial selected menu item
			if (m_menu.getComponentCount() > 0)
			{
				m_menu.setSelected(m_menu.getComponent(0));
			}
		}
	}

	/**
	 * Returns the context to be used by the popup for the given MouseEvent.
	 * 
	 * @param e
	 *            the mouse event triggering the popup
	 * @return the context to be used popup
	 */
	protected IContext getPopupContext(MouseEvent e)
	{
		Component l_component = e.getComponent();
		if (l_component instanceof IContext)
		{
			return ((IContext) l_component);
		}
		// Null when the event source is no IContext; subclasses may supply another context.
		return null;
	}
}
