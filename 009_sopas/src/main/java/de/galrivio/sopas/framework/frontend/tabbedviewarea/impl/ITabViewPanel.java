package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.ITabContainerVisitor;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * interface defining methods usable for tab view panels.
 */
public interface ITabViewPanel
{
	/**
	 * currently maximized component (if any).
	 */
	public static final String	MAXIMIZED_TABCONTAINER	= "MaximizedComponent";

	/**
	 * split layout int effect.
	 */
	public static final String	SPLIT_LAYOUT			= "SplitLayout";

	/**
	 * current active tab container.
	 */
	public static final String	CURRENT_TABCONTAINER	= "CurrentComponent";

	/**
	 * current active view.
	 */
	public static final String	CURRENT_VIEW			= "CurrentView";

	/**
	 * @return the panel's underlying container (usable for add views).
	 */
	public Container getContainer();

	/**
	 * @return the view currently having the focus.
	 */
	public Component getCurrentView();

	/**
	 * @return number of tab container present.
	 */
	public int getTabContainerCount();

	/**
	 * sets the current layout identifier.
	 * 
	 * @param layoutID
	 */
	public void setTabLayout(int layoutID);

	/**
	 * @return the layout identifier of the currently used layout.
	 */
	public int getTabLayout();

	/**
	 * @param index
	 *            index of the tab container.
	 * @return the tab container identified by the given index.
	 */
	public TabContainer getTabContainer(int index);

	/**
	 * sets the given tab container to be the current one.
	 * 
	 * @param container
	 */
	public void setCurrentTabContainer(Component container);

	/**
	 * @return the currently active tab container (never null if panel contains a at least one tab container).
	 */
	public TabContainer getCurrentTabContainer();

	/**
	 * sets the current tab container to be the container identified by the given index.
	 * 
	 * @param index
	 */
	public void setCurrentTabContainerIndex(int index);

	/**
	 * @return the index of the currently active tab container.
	 */
	public int getCurrentTabContainerIndex();

	/**
	 * sets the maximized tab container.
	 * 
	 * @param container
	 */
	public void setMaximizedTabContainer(TabContainer container);

	/**
	 * @return the currently maximized tab container (or null if no container is maximized)
	 */
	public TabContainer getMaximizedTabContainer();

	/**
	 * @param container
	 * @return true if the given container is the currently maximized one.
	 */
	public boolean isMaximizedTabContainer(TabContainer container);

	/**
	 * @return current positions of the splitters in the current layout
	 */
	public double[] getSplitterPositions();

	/**
	 * sets the splitter positions (if supported by current layout).
	 * 
	 * @param splitterPositions
	 *            new positions.
	 */
	public void setSplitterPositions(double[] splitterPositions);

	/**
	 * property change delegators.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * MAXIMIZED_TABCONTAINER, SPLIT_LAYOUT and CURRENT_TABCONTAINER are the same strings
	 * SplitLayoutPanel fires, so listeners registered under either set of constants receive the
	 * same events; CURRENT_VIEW has no counterpart there. A listener added without a name receives
	 * every property.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * PropertyChangeSupport keeps named and unnamed registrations apart. A listener must be
	 * removed with the same name it was added with, and removal without a name leaves named
	 * registrations in place.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * visit all tab containers known by this tab panel.
	 * 
	 * @param visitor
	 *            visitor to be used.
	 */
	public void visitTabContainers(ITabContainerVisitor visitor);

	/**
	 * @return the underlying swing component.
	 */
	public JComponent getAWTComponent();
}
