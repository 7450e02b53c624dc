package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

/**
 * The visitor interface to visit all components of type {@link TabContainer} within
 * a {@link ITabViewPanel} parent component.
 * <p/>
 * Components are visited using the Visitor Design Pattern to make it possible
 * to search and use the desired component within the layout hierarchy.
 */
public interface ITabContainerVisitor {
    /**
     * Visitor return code if other components should also be visited.
     */
	int CONTINUE = 0;
	
    /**
     * Visitor return code if visiting should be stopped/finished.
     */
	int EXIT = 1;

    /**
     * Visit the {@link TabContainer} that contains the target component.
     * @param rootPanel parent of tab container, i.e. the tab pane
     * @param tabContainer current tab container within the tab pane.
     * @return {@link ITabContainerVisitor#CONTINUE}, if other components should also be 
     * visited or {@link ITabContainerVisitor#EXIT}, if searching should be stoped or finished.
     */
	int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer);
}
