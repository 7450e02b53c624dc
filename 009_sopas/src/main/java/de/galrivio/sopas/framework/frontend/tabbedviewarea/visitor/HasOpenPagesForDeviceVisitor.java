package de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;

import java.awt.Component;

/**
 * Visitor, that returns true, if current device has open device pages.
 * <p/>
 * Example:<br/>
 * <code><pre>
 * HasOpenPagesForDeviceVisitor l_visitor = new HasOpenPagesForDeviceVisitor(device);
 * viewPanel.visitLayoutComponents(l_visitor);
 * if (l_visitor.isFound()) {
 *     System.out.println("Device has open pages.");
 * }
 * </pre></code>
 */
public class HasOpenPagesForDeviceVisitor extends AbstractComponentVisitor {

	private final IDeviceObject m_device;
	private boolean m_found;
	
	/**
	 * Constructor.
	 * @param device used to check for open device pages.
	 */
	public HasOpenPagesForDeviceVisitor(final IDeviceObject device) {
		m_device = device;
		m_found = false;
	}

	/**
	 * If true, current device has open device pages.
	 * @return true, if device has open device pages.
	 */
	public boolean isFound() { return m_found; }
	
	/**
	 * @see de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor#visit(ITabViewPanel, TabContainer, Component)
	 */
	protected int visit(final ITabViewPanel rootPanel, final TabContainer tabContainer, final Component component) {
		if (component instanceof IDevicePage) {
			final IDevicePage l_devicePage = (IDevicePage) component;
			// Every IDevicePage visited must return a non-null ident, or this throws (the
			// exception is logged by AbstractComponentVisitor).
			final IDeviceObject l_pageDevice = l_devicePage.getIdent().getDevice();
			// Devices are compared by identity, not equals.
			if (l_pageDevice == m_device) {
				// Only one open page is needed, so the visit stops at the first one.
				m_found = true;
				return EXIT;
			}
		}
		return CONTINUE;
	}
}
