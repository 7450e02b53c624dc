package de.galrivio.sopas.framework.frontend.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Scrolls the contents of a {@link JScrollPane} to make a focused component visible.
 * <p>
 * The user of this class only creates a new instance specifying the component to observe first and later uses an initialize method at the right time.
 * Keeping track of focus changes is completely handled by this class.</p>
 */
//
// ATTENTION: May not extend JComponent (or did not use observer pattern for focus listener: Has to have a long 
// lifetime, but should be able to be garbage collected after JComponent is out of use.
// ================================================================================================
public final class ScrollToFocusHandler {
	// ============================================================================================
	
	private static final String FOCUS_OWNER_PROPERTY = "focusOwner";
	
	// ============================================================================================

	// Long lifetime, but should be able to be garbage collected after JComponent is out of use, see prohibition above.
	// So get observed property directly from keyboardFocusManager.
	private final KeyboardFocusManager m_keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	
	// ============================================================================================
	
	private final FocusChangeListener m_focusListener;
	
	// ============================================================================================
	
	/** Observes focus changes and scrolls. */
	private static class FocusChangeListener implements PropertyChangeListener {
	
		// --------------------------------------------------------------------------------------------
		
		private final JComponent m_component;
		
		// --------------------------------------------------------------------------------------------
		
		private final Class<?> m_focusAncestor;
		
		// --------------------------------------------------------------------------------------------
		
		/**
		 * Instantiates a focus change listener.
		 * <p>
		 * If no focus ancestor class is specified the component that got the focus is made visible.
		 * In other case the first ancestor of the passed class is made visible.</p>
		 * <p>
		 * Illustrative Example:<br><br>
		 * 
		 * component --> AnyComponent extends JTabbedPane<br>
		 * focusAncestor --> AnyComponent.class<br>
		 * <br>
		 * If a focus change on a button inside a tabbed pane occurs the tabbed pane is made visible ignoring the specific components
		 * inside the tabbed pane. If focusAncestor is null then the button becomes the shown part of the tabbed pane.</p>
		 * 
		 * @param component    to be observed
		 * @param focusAncestor    specifies for which ancestor class the focus change will be made visible; null if the specific component should be made visible
		 */
		public FocusChangeListener(JComponent component, Class<?> focusAncestor) {
			m_component = component;
			m_focusAncestor = focusAncestor;
		}
		
		// --------------------------------------------------------------------------------------------
 
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
	    	// Take action only when the focus owner property changed.
			if (evt.getPropertyName().equals(FOCUS_OWNER_PROPERTY)) {
		    	// The new value is null when focus leaves the application. isAncestorOf returns
		    	// false for null, so nothing scrolls.
		    	Component l_focusOwner = (Component) evt.getNewValue();		    	
				// Scroll to focus owner only if observed component is an ancestor of the focus owner.
		    	if (m_component.isAncestorOf(l_focusOwner)) {
		    		// isAncestorOf is strict. Focus on m_component itself causes no scrolling.
		    		Component l_componentToBeMadeVisible = l_focusOwner;
		    		
		    		if (m_focusAncestor != null) {
		    			// Get ancestor of the focus owner defined by the parameter from constructor.
		    			Component l_newFocusOwner = SwingUtilities.getAncestorOfClass(m_focusAncestor, l_focusOwner);
		    			// getAncestorOfClass returns null when no ancestor of that class exists.
		    			// The focus owner itself is scrolled to instead.
		    			if (l_newFocusOwner != null) {
		    				l_componentToBeMadeVisible = l_newFocusOwner;
		    			}
		    		}
		    				    			
		    		if (l_componentToBeMadeVisible != null) {
		    			// getBounds is in the parent's coordinates. It is converted into
		    			// m_component's space before scrolling, which then passes up to the
		    			// enclosing viewport.
		    			Rectangle l_bounds = l_componentToBeMadeVisible.getBounds();
		    			Container l_parent = l_componentToBeMadeVisible.getParent();
		    			l_bounds = SwingUtilities.convertRectangle(l_parent, l_bounds, m_component);
		    			m_component.scrollRectToVisible(l_bounds);
		    		}
		    	}
	    	}
		}
	}
	
	// --------------------------------------------------------------------------------------------

	/**
	 * Instantiates a ScrollToFocusHandler.
	 * 
	 * @param component    the component on which focus owners will be made visible; normally the component should have a very long lifetime
	 */
	public ScrollToFocusHandler(JComponent component) {
		// A null ancestor class means the focused component itself is made visible.
		m_focusListener = new FocusChangeListener(component, null);
	}
	
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Instantiates a ScrollToFocusHandler with a special parameter for the focus listener used internally.
	 * 
	 * @param component    the component on which focus owners will be made visible; normally the component should have a very long lifetime
	 * @param focusAncestor    specifies for which ancestor class the focus change will be made visible; null if only the specific observed component should be made visible
	 */
	public ScrollToFocusHandler(JComponent component, Class<?> focusAncestor) {
		m_focusListener = new FocusChangeListener(component, focusAncestor);
	}
	
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Initializes this ScrollToFocusHandler, internally the passed component will listen on focus changes to scroll the focused component visible.
	 */
	public void initialize() {
		// The focus manager holds the listener, and through it the component, until terminate is
		// called. Calling this twice registers the listener twice, and each focus change then
		// scrolls twice.
		m_keyboardFocusManager.addPropertyChangeListener(FOCUS_OWNER_PROPERTY, m_focusListener);
	}
	
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Terminates this ScrollToFocusHandler shutdown of an observed property. The observed component will no longer listen on focus changes.
	 */
	public void terminate() {
		// Removes one registration from the same focus manager captured at construction. It has no
		// effect if initialize was never called.
		m_keyboardFocusManager.removePropertyChangeListener(FOCUS_OWNER_PROPERTY, m_focusListener);
	}
	
	// ============================================================================================
}
