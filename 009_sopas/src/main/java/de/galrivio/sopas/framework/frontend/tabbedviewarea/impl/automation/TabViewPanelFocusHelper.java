package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.automation;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPaneListenerAdapter;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.components.splitlayoutpanel.SplitLayoutPanel;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Ensures management of focus and current component on tabview
 */
public class TabViewPanelFocusHelper{

    // This AWTEventListener listens on all mouse events
    // and changes the current component according to the
    // location of the mouse event
    private class AWTMouseListenerAdapter implements AWTEventListener {

        /**
         * Equals BUTTON1_DOWN_MASK | BUTTON2_DOWN_MASK | BUTTON3_DOWN_MASK (1024 + 2048 + 4096),
         * so any of the first three buttons counts.
         */
        private static final int ANY_BUTTON_DOWN_MASK = 7168;

        /**
         * This listener receives mouse events from the whole application, so foreign events must
         * be dropped early.
         */
        public void eventDispatched(AWTEvent event) {
            if (event instanceof MouseEvent) {
                MouseEvent l_mouseEvent = (MouseEvent) event;

                // Check if the mouse event occurred in our splitlayout panel?
                Object l_source = event.getSource();
                if (l_source instanceof Component) {
                    Component l_sourceComponent = (Component)l_source;
                    // Events whose source is not a Component skip this check and rely on the
                    // bounds test below.
                    if (!m_splitLayoutPanel.getContainer().isAncestorOf(l_sourceComponent)) {
                        return;
                    }
                }


                // Allow this only if the focus owner is in the current window
                boolean l_currentWidowHasFocus = SwingUtil.isInFocusedWindow(m_splitLayoutPanel.getAWTComponent());
                // Entered and exited events carry a click count of 0 and stop here.
                if (!l_currentWidowHasFocus || !isAnyMouseButtonClick(l_mouseEvent)) {
                    return;
                }

                // Is the mouse press inside the splitlayoutpanel at all?
                if (!isClickOnComponent(l_mouseEvent, m_splitLayoutPanel.getAWTComponent())) {
                    return;
                }

                // Check if the mouseClick was the sub-component and promote it to the current one
                Component[] l_components = m_splitLayoutPanel.getComponents();
                // The first child whose bounds contain the point becomes current, so overlapping
                // children resolve in array order.
                for (int i = 0; i < l_components.length; i++) {
                    if (isClickOnComponent(l_mouseEvent, l_components[i])) {
                        m_splitLayoutPanel.setCurrentComponent(l_components[i]);
                        return;
                    }
                }
            }
        }


        private boolean isAnyMouseButtonClick(MouseEvent mouseEvent) {
            if (mouseEvent.getClickCount() > 0) {
                // Catch all mouseButton clicks (No, not only mouse button 1).
                if ((mouseEvent.getModifiersEx() & ANY_BUTTON_DOWN_MASK) != 0) {
                    return true;
                }
            }
            return false;
        }

        private boolean isClickOnComponent(MouseEvent mouseEvent, Component component) {

            Point l_point = mouseEvent.getPoint();
            Point l_convertedPoint;

            Object l_source = mouseEvent.getSource();
            if (l_source instanceof Component) {
                // Maps the point from the source's coordinate space into the component's space
                // before the contains test.
                l_convertedPoint = SwingUtilities.convertPoint((Component)l_source, l_point, component);
            } else {
                l_convertedPoint = SwingUtilities.convertPoint(null, l_point, component);
            }

            return component.contains(l_convertedPoint);
        }

    }

    // This SplitLayoutPanel's listener repaints the split layout panel
    // when its current component changes.
    private class LayoutPaneListenerAdapter extends SplitLayoutPaneListenerAdapter {

    	public void componentAdded(Component component) {
    	}

    	public void componentRemoved(Component component) {
    	}

        /**
         * Repainting the container rather than the two changed children lets every child redraw
         * its current or non-current look.
         */
        public void currentComponentChanged(Component oldComponent, Component newComponent) {
            // Repaint the whole container so the children are repainted, too
            m_splitLayoutPanel.getAWTComponent().repaint();
        }
    }

    // This FocusListenerAdapter listens on the FocusManager.
    //
    // It tries to set the current component from this component to
    // the SplitLayoutPanel currentComponent
    private class FocusListenerAdapter implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {
            String property = evt.getPropertyName();

            if ("focusOwner".equals(property)) {
                // The new value is null when focus leaves. That case stops at the isAncestorOf
                // test below, which is false for null.
                Component l_newFocusOwner = (Component) evt.getNewValue();

                if (m_splitLayoutPanel.getAWTComponent().isAncestorOf(l_newFocusOwner)) {
                    // Make the child that is or contains the new focus owner
                    // the SplitLayoutPanel's current component
                    Component[] l_components = m_splitLayoutPanel.getComponents();
                    // The loop does not break, so if several children match, the last one in the
                    // array becomes current.
                    for (int i = 0; i < l_components.length; i++) {
                        if (l_components[i] instanceof JComponent) {
                            JComponent l_jComponent = (JComponent)l_components[i];
                            if ((l_jComponent == l_newFocusOwner) || (l_jComponent.isAncestorOf(l_newFocusOwner))) {
                                m_splitLayoutPanel.setCurrentComponent(l_jComponent);
                            }
                        }
                    }
                }
            }
        }
    }


    private final SplitLayoutPanel m_splitLayoutPanel;

    private SplitLayoutPaneListenerAdapter m_componentAdapter;

    private AWTMouseListenerAdapter m_mouseAdapter;

    private PropertyChangeListener m_focusAdapter;


    /**
     * @param splitLayoutPanel splitlayoutpanel
     */
    public TabViewPanelFocusHelper(SplitLayoutPanel splitLayoutPanel) {
        // The adapters are built once so that terminate removes the same instances initialize
        // registered.
        m_splitLayoutPanel = splitLayoutPanel;

        m_componentAdapter = new LayoutPaneListenerAdapter();
        m_mouseAdapter     = new AWTMouseListenerAdapter();
        m_focusAdapter     = new FocusListenerAdapter();
    }

    /**
     * Registers on the global Toolkit and focus manager. Without terminate, both keep this helper
     * reachable and keep acting on events.
     */
    public void initialize() {
        // Track mouse events in the SplitLayoutPanel; only mouse button
        // clicks are acted on

        Toolkit.getDefaultToolkit().addAWTEventListener(m_mouseAdapter, AWTEvent.MOUSE_EVENT_MASK);

        // Add the PropertyChangeListener to fetch changes on focus events
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
            addPropertyChangeListener("focusOwner", m_focusAdapter);

        // Add the SplitLayoutPaneListener to trap on active component change
        // from inside this component
        m_splitLayoutPanel.addSplitLayoutPaneListener(m_componentAdapter);
    }


    public void terminate() {
        m_splitLayoutPanel.removeSplitLayoutPaneListener(m_componentAdapter);

        // The property name must match the one used when the listener was added, or the removal
        // has no effect.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
        removePropertyChangeListener("focusOwner", m_focusAdapter);

        Toolkit.getDefaultToolkit().removeAWTEventListener(m_mouseAdapter);
    }
}
