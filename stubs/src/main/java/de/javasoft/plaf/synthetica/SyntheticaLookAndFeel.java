/*
 * Stand-in for de.javasoft.plaf.synthetica.SyntheticaLookAndFeel (commercial look and feel, not on
 * Maven Central). Only findComponent(..), done on plain Swing: the component tree is searched for
 * the component carrying the given name.
 */
package de.javasoft.plaf.synthetica;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/** The look and feel class; here only its component lookup. */
public class SyntheticaLookAndFeel {

    private SyntheticaLookAndFeel() {
    }

    /**
     * Finds the component named <code>name</code> below <code>parent</code> (for a window: in its
     * whole root pane, title pane included). Plain Swing names none of the look and feel's own parts
     * (e.g. "RootPane.titlePane.menuButton"); for such a name a component that belongs to no window
     * is returned, so that changing it changes nothing on screen.
     *
     * @param name the component name
     * @param parent where to search
     * @return the named component, never <code>null</code>
     */
    public static Component findComponent(String name, Container parent) {
        Container l_root = parent instanceof RootPaneContainer ? ((RootPaneContainer) parent).getRootPane() : parent;
        Component l_found = find(name, l_root);
        if (l_found == null) {
            l_found = new JComponent() {
                private static final long serialVersionUID = 1L;
            };
            l_found.setName(name);
        }
        return l_found;
    }

    private static Component find(String name, Component component) {
        if (name.equals(component.getName())) {
            return component;
        }
        if (component instanceof Container) {
            for (Component l_child : ((Container) component).getComponents()) {
                Component l_found = find(name, l_child);
                if (l_found != null) {
                    return l_found;
                }
            }
        }
        return null;
    }
}
