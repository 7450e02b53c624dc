package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract implementation of visitor interface {@link ITabContainerVisitor}. It assists by iterating over all components
 * in the given {@link TabContainer} and let the called template method visit make reasonable use of the container components.
 */
public abstract class AbstractComponentVisitor implements ITabContainerVisitor {

	private static final Logger  LOG = Logger.getLogger(AbstractComponentVisitor.class.getName());

	/**
	 * Visit all components within the tabcontainer. Call {@link AbstractComponentVisitor#visit(ITabViewPanel, TabContainer, Component)} 
	 * for each component.
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.ITabContainerVisitor#visit(ITabViewPanel, TabContainer)
	 */
	public int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer) {
		// If the container has no components, CONTINUE is returned, so the caller goes on to the
		// next container.
		int l_action = CONTINUE;
		final Component[] l_components = tabContainer.getComponents();
		// Stops at the first EXIT; components after it are not visited.
		for (int i = 0; l_action == CONTINUE && i < l_components.length; i++) {
			// Null entries are skipped rather than passed to the template method.
			if (l_components[i] != null) {
				try {
					// If the template method throws, l_action keeps its previous value (CONTINUE),
					// so the remaining components are still visited.
					l_action = visit(rootPanel, tabContainer, l_components[i]);
				} catch (Exception e) {
					LOG.log(Level.SEVERE, "Error visiting TabContainer Component " + l_components[i], e);
				}
			}
		}
		// EXIT is passed on so the caller can also stop visiting further containers.
		return l_action;
	}

	/**
	 * Abstract/Template method for visiting a component within the tab container.
	 * @param tabContainer current tab
	 * @param rootPanel parent of tab container, i.e. the tab pane
	 * @param component current component within the tab
	 * @return {@link ITabContainerVisitor#CONTINUE}, if other components should also be 
	 * visited or {@link ITabContainerVisitor#EXIT}, if searching should be stoped or finished.
	 */
	protected abstract int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer, final Component component);
}
