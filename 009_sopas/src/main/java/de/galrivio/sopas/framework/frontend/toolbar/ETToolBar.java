/*
 * Builds a fixed Swing toolbar whose standard buttons come from an XML resource, then starts a
 * DeviceButtonsUpdater that adds and removes device-specific buttons. initialize parses the
 * resource into ToolBarInfo entries and turns each one into a component through Util. The updater
 * reads the shared InternalCommonContext back through getCommonContext. terminate reverses this
 * and disposes the components.
 */
package de.galrivio.sopas.framework.frontend.toolbar;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.menu.menubar.policy.ToolMenuPolicyFactory;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.toolbar.automation.DeviceButtonsUpdater;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;
import de.galrivio.sopas.framework.frontend.toolbar.xml.ToolBarParser;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToolBar;

import org.xmlpull.v1.XmlPullParserException;

public class ETToolBar
  extends JToolBar {

	private static final Logger LOG = Logger.getLogger(ETToolBar.class.getName());
	private IPolicyFactory m_policyFactory;	

  private InternalCommonContext m_commonContext;
  private DeviceButtonsUpdater m_deviceButtonsUpdater;

  public ETToolBar() {
    putClientProperty("Synthetica.style", "WorkspaceToolBar");
    // updateUI is called after the client property is set, so the look and feel reapplies the
    // toolbar style that the property names.
    updateUI();
    setFloatable(false);
    m_deviceButtonsUpdater = new DeviceButtonsUpdater();
  }

  public void initialize(URL toolBarResource, IDeviceObject device) {
    // Initialize Standard Toolbuttons
    IAppStateManager l_appStateManager = AppContext.getBean("ViewControllerHost",
        ViewControllerHost.class).getViewController().getAppStateManager();
    m_policyFactory = new ToolMenuPolicyFactory(l_appStateManager);

    // The decorator factory is null here. The updater copies this context's container, policy
    // factory and decorator factory into each per-device context it builds.
    m_commonContext = new InternalCommonContext(this, device, m_policyFactory,null);
    try {
      ToolBarInfo[] l_toolBarInfos = ToolBarParser.parseResource(toolBarResource);
      for (int i = 0; i < l_toolBarInfos.length; i++) {
        Component l_component = Util.createComponent(l_toolBarInfos[i], m_commonContext);
        if (l_component != null) {
          add(l_component);
        }
      }
    }
    catch (IOException e) {
      // A read or parse failure is only logged. No standard components are added, but the updater
      // is still started below.
      LOG.log(Level.SEVERE, "Error reading from " + toolBarResource, e);
    } catch (XmlPullParserException e) {
      LOG.log(Level.SEVERE, "Error parsing " + toolBarResource, e);
    }
    // This must run after m_commonContext is set, because the updater reads that context through
    // getCommonContext to build its device context.
    m_deviceButtonsUpdater.initialize(this, l_appStateManager, device);
  }

  
  public void terminate() {
    // The updater goes first, so it removes and disposes the device buttons it tracks. The loop
    // then disposes whatever components remain.
    m_deviceButtonsUpdater.terminate();
    Component[] l_components = getComponents();
    for (int i = 0; i < l_components.length; i++) {
      remove(l_components[i]);
      Util.disposeToolBarComponent(l_components[i]);
    }
  }

  public InternalCommonContext getCommonContext() {
    return m_commonContext;
  }

}
