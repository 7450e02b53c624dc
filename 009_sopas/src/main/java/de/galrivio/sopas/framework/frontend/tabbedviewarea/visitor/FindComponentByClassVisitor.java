package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;

/**
 * Component visitor used to find a given component by class.
 * <p/>
 * Example:<br/>
 * <code><pre>
 * FindComponentByClassVisitor l_visitor = new FindComponentByClassVisitor(SetupPanel.class);
 * viewPanel.visitLayoutComponents(l_visitor);
 * if (l_visitor.isFound()) {
 *     System.out.println("Visitor found " + l_visitor.getComponent());
 * }
 * </pre></code>
 */
public class FindComponentByClassVisitor extends AbstractComponentVisitor {

	private final Class<?> m_classToFind;
	private TabContainer m_tabContainer;
	private Component m_component;
	
	/**
	 * Constructor.
	 * @param classToFind class of component to find.
	 */
	public FindComponentByClassVisitor(final Class<?> classToFind) {
		m_classToFind = classToFind;
		m_tabContainer = null;
		m_component = null;
	}

	/**
	 * Get class of component to find.
	 * @return class to find
	 */
	public Class<?> getClassToFind() { return m_classToFind; }
	
	/**
	 * Check, if component is found.
	 * @return <code>true</code>, if component to find was found.
	 */
	public boolean isFound() {
		if (m_component != null) {
			return true;
		}
		return false;
	}

	/**
	 * Get found component.
	 * <p/>
	 * Caution: Component must be checked with isFound().
	 *
	 * @return found component or null
	 */
	public Component getComponent() { return m_component; }

	/**
	 * Get parent TabContainer of found component.
     * <p/>
     * Caution: Component must be checked with isFound().
	 *
	 * @return tab container of found component or null
	 */
	public TabContainer getTabContainer() { return m_tabContainer; }
	
	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor#visit(ITabViewPanel, TabContainer, Component)
	 */
	protected int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer, final Component component) {
		// Exact class match only: subclasses and implementations of an interface passed as
		// classToFind never match.
		if (m_classToFind.equals(component.getClass())) {
			// The first match ends the search, so it is the one that is kept.
			m_tabContainer = tabContainer;
			m_component = component;
			return EXIT;
		}
		return CONTINUE;
	}

}
