package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel;

import java.awt.Component;

/**
 * Empty default implementation of the listeners.
 */
public class SplitLayoutPaneListenerAdapter implements ISplitLayoutPaneListener
{
    /*
     * @see ISplitLayoutPaneListener#componentAdded(Component)
     */
    public void componentAdded(Component c)
    {
        //empty default implementation
    }

    /*
     * @see ISplitLayoutPaneListener#componentRemoved(Component)
     */
    public void componentRemoved(Component c)
    {
        //empty default implementation
    }

    /*
     * @see ISplitLayoutPaneListener#prepareLayoutChange(SplitLayout,SplitLayout)
     */
    public void prepareLayoutChange( SplitLayout old_layout, SplitLayout new_layout)
    {
        //empty default implementation
    }

	/*
	 * @see	ISplitLayoutPaneListener#layoutChanged(SplitLayout,SplitLayout)
	 */
	public void layoutChanged( SplitLayout old_layout, SplitLayout new_layout)
	{
		//empty default implementation.
	}

    /*
     * @see ISplitLayoutPaneListener#maximizedComponentChanged(Component,Component)
     */
    public void maximizedComponentChanged(Component old_component, Component new_component)
    {
        //empty default implementation
    }

    /*
     * @see ISplitLayoutPaneListener#currentComponentChanged(Component,Component)
     */
    public void currentComponentChanged(Component old_component, Component new_component)
    {
        //empty default implementation
    }
}
