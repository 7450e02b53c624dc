package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;

/**
 * Component visitor used to find the tab container of a given component. The visitor finds the first
 * visited tab container that is an ancestor of the given component.
 * <p/>
 * Example:<br/>
 * <code><pre>
 * FindTabContainerAncestorVisitor l_visitor = new FindTabContainerAncestorVisitor(c);
 * viewPanel.visitLayoutComponents(l_visitor);
 * if (l_visitor.isFound()) {
 *     System.out.println("Visitor found " + l_visitor.getTabContainer());
 * }
 * </pre></code>
 */
public class FindTabContainerAncestorVisitor implements ITabContainerVisitor {
	
	/**
	 * May be null; isAncestorOf then yields false and nothing is found.
	 */
	private final Component m_component;
	private TabContainer m_tabContainer;
	
	/**
	 * Constructor.
	 * @param component component to find ancestor tab container
	 */
	public FindTabContainerAncestorVisitor(final Component component) {
		m_component = component;
		m_tabContainer = null;
	}

	/**
	 * Get the component which is used to find the ancestor tab container.
	 * @return Component to find
	 */
	public Component getComponent() { return m_component; }
	
	/**
	 * Check, if component is found.
	 * @return <code>true</code>, if component to find was found.
	 */
	public boolean isFound() {
		if (m_tabContainer != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get found tab container.
	 * @return already selected/found tab container.
	 */
	public TabContainer getTabContainer() { return m_tabContainer; }
	
	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.ITabContainerVisitor#visit(ITabViewPanel, TabContainer)
	 */
	public int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer) {
		// Container.isAncestorOf is false for the container itself, so a TabContainer passed as
		// the component never matches itself. The first containing container visited wins.
		if (tabContainer.isAncestorOf(m_component)) {
			m_tabContainer = tabContainer;
			return EXIT;
		}
		return CONTINUE;
	}

}
