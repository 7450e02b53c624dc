/*
 * Keeps a device's always-open pages shown as tabs in a tab view, limited to what the current user
 * level allows. openPages reads the page list from the device's "SimpleUi" extender and shows each
 * allowed page through gotoPage. It records every page with its minimum level in m_pages and then
 * registers a listener on the device's authenticator. On a level change the listener walks
 * m_pages, opening pages that became reachable and hiding pages now above the level. initialize
 * must run before openPages, and terminate unregisters the listener and clears the device and
 * controller.
 */
package de.galrivio.sopas.framework.frontend.layout.legacysimpleui;

import de.galrivio.sopas.devices.extender.sudd.ISimpleUiExtender;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IApplicationContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageFactory;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.layout.AbstractPageManager;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.sudd.vid.simpleui.AlwaysOpenPageInfo;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DevicePagesController extends AbstractPageManager {

	private ITabViewController m_tabViewController;
	/**
	 * Holds every always-open page of the device, allowed or not, with its minimum user level, so
	 * the listener can reopen or hide it later.
	 */
	private Map<DevicePageIdent, UserLevel> m_pages = new HashMap<DevicePageIdent, UserLevel>();
	private IDeviceObject m_device;
	/**
	 * Created once so the same instance is added in openPages and removed in terminate.
	 */
	private final IAuthenticatorListener m_userLevelListener;


	public DevicePagesController() {
		m_userLevelListener = new UserLevelListener();
	}


	void initialize(IApplicationContext context, ITabViewController tabViewController) {
		m_tabViewController = tabViewController;
	}


	/**
	 * Needs initialize first, since gotoPage and the tab selection use m_tabViewController.
	 */
	void openPages(IDeviceObject device) {
		m_device = device;
		List<AlwaysOpenPageInfo> l_alwaysOpenPages = getAlwaysOpenPages(m_device);
		List<IDevicePage> l_pages = new ArrayList<IDevicePage>(l_alwaysOpenPages.size());
		for(AlwaysOpenPageInfo l_pageInfo : l_alwaysOpenPages) {
			DevicePageIdent l_ident = new DevicePageIdent(m_device, null, l_pageInfo.getDevicePageName());
			UserLevel l_userLevel = UserLevel.fromInt(l_pageInfo.getMinUserLevel().intValue());
			
			if (m_device.getAuthenticator().getCurrentUserLevel().includes(l_userLevel)) {
				// only add to view if user is allowed to see
				IDevicePage l_page = gotoPage(l_ident, null, false);
				l_pages.add(l_page);
			}
			// add to page map to later reopen when user level increases
			m_pages.put(l_ident, l_userLevel);
		}
		
		// select first tab if there was at least one added
		if(l_pages.size() > 0) {
			// Selects the first page opened in this call, in the extender's list order.
			m_tabViewController.selectViewElementInTab(l_pages.get(0));
		}
		
		// Registered only after the loop, so the listener works on an already filled m_pages.
		m_device.getAuthenticator().addAuthenticatorListener(m_userLevelListener);
	}


	void terminate() {
		// Uses m_device, so this only works after openPages has set it.
		m_device.getAuthenticator().removeAuthenticatorListener(m_userLevelListener);
		m_device = null;
		m_tabViewController = null;
	}


	private List<AlwaysOpenPageInfo> getAlwaysOpenPages(IDeviceObject device) {
		// The object under "SimpleUi" must implement ISimpleUiExtender, or the cast throws
		// ClassCastException.
		ISimpleUiExtender l_extender = (ISimpleUiExtender) device.getExtender("SimpleUi");
		return l_extender.getAlwaysOpenPages();
	}


	private IDevicePage showDevicePage(final IDeviceObject device, String pageName) {
		// A null page from the factory is returned as is and nothing is added to the view.
		final IDevicePage l_devicePage = DevicePageFactory.createDevicePage(device, null, pageName);

		if (l_devicePage != null) {
			UserLevel l_minUserLevel = UserLevel.MIN;
			UserLevel l_maxUserLevel = UserLevel.MAX;
			String l_conditionName = null;

			// Chains the arguments: the page's own values, including the caption and the full MIN
			// to MAX level range with no condition, have as parent a set holding the device, which
			// has as parent the frontend arguments.
			INamedValues l_parentArgs = new NamedValues();
			l_parentArgs.setParent(FrontendResources.getArguments(null));
			l_parentArgs.setValue("KEY_DEVICE", device);

			INamedValues l_args = new NamedValues();
			if (l_devicePage instanceof DevicePage) {
				String l_captionKey = ((DevicePage) l_devicePage).getCaptionKey();
				if (l_captionKey != null) {
					String l_caption = Resources.getText(device, l_captionKey, l_captionKey);
					l_args.setValue("KEY_NAME", l_caption);
				}
			}
			l_args.setValue("KEY_MIN_USERLEVEL", l_minUserLevel);
			l_args.setValue("KEY_MAX_USERLEVEL", l_maxUserLevel);
			l_args.setValue("Condition", l_conditionName);
			l_args.setParent(l_parentArgs);

			l_devicePage.setArguments(l_args);

			l_devicePage.initialize();

			if (l_devicePage instanceof IShowable) {
				((IShowable) l_devicePage).componentShown();
			}
			// The tab is added on the Swing thread without waiting, so the page may not be in the
			// tab view yet when this method returns.
			SwingUtil.invokeThreadSafeDontWait(new Runnable() {

				@Override
				public void run() {
					m_tabViewController.addViewElementToCurrentTab(l_devicePage);
				}

			});
		}
		return l_devicePage;
	}


	private void hideDevicePage(final DevicePageIdent ident) {
		IDevicePage l_page = m_tabViewController.getDevicePageForPageIdent(ident);
		if (l_page != null) {
			// Removes the tab before notifying the page and terminating it; a page that is not
			// open is ignored.
			m_tabViewController.removeDevicePage(ident);

			if (l_page instanceof IShowable) {
				((IShowable) l_page).componentHidden();
			}
			l_page.terminate();
		}
	}


	@Override
	public IDevicePage gotoPage(DevicePageIdent ident, String controlName, boolean forceNewPageInstance) {
		IDevicePage l_page = null;
		// Reuses and selects an already open page unless a new instance is forced; otherwise a new
		// page is created and added.
		if (!forceNewPageInstance) {
			l_page = m_tabViewController.getDevicePageForPageIdent(ident);
		}

		if (l_page == null) {
			l_page = showDevicePage(ident.getDevice(), ident.getPageName());
		} else {
			m_tabViewController.selectViewElementInTab(l_page);
		}

		if (l_page != null && controlName != null) {
			focusControlOnDevicePage(l_page, controlName);
		}
		return l_page;
	}


	@Override
	public boolean isPageAvailable(DevicePageIdent ident) {
		// a page is available if it is one of the always open pages of its device
		String l_pageName = ident.getPageName();
		// Reads the extender's list on every call; a null page name never matches.
		for(AlwaysOpenPageInfo l_pageInfo : getAlwaysOpenPages(ident.getDevice())) {
			if (l_pageName != null && l_pageName.equals(l_pageInfo.getDevicePageName())) {
				return true;
			}
		}
		return false;
	}
	

	private class UserLevelListener implements IAuthenticatorListener {
		public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel) {
			if(!m_pages.isEmpty()) {
				for(Map.Entry<DevicePageIdent, UserLevel> l_entry : m_pages.entrySet()) {
					DevicePageIdent l_pageIdent = l_entry.getKey();
					UserLevel l_pageUserLevel = l_entry.getValue();
					// Rising level example: a page whose level is above the old one and at or
					// below the new one is opened; pages at or below the old level were already
					// allowed and are skipped. A falling level hides each page above the new
					// level; equal levels change nothing.
					if(oldLevel.lt(newLevel)) {
						// if userlevel increased and is now geq than a page's userlevel add it to view
						if(oldLevel.lt(l_pageUserLevel) && newLevel.gte(l_pageUserLevel)) {
							gotoPage(l_pageIdent, null, false);
						}
					} else if(newLevel.lt(oldLevel)) {
						// if userlevel is lower than a page's userlevel then remove it from view
						if(newLevel.lt(l_pageUserLevel)) { 
							hideDevicePage(l_pageIdent);
						}
					}
				}
			}
		}


		public void hasExclusiveAccessChanged(boolean hasExclusiveAccess) {
			// nothing to do
		}
	}


}
