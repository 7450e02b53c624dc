/*
 * Keeps the device-specific items of the tool bar in step with the selected device. On each device
 * change reported by the app state manager, it removes and disposes the items it added before. It
 * then reads the device's tool specification resource through the device's class loader and parses
 * it, with the device's variant filter when there is one. A component is added for each entry
 * except the upload and download parameter actions. initialize must run before any device change;
 * terminate deregisters and clears the items. Only components listed in m_extItems are touched, so
 * the tool bar's own base items stay in place.
 */
package de.galrivio.sopas.et.swinggui.multiview.toolbar;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.extender.variants.IVariantFilterExtender;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.services.common.IAppStateListener;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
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

/**
 * Adds the tool bar items of the currently selected device to the tool bar.
 */
public class DeviceButtonsUpdater implements IAppStateListener {

    /**
     * Logger
     */
    private static final Logger LOG = Logger.getLogger(DeviceButtonsUpdater.class.getName());

    /**
     * Set in initialize; terminate sets it back to null, so a second terminate does not deregister
     * again.
     */
    private IAppStateManager m_appStateManager;

    /**
     * Target tool bar: its common context supplies the container and factories for device items,
     * and its Swing component receives them.
     */
    ETToolBar m_toolBar;

    /**
     * Rebuilt for each selected device so created components act on that device; null while no
     * device is selected.
     */
    private InternalCommonContext m_commonContext;

    /**
     * List of extended tool bar items
     */
    private final List<Component> m_extItems = new ArrayList<>();

    /**
     * @param a_toolBar
     * @param a_appStateManager Application's state manager
     */
    public void initialize(ETToolBar a_toolBar, IAppStateManager a_appStateManager) {
        m_toolBar = a_toolBar;
        // Both fields are set before registering, because a device change callback reaches
        // updateExtMenu, which uses m_toolBar.
        m_appStateManager = a_appStateManager;
        // register as app state listener
        m_appStateManager.addAppStateListener(this);
    }

    /**
     * de-inialize class
     */
    public void terminate() {
        if (m_appStateManager != null) {
            // 取消Listener
            m_appStateManager.removeAppStateListener(this);
            m_appStateManager = null;
        }
        // A null device only removes and disposes the current extension items; this must run
        // before m_toolBar is cleared.
        updateExtMenu(null); // remove existing
        m_toolBar = null;
    }

    /**
     *
     * @see IAppStateListener#deviceChanged(IDeviceObject, IAppStateInfo)
     */
    @Override
    public void deviceChanged(IDeviceObject a_device, IAppStateInfo a_info) {
        updateExtMenu(a_device);
    }

    public void projectChanged(IProject a_project, IAppStateInfo a_info) {
        // nothing to do here
    }

    /**
     *
     * @see IAppStateListener#userLevelChanged(UserLevel, IAppStateInfo)
     */
    @Override
    public void userLevelChanged(UserLevel a_userlevel, IAppStateInfo a_info) {
        // nothing to do here
    }

    /**
     * Replaces the device specific tool bar items by those of the given device.
     *
     * @param a_device
     */
    void updateExtMenu(IDeviceObject a_device) {

        // remove existing extensions of menu
        for (final Component l_component : m_extItems) {

            // do remove in AWT-thread
            SwingUtil.invokeThreadSafe(new Runnable() {
                @Override
                public void run() {
                    // Runs on the AWT thread and captures the final loop variable, so each
                    // scheduled task removes its own component.
                    m_toolBar.getComponent().remove(l_component);
                }
            });

            Util.disposeToolBarComponent(l_component);
        }
        // Emptied so the next update does not try to remove these components again.
        m_extItems.clear();

        // create new extensions
        if (a_device != null) {

            // The container and factories of the tool bar's own context are reused; only the
            // device differs in the new context.
            InternalCommonContext l_defaultContext = m_toolBar.getCommonContext();
            Container l_container = l_defaultContext.getContainer();
            IPolicyFactory l_policyFactory = l_defaultContext.getDefaultPolicyFactory();
            IActionDecoratorFactory l_decoratorFactory = l_defaultContext.getActionDecoratorFactory();

            m_commonContext = new InternalCommonContext(l_container, a_device,
                    l_policyFactory, l_decoratorFactory);

            // The resource named by the "ToolSpec" property is looked up with the device's class
            // loader; if it is not found, no items are added, but the old ones are already gone.
            String l_toolSpecName = a_device.getProperty("ToolSpec");

            URL l_resource = a_device.getClassLoader().getResource(l_toolSpecName);

            if (l_resource != null) {

                try {
                    // The "VariantFilter" extender is optional; without it the resource is parsed
                    // with a null filter.
                    IVariantFilterExtender l_filterExtender = null;
                    l_filterExtender = ((IVariantFilterExtender) a_device.getExtender(
                            "VariantFilter"));

                    IXmlPullEventFilter l_xmlPullFilter = null;
                    if (l_filterExtender != null) {
                        l_xmlPullFilter = l_filterExtender.getXmlPullFilter();
                    }

                    ToolBarInfo[] l_toolBarInfos =
                            ToolBarParser.parseResource(l_resource, true, l_xmlPullFilter);

                    for (int index = 0; index < l_toolBarInfos.length; index++) {

                        ToolBarInfo l_toolBarInfo = l_toolBarInfos[index];

                        // filter upload/download parameter actions
                        if ("UploadParametersAction".equals(l_toolBarInfo.getActionKey())
                                ||
                                "DownloadParametersAction"
                                        .equals(l_toolBarInfo.getActionKey())) {
                            // Entries with these two action keys never become device buttons.
                            continue;
                        }

                        Component l_component = Util.createComponent(l_toolBarInfo, m_commonContext);

                        // Recorded before it is scheduled for adding, so a later update or
                        // terminate will remove it.
                        m_extItems.add(l_component);

                        // do add in AWT-thread
                        SwingUtil.invokeThreadSafe(new Runnable() {
                            @Override
                            public void run() {
                                m_toolBar.getComponent().add(l_component);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Read or parse errors are only logged; components created before the failure
                    // stay in the tool bar and in m_extItems.
                    LOG.log(Level.SEVERE, "Error reading from " + l_resource, e);
                } catch (XmlPullParserException e) {
                    LOG.log(Level.SEVERE, "Error parsing " + l_resource, e);
                }
            }
        } else {
            m_commonContext = null;
        }
        // Refreshes the tool bar after items change, also when only removals took place.
        m_toolBar.getComponent().updateUI();
    }
}
