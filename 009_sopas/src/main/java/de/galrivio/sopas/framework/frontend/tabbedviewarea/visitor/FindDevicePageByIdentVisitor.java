package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;

/**
 * Component visitor used to find device page starting from a given ident.
 * The ident must at minimum contain the "page name".
 * <p/>
 * If several device pages exist with the same page name, the device page as well as the corresponding
 * tab container is returned that has the tree node id of the search ident.
 * <p/>
 * Example:<br/>
 * <code><pre>
 *     FindDevicePageByIdentVisitor l_visitor = new FindDevicePageByIdentVisitor(DevicePageIdent.SETUP_PAGE_IDENT);
 *     viewPanel.visitLayoutComponents(l_visitor);
 *     if (l_visitor.isFound()) {
 *         TabContainer l_tabContainer = l_visitor.getTabContainer();
 *         SetupPanel l_setupPanel = (SetupPanel)l_visitor.getComponent();
 *         l_tabContainer.bringComponentToFront(l_setupPanel);
 *     }
 * </pre></code>
 */
public class FindDevicePageByIdentVisitor extends AbstractComponentVisitor {

	/**
	 * Must not be null; visit() calls equals on it.
	 */
	private final DevicePageIdent m_ident;
	/**
	 * Holds the first page with an equal ident, even without a matching tree node id. isFound()
	 * and the getters use it only when the search ident has no tree node id and no page without
	 * one was found.
	 */
	private FindPageResult m_simpleResult;
	private FindPageResult m_nodeIdResult;
	
	/**
	 * Internal result class.
	 */
	public static class FindPageResult {
		private final TabContainer m_tabContainer;
		private final IDevicePage m_devicePage;
		
		FindPageResult(final TabContainer tabContainer, final IDevicePage devicePage) {
			m_tabContainer = tabContainer;
			m_devicePage = devicePage;
		}
		
		/**
		 * Get found tab container.
		 * @return tab container.
		 */
		public TabContainer getTabContainer() { return m_tabContainer; }
		
		/**
		 * Get found device page.
		 * @return device page
		 */
		public IDevicePage getDevicePage() { return m_devicePage; }
	}
	
	/**
	 * Constructor
	 * @param ident ident to search device page by
	 */
	public FindDevicePageByIdentVisitor(final DevicePageIdent ident) {
		m_ident = ident;
	}

	/**
	 * Get ident which is used to search device page.
	 * @return ident
	 */
	public DevicePageIdent getIdent() { return m_ident; }
	
	/**
	 * Returns the search result matching the tree node id, else, for a search ident without tree
	 * node id, the first page with an equal ident.
	 * @return search result (or null, if no result available)
	 */
	private FindPageResult getSearchResult() {
		// A page of another tree node must not stand in for an ident that names its tree node.
		if (m_nodeIdResult == null && m_ident.getTreeNodeId() == null) {
			return m_simpleResult;
		}
		return m_nodeIdResult;
	}
	
	/**
	 * Check, if component is found.
	 * @return <code>true</code>, if component to find was found.
	 */
	public boolean isFound() {
		if (getSearchResult() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get found TabContainer.
	 * Caution: Component must be checked with isFound().
	 * @return found tab container or null
	 */
	public TabContainer getTabContainer() { 
		if (isFound()) {
			return getSearchResult().getTabContainer(); 
		}
		return null;
	}

	/**
	 * Get found device page.
	 * Caution: Component must be checked with isFound().
	 * @return found device page or null
	 */
	public IDevicePage getDevicePage() { 
		if (isFound()) {
			return getSearchResult().getDevicePage(); 
		}
		return null;
	}

	/**
	 * Get found component, which is a instance of {@link IDevicePage}.
	 * Caution: Component must be checked with isFound().
	 * @see #getDevicePage()
	 * @return found device page as a component or null
	 */
	public Component getComponent() { 
		if (isFound()) {
			// The stored page came from a Component passed to visit(), so this cast holds.
			return (Component) getDevicePage();
		}
		return null; 
	}

	/**
	 * If a IDevicePage matching the search criteria is found, additionally it will be checked
	 * for the same tree node id. If it matches, this one will be returned
	 * by {@link #getComponent()}.
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor#visit(ITabViewPanel, TabContainer, Component)
	 */
	protected int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer, final Component component) {
		if (component instanceof IDevicePage) {
			final IDevicePage l_devicePage = (IDevicePage) component;
			final DevicePageIdent l_ident = l_devicePage.getIdent();
			// A page whose ident is null does not match, provided DevicePageIdent.equals returns
			// false for null.
			if (m_ident.equals(l_ident)) {
				if (m_simpleResult == null) {
					// store first matching page, as we have no tree node id for a real suitable hit...
					m_simpleResult = new FindPageResult(tabContainer, l_devicePage);
				}
				// Only a page that also has the same tree node id ends the search; equal pages
				// without it let the visit continue.
				if (m_ident.hasSameTreeNodeId(l_ident)) {
					// correctly route to already visible page...
					m_nodeIdResult = new FindPageResult(tabContainer, l_devicePage);
					return EXIT;
				}
			}
		}
		return CONTINUE;
	}

}
