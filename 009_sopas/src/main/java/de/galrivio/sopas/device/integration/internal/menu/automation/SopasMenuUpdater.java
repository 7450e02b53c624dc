/*
 * Enables a SopasMenu only while at least one of its menu components is visible. One handler
 * listens on the popup menu's container for items being added or removed, and on each item for
 * being shown or hidden. Every one of these events re-runs the visibility scan. As items come and
 * go, the handler attaches itself to new items and detaches from removed ones.
 */
package de.galrivio.sopas.device.integration.internal.menu.automation;

import de.galrivio.sopas.device.integration.internal.menu.SopasMenu;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

public class SopasMenuUpdater
{
	private class MenuChangedHandler implements ContainerListener, ComponentListener
	{
		public void componentRemoved( ContainerEvent e )
		{
			updateMenuState();
			// The state is recomputed first, and then the handler detaches, so a removed item no
			// longer triggers updates.
			e.getChild().removeComponentListener( m_menuChangedHandler );
		}
		
		public void componentAdded( ContainerEvent e )
		{
			updateMenuState();
			e.getChild().addComponentListener( m_menuChangedHandler );
		}
		
		/**
		 * Moves and resizes do not change visibility, so they are ignored.
		 */
		public void componentMoved( ComponentEvent e )
		{
		}
		
		public void componentResized( ComponentEvent e )
		{
		}
		
		public void componentHidden( ComponentEvent e )
		{
			updateMenuState();
		}
		
		public void componentShown( ComponentEvent e )
		{
			updateMenuState();
		}
	}
	
	private final MenuChangedHandler m_menuChangedHandler = new MenuChangedHandler();
	
	private SopasMenu m_menu;
	
	public void initialize( SopasMenu menu )
	{
		m_menu = menu;
		m_menu.getPopupMenu().addContainerListener( m_menuChangedHandler );
		
		// Items that already exist need their own component listener, because componentAdded fires
		// only for later additions.
		Component[] l_menuComponents = m_menu.getMenuComponents();
		for( int i = 0; i < l_menuComponents.length; i++ )
		{
			l_menuComponents[i].addComponentListener( m_menuChangedHandler );
		}
		
		// update initially
		updateMenuState();
	}
	
	public void terminate()
	{
		// Only the popup's container listener is removed here; the component listeners on
		// individual items stay registered.
		m_menu.getPopupMenu().removeContainerListener( m_menuChangedHandler );
	}
	
	/**
	 * Stops at the first visible item. A menu with no items, or with only hidden ones, ends up
	 * disabled.
	 */
	private void updateMenuState()
	{
		boolean l_hasVisibleItems = false;
		
		Component[] l_menuComponents = m_menu.getMenuComponents();
		
		for( int i = 0; i < l_menuComponents.length; i++ )
		{
			if ( l_menuComponents[i].isVisible() )
			{
				l_hasVisibleItems = true;
				break;
			}
		}
		
		m_menu.setEnabled( l_hasVisibleItems );
	}
}
