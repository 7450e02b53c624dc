package de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel;

import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.EventListenerList;

/**
 * Keeps an ordered list of components whose size is matched to the current layout's number of
 * views on every layout update. The layout places these components into one Swing container.
 */
public class SplitLayoutPanel
{
	// default-layout (used to fill the panel)
	private static final SplitLayout		DEFAULT_LAYOUT	= SplitLayout.EMPTY;

	/**
	 * names of properties fired.
	 */
	public static final String				MAXIMIZED_COMPONENT		= "MaximizedComponent";
	/**
	 * This name and its neighbours are the same strings as the ITabViewPanel constants of the same
	 * meaning, so listeners registered under either name receive the same events.
	 */
	public static final String				SPLIT_LAYOUT				= "SplitLayout";
	public static final String				CURRENT_COMPONENT			= "CurrentComponent";

	/**
	 * list containing all of the components.
	 */
	private final List<Component>			m_components					= new ArrayList<Component>();

	/**
	 * container this split-layout-panel uses to place the components.
	 */
	private final JComponent				m_container						= new JPanel();

	/**
	 * list of listeners..
	 */
	protected final EventListenerList		m_listeners						= new EventListenerList();

	/**
	 * property change support.
	 */
	protected final PropertyChangeSupport	m_propertyChange				= new PropertyChangeSupport(this);

	/**
	 * current component in case of multiple layouts.
	 */
	private Component						m_currentComponent;

	/**
	 * current layout.
	 */
	private SplitLayout						m_currentLayout;

	/**
	 * maximized component (if there is one)
	 */
	private Component						m_maximizedComponent;

	/**
	 * constructor.
	 */
	public SplitLayoutPanel()
	{
		// a null layout selects the default layout
		setLayout((SplitLayout) null);
	}

	/**
	 * @return the underlying swing component for this pane.
	 */
	public JComponent getAWTComponent()
	{
		return m_container;
	}

	/**
	 * sets the current layout. The current components are reused and its content arranged in the layout.
	 * 
	 * @param newLayout
	 *            new layout to be used.
	 */
	public void setLayout(SplitLayout newLayout)
	{
		// Clearing first goes through the old layout's maximizeView before that layout is
		// replaced. In the constructor the field and the argument are both null, so nothing
		// happens and the not-yet-set layout is never touched.
		setMaximizedComponent(null);
		if (newLayout == null)
		{
			// Recurses with the default layout; the repeated clearing call is then a no-op.
			setLayout(DEFAULT_LAYOUT);
		}
		else if (m_currentLayout != newLayout)
		{
			// Listeners are told before the field changes, so getLayout() still returns the old
			// layout during this callback.
			prepareLayoutChange(getLayout(), newLayout);
			SplitLayout l_oldLayout = m_currentLayout;
			m_currentLayout = newLayout;
			// Adds or removes components until their count matches the new layout. Their add and
			// remove events fire before layoutChanged.
			updateLayout();
			fireLayoutChanged(l_oldLayout, m_currentLayout);

			// the current component may have changed.
			if (getComponentCount() > 0)
			{
				// Component 0 becomes current after every layout change. With no components, the
				// current component is left as it was.
				setCurrentComponentIndex(0);
			}
		}
	}

	/**
	 * internal layout-updater method.
	 */
	private void updateLayout()
	{
		// [1] check if we hve too many components
		// remove them
		while (getComponentCount() > m_currentLayout.getNumberOfViews())
		{
			// Removes from the end so the surviving components keep their indices; going from 4
			// views to 2 keeps components 0 and 1.
			int l_lastComponentIndex = m_components.size() - 1;
			Component l_component = getComponent(l_lastComponentIndex);
			// remove(int) only drops the list entry. It fires no componentRemoved event and starts
			// no nested layout update, because this loop handles both.
			remove(l_lastComponentIndex);
			fireComponentRemoved(l_component);
			// Disposal happens after the component has left the list.
			disposeUnusedComponent(l_component);
		}

		// [2] check if we have not enought components
		while (getComponentCount() < m_currentLayout.getNumberOfViews())
		{
			// add() fires componentAdded and re-enters updateLayout. Missing components are
			// therefore created by nested calls, and each nesting level also runs layout() and
			// harmonize().
			add(createNewComponent());
		}

		// layout() relies on exactly one component per view.
		Assert.evalAssertion(getComponentCount() == m_currentLayout.getNumberOfViews());

		// we are now ready to layout the components in the correct order.
		m_currentLayout.layout(this);

		// [3] proceed the container
		m_container.validate();
		// validate() has already run on the Swing container when harmonize() is called.
		m_currentLayout.harmonize(this);
	}

	/**
	 * creates a new component to be added to the pane.
	 * 
	 * @return
	 */
	protected Component createNewComponent()
	{
		// Called whenever the layout needs more views than there are components; subclasses
		// override it to supply their own type.
		return new JPanel();
	}

	/**
	 * disposes an unused component.
	 */
	protected void disposeUnusedComponent(Component p_component)
	{}

	/**
	 * returns the current layout.
	 * 
	 * @return
	 */
	public SplitLayout getLayout()
	{
		// Never null after construction, because a null layout is replaced by the default.
		return m_currentLayout;
	}

	/**
	 * add a component to the list. The component will be embedded in the container at the position indicated by the
	 * layout.
	 * 
	 * @param p_component
	 */
	void add(Component p_component)
	{
		m_components.add(p_component);

		// notify listeners - position will be arranged by the layout.
		fireComponentAdded(p_component);
		updateLayout();
	}

	/**
	 * remove a component from the pane.
	 * 
	 * @param p_component
	 */
	void remove(Component p_component)
	{
		// If the component is not in the list, nothing is removed but componentRemoved still
		// fires. The following update creates a fresh component whenever the count drops below the
		// layout's view count.
		m_components.remove(p_component);
		fireComponentRemoved(p_component);
		updateLayout();
	}

	/**
	 * removes the indexed component.
	 * 
	 * @param p_componentIndex
	 */
	void remove(int p_componentIndex)
	{
		// Removes by object, which hits the given index as long as the component is not in the
		// list twice.
		m_components.remove(getComponent(p_componentIndex));
	}

	/**
	 * @return number of components in this pane.
	 */
	public int getComponentCount()
	{
		return m_components.size();
	}

	/**
	 * @return array of components in this pane.
	 */
	public Component[] getComponents()
	{
		// The array is a copy, so callers may iterate it while components are added or removed.
		return m_components.toArray(new Component[0]);
	}

	/**
	 * returns the indexed component.
	 * 
	 * @param p_index
	 * @return
	 */
	public Component getComponent(int p_index)
	{
		// Throws IndexOutOfBoundsException outside 0..getComponentCount()-1; every index-based
		// setter here inherits that.
		return m_components.get(p_index);
	}

	/**
	 * sets the given Component as the current component. The given component must be contained in this pane (or be
	 * null).
	 * 
	 * @param p_component
	 * @throws IllegalArgumentException
	 *             if the component is not owned by this pane.
	 */
	public void setCurrentComponent(Component p_component)
	{
		// null passes the check and clears the current component.
		checkOwnedComponent(p_component);

		// Compared by identity; setting the same component again fires nothing.
		if (m_currentComponent != p_component)
		{
			Component l_oldValue = m_currentComponent;
			m_currentComponent = p_component;
			fireCurrentComponentChanged(l_oldValue, m_currentComponent);
		}
	}

	/**
	 * sets the current component by its index. See {@link #setCurrentComponent(Component)} for details.
	 * 
	 * @param p_componentIndex
	 */
	public void setCurrentComponentIndex(int p_componentIndex)
	{
		setCurrentComponent(getComponent(p_componentIndex));
	}

	/**
	 * return the current component. This the component considered to be active and, thus gets all the focus.
	 * 
	 * @return
	 */
	public Component getCurrentComponent()
	{
		return m_currentComponent;
	}

	/**
	 * @return the index of the current component or -1 if there is none.
	 */
	public int getCurrentComponentIndex()
	{
		return getComponentIndex(getCurrentComponent());
	}

	/**
	 * returns the index of the given component.
	 * 
	 * @param p_component
	 *            compoennt whose index is to return.
	 * @return the index of the given component or -1 if not found.
	 */
	public int getComponentIndex(Component p_component)
	{
		return m_components.indexOf(p_component);
	}

	/**
	 * checks if the given component is owned by this pane.
	 * 
	 * @param p_component
	 * @throws IllegalArgumentException
	 *             if the component is not owned.
	 */
	private void checkOwnedComponent(Component p_component)
	{
		if (p_component != null)
		{
			// Ownership means membership in this list, not in the Swing container.
			if (!m_components.contains(p_component))
			{
				throw new IllegalArgumentException("not a child component!");
			}
		}
	}

	/**
	 * sets the maximized component. If only one component must be visible, then this method can be used to
	 * indicate that the other views should not be part of the layout any more.
	 * 
	 * @param p_maximizedComponent
	 *            ; null if no component is to be maximized.
	 */
	public void setMaximizedComponent(Component p_maximizedComponent)
	{
		checkOwnedComponent(p_maximizedComponent);
		if (m_maximizedComponent != p_maximizedComponent)
		{
			Component l_oldMaximizedComponent = m_maximizedComponent;
			m_maximizedComponent = p_maximizedComponent;
			// The layout rearranges before listeners are notified, so they see the new state.
			// Reaching this line needs a current layout.
			m_currentLayout.maximizeView(this, p_maximizedComponent);
			fireMaximizedComponentChanged(l_oldMaximizedComponent, m_maximizedComponent);
		}
	}

	/**
	 * sets the maximized component. See {@link #setMaximizedComponent(Component)} for details.
	 * 
	 * @param p_maximizedComponentIndex
	 *            index of component to set.
	 */
	public void setMaximizedComponent(int p_maximizedComponentIndex)
	{
		setMaximizedComponent(getComponent(p_maximizedComponentIndex));
	}

	/**
	 * @return current maximized component (or null if no component is maximized).
	 */
	public Component getMaximizedComponent()
	{
		return m_maximizedComponent;
	}

	/**
	 * toggles the 'maximized' state of the given component.
	 * 
	 * @param p_component
	 */
	public void toggleMaximized(Component p_component)
	{
		// While any component is maximized, the argument is ignored and maximization is cleared,
		// even if a different component was given.
		if (getMaximizedComponent() != null)
		{
			setMaximizedComponent(null);
		}
		else
		{
			setMaximizedComponent(p_component);
		}
	}

	/**
	 * same as {@link #setMaximizedComponent(int)} but toggles the 'maximized' state.
	 * 
	 * @param p_maximizedComponentIndex
	 */
	public void toggleMaximized(int p_maximizedComponentIndex)
	{
		toggleMaximized(getComponent(p_maximizedComponentIndex));
	}

	/**
	 * the gui-container of this pane.
	 * 
	 * @return the container to which component views have to be added.
	 */
	public Container getContainer()
	{
		// Same object as getAWTComponent().
		return m_container;
	}

	/**
	 * property change delegators.
	 * 
	 * @param p_listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener p_listener)
	{
		m_propertyChange.addPropertyChangeListener(p_listener);
	}

	public void addPropertyChangeListener(String p_propertyName, PropertyChangeListener p_listener)
	{
		m_propertyChange.addPropertyChangeListener(p_propertyName, p_listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener p_listener)
	{
		m_propertyChange.removePropertyChangeListener(p_listener);
	}

	public void removePropertyChangeListener(String p_propertyName, PropertyChangeListener p_listener)
	{
		m_propertyChange.removePropertyChangeListener(p_propertyName, p_listener);
	}

	/**
	 * registers a listener for events on this pane.
	 * 
	 * @param p_listener
	 */
	public void addSplitLayoutPaneListener(ISplitLayoutPaneListener p_listener)
	{
		m_listeners.add(ISplitLayoutPaneListener.class, p_listener);
	}

	/**
	 * removes the given listener from this pane.
	 * 
	 * @param p_listener
	 */
	public void removeSplitLayoutPaneListener(ISplitLayoutPaneListener p_listener)
	{
		m_listeners.remove(ISplitLayoutPaneListener.class, p_listener);
	}

	/**
	 * fires an "prepareLayoutChange" on all listeners.
	 * 
	 * @param p_oldLayout
	 * @param p_newLayout
	 */
	private void prepareLayoutChange(SplitLayout p_oldLayout, SplitLayout p_newLayout)
	{
		// getListeners returns a fresh array, so listeners that register or unregister during a
		// callback do not change this round.
		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.prepareLayoutChange(p_oldLayout, p_newLayout);
		}
	}

	/**
	 * fires a "layoutChanged" on all listeners.
	 * 
	 * @param p_oldLayout
	 * @param p_newLayout
	 */
	private void fireLayoutChanged(SplitLayout p_oldLayout, SplitLayout p_newLayout)
	{
		// PropertyChangeSupport fires nothing when old and new are equal and non-null. Property
		// listeners hear of the change before the ISplitLayoutPaneListener callbacks.
		m_propertyChange.firePropertyChange(SPLIT_LAYOUT, p_oldLayout, p_newLayout);

		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.layoutChanged(p_oldLayout, p_newLayout);
		}
	}

	/**
	 * fires a "componentAdded" on all listeners.
	 * 
	 * @param p_component
	 */
	private void fireComponentAdded(Component p_component)
	{
		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.componentAdded(p_component);
		}
	}

	/**
	 * fires a "componentRemoved" on all listeners.
	 * 
	 * @param p_component
	 */
	private void fireComponentRemoved(Component p_component)
	{
		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.componentRemoved(p_component);
		}
	}

	/**
	 * fires a "maximizedComponentChanged" on all listeners.
	 * 
	 * @param oldComponent
	 * @param newComponent
	 */
	private void fireMaximizedComponentChanged(Component oldComponent, Component newComponent)
	{
		m_propertyChange.firePropertyChange(MAXIMIZED_COMPONENT, oldComponent, newComponent);

		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.maximizedComponentChanged(oldComponent, newComponent);
		}
	}

	/**
	 * fires a current component changed event.
	 * 
	 * @param oldComponent
	 * @param newComponent
	 */
	private void fireCurrentComponentChanged(Component oldComponent, Component newComponent)
	{
		m_propertyChange.firePropertyChange(CURRENT_COMPONENT, oldComponent, newComponent);

		Object[] l_listeners = m_listeners.getListeners(ISplitLayoutPaneListener.class);
		for (int i = 0; i < l_listeners.length; i++)
		{
			ISplitLayoutPaneListener l_listener = (ISplitLayoutPaneListener) l_listeners[i];
			l_listener.currentComponentChanged(oldComponent, newComponent);
		}
	}

	public double[] getSplitterPositions()
	{
		// The meaning and length of the array are defined by the current layout.
		return getLayout().getSplitterPositions(this);
	}

	public void setSplitterPositions(double[] pos)
	{
		getLayout().setSplitterPositions(this, pos);
	}

}// class SplitLayoutPanel
