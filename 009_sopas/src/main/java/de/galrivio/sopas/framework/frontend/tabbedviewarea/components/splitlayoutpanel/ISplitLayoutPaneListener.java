package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel;

import java.awt.Component;
import java.util.EventListener;

/**
 * Interface to listener to status changes of a derivate of
 * the SplitLayout.
 */
public interface ISplitLayoutPaneListener extends EventListener
{
	/**
	 * Notification method called whenever a new component was
	 * added to the SplitLayoutPane.
	 * 
	 * @param   c
	 *          Component added to the SplitLayoutPane.
	 */
	void componentAdded(Component c);
	
	/**
	 * Notification method called whenever a component was
	 * removed from the SplitLayoutPane.
	 * 
	 * @param   c
	 *          Component removed from the SplitLayoutPane.
	 */
	void componentRemoved(Component c);
	
	/**
	 * Notification method called in order to allow listeners to
	 * update their state (position of splitters and maximized
	 * state of components) before the layout of the SplitLayoutPane
	 * is actually changed.<br>
	 * As this method is called before any real state update of the
	 * SplitLayoutPane it is possible to pick up any splitter positions
	 * queried from the SplitLayoutPane.
	 * 
	 * @param   old_layout
	 *          Layout to be changed.
	 * @param   new_layout
	 *          New layout for the SplitLayoutPane. 
	 */
	void prepareLayoutChange(SplitLayout old_layout, SplitLayout new_layout);
	
	/**
	 * Notification method called after the layout of the SplitLayoutPane
	 * was changed.
	 * 
	 * @param   old_layout
	 *          Layout of the SplitLayoutPane changed from.
	 * @param   new_layout
	 *          Layout of the SplitLayoutPane changed to.
	 */
	void layoutChanged(SplitLayout old_layout, SplitLayout new_layout);
	
	/**
	 * Notification method called whenever a component gets maximized within
	 * the SplitLayoutPane.<br>
	 * 
	 * @param   old_component
	 *          Formerly maximized component (NULL if no component was
	 *          maximized before).
	 * @param   new_component
	 *          Currently maximized component (NULL if no component is
	 *          currently maximized).
	 */
	void maximizedComponentChanged(
			Component old_component, Component new_component);
	
	/**
	 * Notification method called whenever the current component of the
	 * SplitLayoutPane changed.
	 * 
	 * @param   old_component
	 *          Formerly active component (NULL if no component was
	 *          active before).
	 * @param   new_component
	 *          Currently active component (NULL if no component is
	 *          currently active).
	 */
	void currentComponentChanged(
			Component old_component, Component new_component);

}
