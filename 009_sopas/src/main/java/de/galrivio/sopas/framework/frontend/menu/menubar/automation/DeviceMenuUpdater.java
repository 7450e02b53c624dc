/*
 * Keeps the menu bar in step with the application's active device: whenever the app-state manager
 * reports a device change, it rebuilds the extended items of each named menu from that device's
 * menu info and refreshes the device menu's text. initialize supplies the device menu, registers
 * with the manager, and replays the current active device through deviceChanged. deviceChanged
 * moves the label listener to the new device and runs updateExtMenu, which ends with
 * updateDeviceLabel. terminate undoes these registrations and expects initialize to have set the
 * device menu first.
 */
package de.galrivio.sopas.framework.frontend.menu.menubar.automation;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.framework.common.DeviceListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.frontend.menu.IMenuInfo;
import de.galrivio.sopas.framework.frontend.menu.MENU;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenu;
import de.galrivio.sopas.framework.frontend.menu.menubar.ETMenuBar;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.services.common.AppStateListenerAdapter;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;

import org.apache.commons.lang.ArrayUtils;

/**
 * Updates the external menu of the menu bar.
 * 
 *
 */
public class DeviceMenuUpdater extends AppStateListenerAdapter
{
	private static final Logger LOG = Logger.getLogger(DeviceMenuUpdater.class.getName());

	private ETMenuBar m_menuBar;
	/**
	 * One shared instance, so the same object that is added to a device can be removed from it
	 * later.
	 */
	private final DeviceLabelAdapter m_deviceLabelAdapter;

	private IAppStateManager m_appStateManager;
	private IDeviceObject m_currentDevice;
	private ETMenu m_deviceMenu;

	/**
	 * Adapter for device labels
	 */
	class DeviceLabelAdapter extends DeviceListenerAdapter
	{
		@Override
		public void labelChanged(Object src, String newLabel, String instanceName)
		{
			updateDeviceLabel();
		}
	}

	/**
	 * Creates a new DeviceMenuUpdater
	 * 
	 * @param menuBar
	 *            menu bar to be updated
	 */
	public DeviceMenuUpdater(ETMenuBar menuBar)
	{
		this.m_menuBar = menuBar;
		this.m_deviceLabelAdapter = new DeviceLabelAdapter();
	}

	public void initialize(IAppStateManager manager, ETMenu deviceMenu)
	{
		m_deviceMenu = deviceMenu;

		// Only the first manager is kept and registered; a later initialize call still refreshes
		// the menus but reuses the earlier manager.
		if (m_appStateManager == null)
		{
			m_appStateManager = manager;
			m_appStateManager.addAppStateListener(this);
		}
		deviceChanged(m_appStateManager.getActiveDevice(), m_appStateManager);
	}

	public void terminate()
	{
		if (m_appStateManager != null)
		{
			m_appStateManager.removeAppStateListener(this);
			m_appStateManager = null;
		}
		if (m_currentDevice != null)
		{
			m_currentDevice.removeDeviceListener(m_deviceLabelAdapter);
			m_currentDevice = null;
		}
		m_deviceMenu.terminate();
		m_deviceMenu = null;
	}

	@Override
	public void deviceChanged(IDeviceObject device, IAppStateInfo info)
	{
		// The listener comes off the old device first, so label changes on a device that is no
		// longer active no longer trigger updateDeviceLabel.
		if (m_currentDevice != null)
		{
			m_currentDevice.removeDeviceListener(m_deviceLabelAdapter);
		}

		m_currentDevice = device;
		if (m_currentDevice != null)
		{
			m_currentDevice.addDeviceListener(m_deviceLabelAdapter);
		}

		updateExtMenu(device);
	}

	/**
	 * Updates the external menu of the menu bar.
	 * 
	 * @param device
	 *            the current device
	 */
	void updateExtMenu(IDeviceObject device)
	{
		// One context is built per update and shared by every menu filled in the loop below.
		InternalCommonContext l_context = m_menuBar.createDeviceContext(device);

		String[] l_menus = MENU.getMenus();

		// Starts at index 1, so the first name returned by MENU.getMenus() is never updated here.
		for (int i = 1; i < l_menus.length; i++)
		{
			JComponent[] l_menuItems = null;
			if (device != null)
			{
				IMenuInfo l_menuInfo = FrontendResources.getMenuInfo(device, l_menus[i]);
				if (l_menuInfo != null)
				{
					l_menuItems = MenuBuilder.buildMenuItems(l_menuInfo);
				}

				// append the CommunicationMenu items to the DeviceMenu items
				if ("DeviceMenu".equals(l_menus[i]))
				{
					// Communication items go after the device items, for example 3 device items
					// plus 2 communication items give 5 entries. If the device menu gave null,
					// ArrayUtils.addAll returns just the communication items.
					IMenuInfo l_commMenuInfo = FrontendResources.getMenuInfo(device, "CommunicationMenu");
					if (l_commMenuInfo != null)
					{
						JComponent[] l_commMenuItems = MenuBuilder.buildMenuItems(l_commMenuInfo);
						JComponent[] l_mergedMenuItems = (JComponent[]) ArrayUtils.addAll(l_menuItems,
								l_commMenuItems);
						l_menuItems = l_mergedMenuItems;
					}
				}
			}

			if (l_menuItems != null)
			{
				m_menuBar.updateExtendedItems(l_menus[i], l_menuItems, l_context);
			}
			else
			{
				// Runs when there is no device or no menu info; the menu's extended items are
				// cleared with a null context.
				m_menuBar.updateExtendedItems(l_menus[i], null, null);
				LOG.log(Level.WARNING, "Got no MenuItems from MenuInfo!");
			}
		}

		updateDeviceLabel();
	}

	/**
	 * Updates the label text for the device label in the menu bar
	 */
	void updateDeviceLabel()
	{
		if (m_appStateManager != null)
		{
			// Reads the manager's active device rather than m_currentDevice, and does nothing once
			// terminate has cleared the manager.
			IDeviceObject l_device = m_appStateManager.getActiveDevice();

			if (m_deviceMenu != null)
			{
				if (l_device != null)
				{
					String l_label = DeviceUtils.getNameAndLabel(l_device);
					m_deviceMenu.setText(l_label);
				}
				else
				{
					// there is no active device!
					Action l_action = m_deviceMenu.getAction();
					// AbstractButton.setAction returns early when given an equal action, so
					// clearing it first forces the button to reapply the action's properties,
					// resetting the text.
					m_deviceMenu.setAction(null);
					m_deviceMenu.setAction(l_action);
				}
			}
		}
	}

	public void removeMenuBar(ETMenuBar etMenuBar)
	{
		m_menuBar.removeAll();
		m_menuBar = null;
	}

}
