/*
 * Records the device pages a tab view panel shows as a navigable history and drives navigation
 * through the page manager. A LocationTracker reports view and focus changes: a newly shown device
 * page appends an entry, and focus moving inside the current view stores the component's name on
 * the current entry. Navigating to an entry hands its page and control name to the page manager,
 * hiding a page drops its entries, and at-first or at-last state changes are passed on to
 * registered listeners. initialize must come first and sets the maximum size from the
 * "TabHistorySize" setting.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePage;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.layout.IPageManager;
import de.galrivio.sopas.framework.frontend.layout.IPageManagerListener;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.automation.LocationTracker;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl.HistoryEntry;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl.HistoryNavigator;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.impl.IHistoryFilter;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.utils.ListenerSupport;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public final class TabHistoryManager extends HistoryNavigator implements ITabHistoryManager {
	
	private static final Logger LOG = Logger.getLogger(TabHistoryManager.class.getName());

	/**
	 * Source of view and focus change events, fed by the panel passed to initialize.
	 */
	private final LocationTracker m_locationTracker = new LocationTracker();
	private final LocationObserver m_locationObserver = new LocationObserver();
	private final PageManagerListener m_pageManagerListener = new PageManagerListener();
	
	private IPageManager m_pageManager;
	private ITabViewPanel m_panel;
	
	private final TabHistoryListenerSupport m_listeners = new TabHistoryListenerSupport();

	public void initialize(ITabViewPanel panel, IPageManager pageManager) {
		this.m_panel = panel;
		this.m_pageManager = pageManager;
		this.m_pageManager.addPageManagerListener(m_pageManagerListener);

		this.m_locationTracker.addLocationListener(m_locationObserver);
		this.m_locationTracker.initialize(m_panel);
		
		String l_strVal = ETPrefs.getUserSetting("TabHistorySize");
		// A non-numeric setting throws NumberFormatException out of initialize.
		setMaxSize(Integer.valueOf(l_strVal));
	}

	public void terminate() {
		this.m_locationTracker.terminate();
		this.m_locationTracker.removeLocationListener(m_locationObserver);
		this.m_pageManager.removePageManagerListener(m_pageManagerListener);
	}

	public void addTabHistoryListener(ITabHistoryListener listener) {
		m_listeners.addListener(listener);
	}
	
	public void removeTabHistoryListener(ITabHistoryListener listener) {
		m_listeners.removeListener(listener);
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		// add New Entry for the current view
		Component l_currentView = m_locationTracker.getCurrentView();
		if (l_currentView instanceof IDevicePage) {
			DevicePageIdent l_ident = ((IDevicePage) l_currentView).getIdent();
			addNewHistoryEntry(l_ident);
		}
	}

	Component getCurrentView() {
		return m_locationTracker.getCurrentView();
	}

	void addNewHistoryEntry(DevicePageIdent ident) {
		HistoryEntry l_the = new HistoryEntry(ident);
		this.addEntry(l_the);
		LOG.log(Level.INFO, new StringBuilder("New TabHistory Entry: ").append(ident).toString());
	}

	void setFocusedComponent(String componentName) {
		// Does nothing when the history has no current entry; the stored name may be null if the
		// component has none.
		HistoryEntry l_the = getCurrentEntry();
		if (l_the != null) {
			l_the.setControlName(componentName);
			LOG.log(Level.INFO, new StringBuilder("Updating focused Component to ").append(componentName).toString());
		}
	}

	/** override */
	@Override
	protected void navigateTo(HistoryEntry currentEntry) {
		DevicePageIdent l_ident = currentEntry.getIdent();
		String l_controlName = currentEntry.getControlName();
		// Both the page ident and the name of the control last focused on that page are handed to
		// the page manager.
		m_pageManager.gotoPage(l_ident, l_controlName, false);
		LOG.log(Level.INFO, new StringBuilder("Navigating TabHistory to Control ").append(l_controlName).append(
				" on DevicePage ").append(l_ident).toString());
	}

	/** override */
	@Override
	protected void isAtFirstPositionChanged(boolean atFirstPosition) {
		// Relays the base class's position notifications to the registered ITabHistoryListener
		// instances.
		m_listeners.fireIsAtFirstPositionChanged(atFirstPosition);
	}

	/** override */
	@Override
	protected void isAtLastPositionChanged(boolean atLastPosition) {
		m_listeners.fireIsAtLastPositionChanged(atLastPosition);
	}

	/** ListenerSupport providing specific fire methods. */
	static class TabHistoryListenerSupport extends ListenerSupport<ITabHistoryListener> {
		
		public void fireIsAtLastPositionChanged(boolean atLastPosition) {
			Object[] l_listeners = this.getListenerArray();
			// Each listener is called in array order on the calling thread.
			for (int i = 0; i < l_listeners.length; i++) {
				((ITabHistoryListener) l_listeners[i]).isAtLastPositionChanged(atLastPosition);
			}
		}
		
		public void fireIsAtFirstPositionChanged(boolean atFirstPosition) {
			Object[] l_listeners = this.getListenerArray();
			for (int i = 0; i < l_listeners.length; i++) {
				((ITabHistoryListener) l_listeners[i]).isAtFirstPositionChanged(atFirstPosition);
			}
		}	
		
	}
	
	class LocationObserver implements LocationTracker.ILocationListener {
		public void viewChanged(Component oldView, Component newView) {
			// Only consecutive repeats are suppressed: views A, A, B add entries A and B, while A,
			// B, A adds three entries.
			if (newView instanceof DevicePage) {
				DevicePageIdent l_ident = ((DevicePage)newView).getIdent();
				HistoryEntry l_the = getCurrentEntry();
				if (l_the==null || !(l_the.getIdent().equals(l_ident))) {
					addNewHistoryEntry(l_ident);
				}
			}
		}

		public void componentChanged(Component oldComponent, Component newComponent) {
			Component l_currentView = getCurrentView();
			// Focus changes outside the current view, or when there is no view, are ignored, so a
			// control name is only stored on the entry of the page that contains it.
			if (newComponent != null && l_currentView != null
					&& SwingUtilities.isDescendingFrom(newComponent, l_currentView)) {
				String l_name = newComponent.getName();
				setFocusedComponent(l_name);
			}
		}

	}
	
	class PageManagerListener implements IPageManagerListener {

		/** remove all current Entries for the closed Page */
		public void pageHidden(final DevicePageIdent ident) {
			// The filter matches every entry with the hidden page's ident, wherever it sits in the
			// history.
			removeEntries(new IHistoryFilter() {
				public boolean accept(HistoryEntry entry) {
					return ident.equals(entry.getIdent());
				}
			});
		}

	}

}
