/*
 * Keeps one Swing ButtonGroup per group name for the container's children that are both
 * ISopasButton and AbstractButton, so buttons sharing a name select exclusively. initialize
 * attaches a container listener and rebuilds the groups from the children already present. From
 * then on the listener adds each new child to its named group and takes departing children out,
 * dropping a group once it holds no buttons. terminate detaches the listener and empties the
 * name-to-group map, so it must follow an initialize call.
 */
package de.galrivio.sopas.device.integration.internal.menu.automation;

import de.galrivio.sopas.device.integration.internal.menu.ISopasButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Keeps the ButtonGroups of a container in sync with the ISopasButtons being added to and removed from it,
 * grouping the buttons by their group name.
 */
public class SopasButtonGroupUpdater
{
	private class PopupMenuListener implements ContainerListener
	{
		@Override
		public void componentAdded( ContainerEvent e )
		{
			Component l_child = e.getChild();
			
			// Both checks are needed: the group name comes from ISopasButton, while
			// ButtonGroup.add accepts only an AbstractButton. Children with a null group name are
			// never grouped.
			if ( l_child instanceof ISopasButton && l_child instanceof AbstractButton )
			{
				String l_groupName = ((ISopasButton)l_child).getGroup();
				
				if ( l_groupName != null )
				{
					ButtonGroup l_buttonGroup = getButtonGroup( l_groupName );
					
					l_buttonGroup.add( (AbstractButton) l_child );
				}
			}
		}
		
		@Override
		public void componentRemoved( ContainerEvent e )
		{
			Component l_child = e.getChild();
			
			if ( l_child instanceof ISopasButton && l_child instanceof AbstractButton )
			{
				String l_groupName = ((ISopasButton)l_child).getGroup();
				
				if ( l_groupName != null )
				{
					// getButtonGroup creates a group when the name is unknown, for example after
					// clearButtonGroups. The new group is then empty after the remove below and is
					// dropped again at once.
					ButtonGroup l_buttonGroup = getButtonGroup( l_groupName );
					
					l_buttonGroup.remove( (AbstractButton) l_child );
					
					// the group is now empty, remove it
					if ( l_buttonGroup.getButtonCount() == 0 )
					{
						removeButtonGroup( l_groupName );
					}
				}
			}
		}
	}
	
	private final PopupMenuListener m_containerListener = new PopupMenuListener();
	/**
	 * Stays null until the first getButtonGroup call creates it, which is why clearButtonGroups
	 * checks for null.
	 */
	private Map<String, ButtonGroup> m_buttonGroups;
	private Container m_container;
	
	/**
	 * Registering the listener before the refresh means children added afterwards are seen by the
	 * listener. The refresh itself groups the children present at this point.
	 */
	public void initialize( Container container )
	{
		m_container = container;
		m_container.addContainerListener( m_containerListener );
		
		refreshButtonGroups();
	}
	
	public void terminate()
	{
		// Throws NullPointerException if initialize was never called, because m_container is still
		// null.
		m_container.removeContainerListener( m_containerListener );
		clearButtonGroups();
	}
	
	void refreshButtonGroups()
	{
		// Starting from an empty map keeps a second refresh from creating duplicate map entries
		// for the same names.
		clearButtonGroups();
		
		Component[] l_components = m_container.getComponents();
		
		for ( int i = 0; i < l_components.length; i++ )
		{
			Component l_component = l_components[i];
			
			if ( l_component instanceof ISopasButton && l_component instanceof AbstractButton )
			{
				String l_groupName = ((ISopasButton)l_component).getGroup();
				
				if ( l_groupName != null )
				{
					ButtonGroup l_buttonGroup = getButtonGroup( l_groupName );
					
					l_buttonGroup.add( (AbstractButton) l_component );
				}
			}
		}
	}
	
	/**
	 * Never returns null: the first request for a name creates and stores its group, and later
	 * requests for that name return the same instance.
	 */
	ButtonGroup getButtonGroup( String name )
	{
		if ( m_buttonGroups == null )
		{
			m_buttonGroups = new HashMap<>( );
		}
		
		ButtonGroup l_group = m_buttonGroups.get( name );
		if ( l_group == null )
		{
			l_group = new ButtonGroup( );
			m_buttonGroups.put( name, l_group );
		}
		
		return l_group;
	}
	
	void removeButtonGroup( String groupName )
	{
		// The map is known to exist here because the only caller has just obtained a group through
		// getButtonGroup.
		m_buttonGroups.remove( groupName );
	}
	
	void clearButtonGroups()
	{
		if ( m_buttonGroups != null )
		{
			m_buttonGroups.clear();
		}
	}
}
