package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.automation;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.utils.ListenerSupport;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * LocationTracker for the (historying) navigation and automation. It observes the layout components of 
 * the {@link ITabViewPanel} of the TabbedViewArea and updates the current tab, current content element
 * and the current control.
 */
public final class LocationTracker {

	/**
	 * Registered on the panel in initialize() under "CurrentView"; property changes are forwarded
	 * to setCurrentView().
	 */
	private final CurrentViewObserver m_currentPageObserver;
	/**
	 * Taken once in the constructor, so add and remove always act on the same manager, even if the
	 * current manager is replaced later.
	 */
	private final KeyboardFocusManager m_keyboardFocusManager;
	private final CurrentControlObserver m_currentControlObserver;
	private final LocationListenerSupport m_listeners;
	
	/**
	 * Null before initialize() and after terminate(); terminate() dereferences it, so it must
	 * follow initialize().
	 */
	private ITabViewPanel m_panel;
	private Component m_currentView;
	/**
	 * The nearest named ancestor of the focus owner inside the current view, or null when focus is
	 * elsewhere.
	 */
	private Component m_currentComponent;

	/**
	 * Constructor.
	 */
	public LocationTracker() {
		m_keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		m_currentPageObserver = new CurrentViewObserver();
		m_currentControlObserver = new CurrentControlObserver();
		m_listeners = new LocationListenerSupport();
	}
	
	/**
	 * Initialize the location tracker with the TabViewPanel that may generate events.
	 * @param panel root panel
	 */
	public void initialize(final ITabViewPanel panel) {
		m_panel = panel;

    	// register property change listener that observes the tabbed pane
		m_panel.addPropertyChangeListener("CurrentView", m_currentPageObserver);
		// register property change listener at the keyboard focus manager to observe the focus owner
		m_keyboardFocusManager.addPropertyChangeListener("focusOwner", m_currentControlObserver);
	}
	
	/**
	 * Terminate the location tracker.
	 */
	public void terminate() {
		// Removes the same listener instances under the same property names used in initialize(),
		// or they would stay registered.
		m_keyboardFocusManager.removePropertyChangeListener("focusOwner", m_currentControlObserver);
		m_panel.removePropertyChangeListener("CurrentView", m_currentPageObserver);
		m_panel = null;
	}
	
	/**
	 * Assign the new tab component (if changed) and fire event...
	 * @param currentView assigned tab component
	 */
	void setCurrentView(final Component currentView) {
		// Compared by identity: a different but equal component still counts as a change. No event
		// fires when the value is unchanged.
		if (m_currentView != currentView) {
			// The old value is kept before the field is overwritten, so listeners receive both the
			// previous and the new view.
			final Component l_oldView = m_currentView;
			m_currentView = currentView;
			m_listeners.fireViewChanged(l_oldView, m_currentView);
		}
	}

	/**
	 * Return current tab component
	 * @return current tab component
	 */
	public Component getCurrentView() { return m_currentView; }

	
	/**
	 * Assign the new component (if changed) and fire event...
	 * @param currentComponent assigned component
	 */
	void setCurrentComponent(final Component currentComponent) {
		// Identity check, as in setCurrentView; a focus move within the same named ancestor fires
		// no event.
		if (m_currentComponent != currentComponent) {
			final Component l_oldComponent = m_currentComponent;
			m_currentComponent = currentComponent;
			m_listeners.fireComponentChanged(l_oldComponent, m_currentComponent);
		}
	}

    /**
     * Return current component.
     * @return current component
     */
	public Component getCurrentComponent() { return m_currentComponent; }
	
	/**
	 * Add a new location listener to listen on events.
	 * @param listener listener
	 */
	public void addLocationListener(final ILocationListener listener) {
		m_listeners.addListener(listener);
	}
	
	/**
	 * Remove a certain location listener.
	 * @param listener listener
	 */
	public void removeLocationListener(final ILocationListener listener) {
		m_listeners.removeListener(listener);
	}

    /**
     * The ILocationListener observer interface.
     */
	public interface ILocationListener {
		public void viewChanged(final Component oldView, final Component view);
		public void componentChanged(final Component oldComponent, final Component component);
	}

	/**
	 * The event support for the ILocationListeners 
	 */
	static class LocationListenerSupport extends ListenerSupport<ILocationListener> {
		void fireViewChanged(final Component oldView, final Component view) {
			final Object[] l_listeners = getListenerArray();
			// Listeners are called in order on the thread that fired the property change. An
			// exception thrown by one listener stops the rest.
			for (int i = 0; i < l_listeners.length; i++) {
				((ILocationListener)l_listeners[i]).viewChanged(oldView, view);
			}
		}
		void fireComponentChanged(final Component oldComponent, final Component component) {
			final Object[] l_listeners = getListenerArray();
			for (int i = 0; i < l_listeners.length; i++) {
				((ILocationListener)l_listeners[i]).componentChanged(oldComponent, component);
			}
		}
	}

	/**
	 * Observer of the current tab component. Forwards tab changes to {@link LocationTracker#setCurrentView}.
	 */
	final class CurrentViewObserver implements PropertyChangeListener {
		public void propertyChange(final PropertyChangeEvent evt) {
			// The new value may be null. A value that is not a Component throws ClassCastException
			// here.
			final Component l_newValue = (Component) evt.getNewValue();
			setCurrentView(l_newValue);
		}
	}

	/**
	 * Observer of the current focused component. Forwards focus changes to {@link LocationTracker#setCurrentComponent}.
	 */
	final class CurrentControlObserver implements PropertyChangeListener {

		public CurrentControlObserver() {
		}

		public void propertyChange(final PropertyChangeEvent evt) {
			// Stays null when there is no current view, when the focus owner is null (focus lost),
			// or when it lies outside the view. All of these clear the current component.
			Component l_currentComponent = null;
			final Component l_currentView = getCurrentView();
			if (l_currentView != null) {
				final Object l_newValue = evt.getNewValue();
				if (l_newValue instanceof Component) {
					l_currentComponent = findNamedParentComponentWithin((Component) l_newValue, l_currentView);
				}
			}
			setCurrentComponent(l_currentComponent);
		}

		/**
		 * Searchs the first valid ancestor of given component within root component by 
		 * evaluating the name of it.
		 * @param component component to search within
		 * @param root find first valid component between <code>component</code>
		 * and this root component
		 * @return component or null, if <code>component</code> is not subcomponent 
		 * of <code>root</code>, otherwise searched ancestor with valid component name
		 */
		private Component findNamedParentComponentWithin(final Component component, final Component root) {
			Component c = component;
			// Also true when component is root itself.
			if (!SwingUtilities.isDescendingFrom(component, root)) {
				return null;
			}

			// Walks upward until a component has a name. The root is returned only if it is named
			// itself; an unnamed root ends the walk with null, so nothing above the view is ever
			// chosen.
			while (c != null && c.getName() == null) {
				if (c == root) {
					c = null;
					break;
				}
				c = c.getParent();
			}
			return c;
		}
	}
}
