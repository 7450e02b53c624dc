/*
 * Keeps a toolbar's device-specific buttons in step with the active device. initialize stores the
 * toolbar and app state manager, registers as a listener and builds buttons for the first device.
 * Each deviceChanged call rebuilds them, and terminate unregisters and clears them. updateExtMenu
 * removes and disposes the components tracked in m_extItems, then parses the device's tool spec
 * resource and adds new components through Util. Toolbar changes go through
 * SwingUtil.invokeThreadSafe.
 */
package de.galrivio.sopas.framework.frontend.toolbar.automation;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.services.common.IAppStateListener;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.toolbar.ETToolBar;
import de.galrivio.sopas.framework.frontend.toolbar.Util;
import de.galrivio.sopas.framework.frontend.toolbar.info.ToolBarInfo;
import de.galrivio.sopas.framework.frontend.toolbar.xml.ToolBarParser;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;

public class DeviceButtonsUpdater
  implements IAppStateListener {

	private static final Logger LOG = Logger.getLogger(DeviceButtonsUpdater.class.getName());
  private IAppStateManager m_appStateManager;
  ETToolBar m_toolBar;
  private InternalCommonContext m_commonContext; 
  /**
   * Tracks only the components this class added, so a rebuild never touches the toolbar's standard
   * buttons.
   */
  private final List<Component> m_extItems = new ArrayList<Component>();

  public void initialize(ETToolBar toolBar, IAppStateManager appStateManager, IDeviceObject device) {
    m_toolBar = toolBar;
    m_appStateManager = appStateManager;
    m_appStateManager.addAppStateListener(this);
    updateExtMenu(device);
  }

  public void terminate() {
    // Nulling the manager keeps a second terminate call from unregistering again.
    if (m_appStateManager != null) {
      m_appStateManager.removeAppStateListener(this);
      m_appStateManager = null;
    }
    // This runs before m_toolBar is cleared, because updateExtMenu removes components from the
    // toolbar and calls its updateUI.
    updateExtMenu(null);
    m_toolBar = null;
  }

  public void deviceChanged(IDeviceObject device, IAppStateInfo info) {
    updateExtMenu(device);
  }

  /**
   * User level changes leave the device buttons as they are.
   */
  public void userLevelChanged(UserLevel userlevel, IAppStateInfo info) {
  }

  void updateExtMenu(IDeviceObject device) {
    for (Iterator<Component> i = m_extItems.iterator(); i.hasNext();) {
      final Component l_component = i.next();
      SwingUtil.invokeThreadSafe(new Runnable() {
        public void run() {
          m_toolBar.remove(l_component);
        }
      });
      Util.disposeToolBarComponent(l_component);
    }
    // The list is cleared before rebuilding, so a parse failure leaves no stale entries behind.
    m_extItems.clear();
    if (device != null) {
    	// The device context copies the container, policy factory and decorator factory from the
    	// toolbar's own context and swaps in the new device.
    	InternalCommonContext l_defaultContext = m_toolBar.getCommonContext();
    	Container l_container = l_defaultContext.getContainer();
    	IPolicyFactory l_policyFactory = l_defaultContext.getDefaultPolicyFactory();
    	IActionDecoratorFactory l_decoratorFactory = l_defaultContext.getActionDecoratorFactory(); 
      m_commonContext = new InternalCommonContext(l_container, device, l_policyFactory,l_decoratorFactory);
      String l_toolSpecName = device.getProperty("ToolSpec");
      // The resource name comes from the device's ToolSpec property and is resolved by the
      // device's class loader. If it is not found, no device buttons are added.
      URL l_resource = device.getClassLoader().getResource(l_toolSpecName);
      if (l_resource != null) {
        try {
          IVariantFilterExtender l_filterExtender = (IVariantFilterExtender) device.getExtender("VariantFilter");
          IXmlPullEventFilter l_xmlPullFilter = null;
          // Without a VariantFilter extender, the parser gets a null filter.
          if (l_filterExtender != null) {
          	l_xmlPullFilter = l_filterExtender.getXmlPullFilter();
          }
          ToolBarInfo[] l_toolBarInfos = ToolBarParser.parseResource(l_resource, true, l_xmlPullFilter);
           for (int index = 0; index < l_toolBarInfos.length; index++)
            {
                ToolBarInfo l_toolBarInfo = l_toolBarInfos[index];
                // Upload and download parameter actions are never added to the toolbar.
                if ("UploadParametersAction".equals(l_toolBarInfo.getActionKey()) || "DownloadParametersAction".equals(l_toolBarInfo.getActionKey()))
                {
                    continue;
                }else if("SavePermanentBean".equals(l_toolBarInfo.getActionKey()))
                {
                		try {
                			// The save entry is kept only when the DeviceIdent name and version
                			// pass the check below. If reading them fails, the error is logged and
                			// the entry is kept.
                			IDANode l_node = m_commonContext.getDevice().getVariable("DeviceIdent").read();
                			
                			String l_name = l_node.getChild("Name").getString();
                			String l_version = l_node.getChild("Version").getString();
                			
                			boolean l_isLMS511Bulkscan = isLMS511Bulkscan(l_name,l_version);
                			if(!l_isLMS511Bulkscan)
                			{
                				continue;
                			}
                		} catch (DAException e1) {
                			LOG.log(Level.SEVERE, "Error reading DeviceIdent. Showing save permanent icon.");
                		}
               }
                final Component l_component = Util.createComponent(l_toolBarInfo, m_commonContext);
                // The component is recorded before its add is scheduled, so the next rebuild or
                // terminate will remove and dispose it.
                m_extItems.add(l_component);
                SwingUtil.invokeThreadSafe(new Runnable() {
                public void run() {
                  m_toolBar.add(l_component);
                }
                });
            }
        } catch (IOException e) {
        	LOG.log(Level.SEVERE, "Error reading from " + l_resource, e);
        } catch (XmlPullParserException e) {
        	LOG.log(Level.SEVERE, "Error parsing " + l_resource, e);
        }
      }

    }
    else {
      m_commonContext = null;
    }
    // Runs on both the rebuild path and the clear path, refreshing the toolbar after its removals
    // and additions.
    m_toolBar.updateUI();
  }

  private boolean isLMS511Bulkscan(String l_name, String l_version) {
	  
	  // Requires the exact name and one of five exact version strings. For example, the matching
	  // name with "V2.10-06.02.2014" returns true, while any other version string returns false.
	  if("Bulkscan LMS511".equals(l_name) 		&&
		(	"V1.01-21.06.2012".equals(l_version) 	||
			"V2.00-22.04.2013".equals(l_version)	||
			"V2.10-06.02.2014".equals(l_version)	||
			"V2.20-16.07.2015".equals(l_version)	||
			"V2.22-02.02.2016".equals(l_version))
		){
		  return true;
	  }
	return false;
  }
}
