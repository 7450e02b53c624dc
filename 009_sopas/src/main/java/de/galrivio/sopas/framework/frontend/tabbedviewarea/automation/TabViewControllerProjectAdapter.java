/*
 * Keeps a tabbed view area in step with the user level of one device. initialize stores the
 * device, registers a listener on its authenticator and takes the root tab panel from the
 * controller. Each level change is handed to SwingUtil.invokeThreadSafeDontWait. A lower level
 * first closes that device's view elements whose allowed level range no longer covers the current
 * level; otherwise only the selected view is saved. Then every device page of that device is
 * terminated and re-initialized, and the saved view is selected again. terminate removes the view
 * elements, unregisters the listener and clears the tab history.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.automation;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.TabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TabViewControllerProjectAdapter {

	private final static Logger LOG = Logger.getLogger(TabViewControllerProjectAdapter.class.getName());
	private final static ResourceDriver RES		= ResourceDriver.getResourceDriver(TabViewControllerProjectAdapter.class);
	
	private final TabViewController m_tabViewController;
	/**
	 * Assigned in initialize from the controller's root panel and null before that, so no other
	 * method may run before initialize.
	 */
	private ITabViewPanel m_tabView;
	/**
	 * Selection saved before pages are removed or rebuilt; it is null when the selected component
	 * is not an IViewElement.
	 */
	private IViewElement m_selectedView;
	private DeviceUserLevelObserver m_deviceUserLevelObserver;
	private IDeviceObject m_device;
	
	private class DeviceUserLevelObserver implements IAuthenticatorListener {

		/**
		 * @see de.galrivio.sopas.framework.common.IAuthenticatorListener#userLevelChanged(UserLevel, UserLevel)
		 */
		public void userLevelChanged(final UserLevel oldLevel, final UserLevel newLevel) {

			SwingUtil.invokeThreadSafeDontWait(new Runnable() {
				public void run() {
					// The lower-level branch needs no separate save, because removeInvisiblePages
					// saves the selection before removing anything. With no tab containers,
					// nothing is saved and the view from an earlier change stays stored.
					if (newLevel.lt(oldLevel)) {
						removeInvisiblePages(m_device);
					} else if (m_tabView.getTabContainerCount() > 0) {
						saveSelectedView();
					}

					// Runs after either branch, so pages are rebuilt for the new level whether it
					// rose or fell.
					refreshDevicePages(m_device);
				}
			});
		}

		/**
		 * @see de.galrivio.sopas.framework.common.IAuthenticatorListener#hasExclusiveAccessChanged(boolean)
		 */
		public void hasExclusiveAccessChanged(final boolean hasExclusiveAccess) {
		}
	}
	
	public TabViewControllerProjectAdapter(final TabViewController tabViewController) {
		m_tabViewController = tabViewController;
	}

	public void initialize(final IDeviceObject device) {
		m_device = device;
		m_deviceUserLevelObserver = new DeviceUserLevelObserver();
		// From here on, level changes for this device reach DeviceUserLevelObserver until
		// terminate removes it.
		m_device.getAuthenticator().addAuthenticatorListener(m_deviceUserLevelObserver);
		m_tabView = m_tabViewController.getTabRootPanel();
	}

	public void terminate() {
		removeAllDevicePages(m_device);
		// Pages are removed before the listener is dropped, so a pending change may still refresh
		// an emptied view area.
		m_device.getAuthenticator().removeAuthenticatorListener(m_deviceUserLevelObserver);
		m_deviceUserLevelObserver = null;
		m_tabViewController.getTabHistoryManager().clear();
		// After this, m_device is null, and initialize must run again before the adapter is used.
		m_device = null;
	}
	
	private void selectLastSelectedView() {
		m_tabViewController.selectViewElementInTab(m_selectedView);
	}
	
	private void saveSelectedView() {
		final TabContainer l_currentTabContainer = m_tabView.getCurrentTabContainer();

		// When no tab is selected this is null, and the instanceof test then stores null.
		final Component l_selected = l_currentTabContainer.getSelectedComponent();
		m_selectedView = l_selected instanceof IViewElement ? (IViewElement) l_selected : null;
	}
	
	void removeAllDevicePages(final IDeviceObject device) {
		m_tabViewController.removeAllViewElements();
	}
	
	/**
	 * Saving first keeps the selection that refreshDevicePages restores after tabs have been
	 * removed.
	 */
	void removeInvisiblePages(final IDeviceObject device) {
		if (m_tabView.getTabContainerCount() > 0) {
			saveSelectedView();

			final AbstractComponentVisitor l_visitor = new AbstractComponentVisitor() {

				@Override
				protected int visit(ITabViewPanel rootPanel, TabContainer tabContainer, Component component) {
					if (component instanceof IViewElement) {
						final IViewElement l_viewElement = (IViewElement) component;
						final INamedValues l_args = l_viewElement.getArguments();
						// An element without arguments cannot be matched to a device, so it is
						// left open.
						if (l_args == null) {
							return 0;
						}
						final IDeviceObject l_currentDevice = (IDeviceObject) l_args.getValue("KEY_DEVICE");

						// Compares by identity, so only pages bound to this exact device object
						// are checked.
						if (l_currentDevice == device) {
							UserLevel l_minUserLevel = (UserLevel) l_args.getValue("KEY_MIN_USERLEVEL");
							UserLevel l_maxUserLevel = (UserLevel) l_args.getValue("KEY_MAX_USERLEVEL");
							UserLevel l_userLevel = device.getAuthenticator().getCurrentUserLevel();

							// The bounds come from the page's arguments under KEY_MIN_USERLEVEL
							// and KEY_MAX_USERLEVEL. A page whose range excludes the current level
							// is removed from its own container.
							if (!l_userLevel.isBetween(l_minUserLevel, l_maxUserLevel)) {
								tabContainer.remove((Component) l_viewElement);
							}
						}
					}

					return 0;
				}
			};

			m_tabView.visitTabContainers(l_visitor);
		}
	}
	
	void refreshDevicePages(final IDeviceObject device) {

		final AbstractComponentVisitor l_visitor = new AbstractComponentVisitor() {

			@Override
			protected int visit(ITabViewPanel rootPanel, TabContainer tabContainer, Component component) {
				if (component instanceof IDevicePage) {
					final IDevicePage l_page = (IDevicePage) component;
					final IDeviceObject l_pageDevice = l_page.getIdent().getDevice();

					// A null device refreshes the pages of every device.
					if ((device == null) || (l_pageDevice == device)) {
						try {
							// Terminating before initializing lets the page rebuild itself for the
							// current user level. componentShown then tells a showable page that
							// it is visible again.
							l_page.terminate();
							l_page.initialize();
							
							if (l_page instanceof IShowable) {
								((IShowable) l_page).componentShown();
							}
						} catch (Exception e) {
							// The exception is caught inside visit, so one failing page is logged
							// and reported in a dialog while the visit continues. The dialog text
							// is the resource message followed by the class name.
							final String l_strClassName = component.getClass().getName();
							
							LOG.log(Level.SEVERE, "Failed to refresh device page: " + l_strClassName, e);
							MessageBox.showError(m_tabView.getAWTComponent(), RES.getString("device.page.refresh.error")+l_strClassName);
						}

					}
				}

				return 0;
			}
		};

		m_tabView.visitTabContainers(l_visitor);
		// Refreshing may change the selection, so restore the view saved before the refresh.
		selectLastSelectedView();
	}
}
