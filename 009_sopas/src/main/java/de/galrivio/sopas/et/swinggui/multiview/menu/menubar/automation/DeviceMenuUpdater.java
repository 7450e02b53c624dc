/*
 * Keeps device-specific menus and the device menu's caption in step with the application's active
 * device. After construction, initialize registers with the state manager and applies the current
 * device. Each deviceChanged moves the label listener to the new device, rebuilds the extended
 * items of every menu after the first, and refreshes the caption. terminate removes the
 * registrations and drops the manager, device and menu references.
 */
package de.galrivio.sopas.et.swinggui.multiview.menu.menubar.automation;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.et.swinggui.multiview.menu.menubar.ETMenuBar;
import de.galrivio.sopas.et.swinggui.multiview.services.common.AppStateListenerAdapter;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MENU;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenu;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Interactor class between application state changes and the device related menu items
 */
public class DeviceMenuUpdater extends AppStateListenerAdapter {
    
    /**
     * A non-static inner class, so it can call the outer updateDeviceLabel. Its single instance is
     * attached only to whichever device m_currentDevice holds.
     */
    class DeviceLabelAdapter extends DeviceListenerAdapter {
    
        /**
         * {@inheritDoc}
         */
        @Override
        public void labelChanged(Object src, String newLabel, String instanceName) {
            updateDeviceLabel();
        }
    }
    
    private static final Logger LOG = Logger.getLogger(DeviceMenuUpdater.class.getName());
    
    
    
    private final ETMenuBar m_menuBar;
    private final DeviceLabelAdapter m_deviceLabelAdapter;
    
    /**
     * Null until initialize and again after terminate; while it is null, updateDeviceLabel does
     * nothing.
     */
    private IAppStateManager m_appStateManager;
    /**
     * The device that currently carries m_deviceLabelAdapter, kept so the adapter can be detached
     * on the next change or on terminate.
     */
    private IDeviceObject m_currentDevice;
    private ETMenu m_deviceMenu;

    /**
     * Constructor. Initializes the DeviceMenuUpdater
     */
    public DeviceMenuUpdater(ETMenuBar menuBar) {
        m_menuBar = menuBar;
        m_deviceLabelAdapter = new DeviceLabelAdapter();
    }

    /**
     * Registers this listener only on the first call, or the first after terminate. A later call
     * with another manager keeps the first manager, but still replaces the menu and re-applies the
     * first manager's active device.
     */
    public void initialize(IAppStateManager manager, ETMenu deviceMenu) {
        m_deviceMenu = deviceMenu;
        if (m_appStateManager == null) {
            m_appStateManager = manager;
            m_appStateManager.addAppStateListener(this);
        }
        
        // Applies the current state at once, because a device selected before registration
        // produced no deviceChanged call here.
        deviceChanged(m_appStateManager.getActiveDevice(), m_appStateManager);
    }
    
    public void terminate() {
        if (m_appStateManager != null) {
            m_appStateManager.removeAppStateListener(this);
            m_appStateManager = null;
        }
        
        if (m_currentDevice != null) {
            m_currentDevice.removeDeviceListener(m_deviceLabelAdapter);
            m_currentDevice = null;
        }
        
        m_deviceMenu = null;
    }

    /**
     * deviceChanged callback of {@link AppStateListenerAdapter}. The new selected
     * device is passed
     * 
     * @param device The newly selected device
     * @param info The app state info
     */
    @Override
    public void deviceChanged(IDeviceObject device, IAppStateInfo info) {
        // Detaching before reassigning keeps the adapter on at most one device, so label events
        // from a deselected device no longer reach the menu.
        if (m_currentDevice != null) {
            m_currentDevice.removeDeviceListener(m_deviceLabelAdapter);
        }
        m_currentDevice = device;
        if (m_currentDevice != null) {
            m_currentDevice.addDeviceListener(m_deviceLabelAdapter);
        }
        
        updateExtMenu(device);
    }

    /**
     * Updates the extensions menu for the new device. The extended items are rebuilt
     * 
     * @param device The currently selected device
     */
    void updateExtMenu(IDeviceObject device) {
        InternalCommonContext l_context = m_menuBar.createDeviceContext(device);
        String[] l_menus = MENU.getMenus();
        // Index 0 of the menu list is skipped; with four names, only entries 1, 2 and 3 are
        // rebuilt.
        for (int i = 1; i < l_menus.length; i++) {
            JComponent[] l_menuItems = null;
            if (device != null) {
                IMenuInfo l_menuInfo = FrontendResources.getMenuInfo(device, l_menus[i]);
                if (l_menuInfo != null) {
                    l_menuItems = MenuBuilder.buildMenuItems(l_menuInfo);
                }
            }
            
            // With no device or no menu info, the menu's extended items are cleared with null
            // items and a null context. The warning is then logged once per menu, which includes
            // every pass with a null device.
            if (l_menuItems != null) {
                m_menuBar.updateExtendedItems(l_menus[i], l_menuItems, l_context);
            } else {
                m_menuBar.updateExtendedItems(l_menus[i], null, null);
                LOG.log(Level.WARNING, "Got no MenuItems from MenuInfo!");
            }
        }
        
        updateDeviceLabel();
    }

    /**
     * Updates the device label
     */
    void updateDeviceLabel() {
        
        // The caption follows the manager's active device, not the device given to deviceChanged.
        // After mapDevice fires some other device, the menus show that device while the caption
        // still names the active one.
        if (m_appStateManager != null) {
            IDeviceObject l_device = m_appStateManager.getActiveDevice();
            if (m_deviceMenu != null) {
                if (l_device != null) {
                    String l_label = DeviceUtils.getNameAndLabel(l_device);
                    m_deviceMenu.setText(l_label);
                } else {
                    // re-applying the action restores the default menu text
                    Action l_action = m_deviceMenu.getAction();
                    // Clearing first makes the next setAction a real change; a Swing button
                    // ignores setAction with an action equal to its current one, so the text would
                    // not reset.
                    m_deviceMenu.setAction(null);
                    m_deviceMenu.setAction(l_action);
                }
            }
        }
    }
}
