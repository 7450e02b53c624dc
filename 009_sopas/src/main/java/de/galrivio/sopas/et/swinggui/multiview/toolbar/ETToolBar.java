/*
 * Builds the main tool bar from an XML resource and hands the items of the selected device over to
 * a DeviceButtonsUpdater. initialize parses the resource and creates a component per entry with a
 * context that holds no device. It adds only the components that are not null and then starts the
 * updater. terminate stops the updater first, then removes and disposes every remaining child.
 */
package de.galrivio.sopas.et.swinggui.multiview.toolbar;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.menu.menubar.policy.ToolMenuPolicyFactory;
import de.galrivio.sopas.framework.frontend.toolbar.Util;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;
import de.galrivio.sopas.framework.frontend.toolbar.xml.ToolBarParser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToolBar;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ToolBar of ET based on a xml definition. Provides tool bar type
 * <tt>JToolBar</tt>.
 */
public class ETToolBar extends de.galrivio.sopas.framework.frontend.toolbar.ETToolBar {

	private static final long serialVersionUID = -6766068615838570029L;

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(ETToolBar.class.getName());

	/**
	 * Policy factory
	 */
	private IPolicyFactory m_policyFactory;

	private InternalCommonContext m_commonContext;

	private DeviceButtonsUpdater m_deviceButtonsUpdater = new DeviceButtonsUpdater();

	/**
	 *
	 * @param a_toolBarResource
	 * @param a_appStateManager Application's state manager
	 */
	public void initialize(URL a_toolBarResource, IAppStateManager a_appStateManager) {
		// Ties the visibility of the tool bar items to the application's state manager.
		m_policyFactory = new ToolMenuPolicyFactory(a_appStateManager);
		// This tool bar is the container, with no device and no action decorator factory; the
		// device updater reuses this container and policy factory.
		m_commonContext = new InternalCommonContext(this, null, m_policyFactory, null);

		try {
			// Create tool bar items with this "dummy" common information!
			ToolBarInfo[] l_toolBarInfos = ToolBarParser.parseResource(a_toolBarResource);

			for (int i = 0; i < l_toolBarInfos.length; i++) {
				// NOTE: context does not contain device information
				Component l_component = Util.createComponent(l_toolBarInfos[i], m_commonContext);

				if (l_component != null) {
					add(l_component);
				}
			}
		} catch (IOException e) {
			// Errors are only logged and the updater still starts, so device items can appear even
			// when base items fail.
			LOG.log(Level.SEVERE, "Error reading from " + a_toolBarResource, e);
		} catch (XmlPullParserException e) {
			LOG.log(Level.SEVERE, "Error parsing " + a_toolBarResource, e);
		}
		// Started after the base items are added, so device items come after them.
		m_deviceButtonsUpdater.initialize(this, a_appStateManager);
	}

	/**
	 * De-initialize, i.e. release children first.
	 */
	@Override
	public void terminate() {
		// Runs first, so the updater removes its own items while the tool bar is still intact.
		m_deviceButtonsUpdater.terminate();

		Component[] l_components = getComponents();

		for (int i = 0; i < l_components.length; i++) {
			remove(l_components[i]);
			Util.disposeToolBarComponent(l_components[i]);
		}
	}

	/**
	 * Returns this object itself as the Swing tool bar.
	 */
	public JToolBar getComponent() {
		return this;
	}

	@Override
	public InternalCommonContext getCommonContext() {
		return m_commonContext;
	}

}
