/*
 * Keeps the device tree and the tabbed view area in step on the Swing event thread. Selecting a
 * device page in the tree selects the matching tab, and switching tabs or moving keyboard focus
 * into a tab view selects the matching tree node. Tree selections also push the chosen device, or
 * null, into the application state manager. initialize must run before events can flow, and
 * terminate unregisters every listener. The two hold flags stop each sync direction from echoing
 * back through the other direction's listener.
 */
package de.galrivio.sopas.et.swinggui.multiview.layout.defaultui.automation;

import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.context.IDeviceContext;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class TreeTabCoordinator
{
	private ITreeController m_treeController;
	private ITabViewController m_tabViewController;
	
	/**
	 * True while updateFromTree drives the tabs. The tab selection event this causes reaches
	 * updateFromTabs, which sees the flag and leaves the tree alone.
	 */
	private boolean m_holdTabViewUpdates;
	/**
	 * Mirror flag set by updateFromTabs, so the tree selection event it triggers does not select a
	 * tab again.
	 */
	private boolean m_holdTreeUpdates;
	
	private class TreeSelectionListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			Object l_newValue = evt.getNewValue();
			if (l_newValue instanceof IDeviceContext)
			{
				IDeviceContext l_deviceContext = (IDeviceContext) l_newValue;
				// The device is set for any device context, even one without a page or one that
				// arrives while tree updates are held.
				m_appStateManager.setDevice(l_deviceContext.getDevice());
				
				if (l_newValue instanceof IDevicePageContext)
				{
					DevicePageIdent l_ident = ((IDevicePageContext) l_newValue).getDevicePageIdent();
					if (l_ident != null)
					{
						updateFromTree(l_ident);
					}
				}
			}
			else
			{
				// Any new value that is not a device context, including null, clears the active
				// device.
				m_appStateManager.setDevice(null);
			}
		}
		
	}

	private class TabSelectionListener implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			Object l_newValue = evt.getNewValue();
			if (l_newValue instanceof IDevicePage)
			{
				DevicePageIdent l_ident = ((IDevicePage) l_newValue).getIdent();
				updateFromTabs(l_ident);
			}
			else
			{
				// A current view that is not a device page sends null on to the tree's page
				// selection.
				updateFromTabs(null);
			}
		}
	}

	private class TabFocusObserver implements PropertyChangeListener
	{
		private KeyboardFocusManager m_keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		private ITabViewPanel m_tabViewPanel;

		/**
		 * Only the first call takes effect; a later call before terminate keeps the first panel.
		 */
		void initialize(ITabViewPanel tabViewPanel)
		{
			if (m_tabViewPanel == null)
			{
				m_tabViewPanel = tabViewPanel;
				// follow keyboard focus changes to sync the tree with the focused tab view
				m_keyboardFocusManager.addPropertyChangeListener("focusOwner", this);
			}
		}

		void terminate()
		{
			if (m_tabViewPanel != null)
			{
				m_keyboardFocusManager.removePropertyChangeListener("focusOwner", this);
				m_tabViewPanel = null;
			}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			if ("focusOwner".equals(evt.getPropertyName()))
			{
				Component l_focusOwner = (Component) evt.getNewValue();
				// Focus moves outside the tab container are ignored, so only focusing a component
				// inside a tab view syncs the tree again with the current view.
				if (m_tabViewPanel.getContainer().isAncestorOf(l_focusOwner))
				{
					Component l_currentView = m_tabViewPanel.getCurrentView();
					if (l_currentView instanceof IDevicePage)
					{
						DevicePageIdent l_ident = ((IDevicePage) l_currentView).getIdent();
						updateFromTabs(l_ident);
					}
				}
			}
		}

	}

	private TreeSelectionListener m_treeSelectionListener = new TreeSelectionListener();
	private TabSelectionListener m_tabSelectionListener = new TabSelectionListener();
	private IAppStateManager m_appStateManager;
	private TabFocusObserver m_tabFocusObserver = new TabFocusObserver();

	/**
	 * The state manager is replaced on every call. Each controller is taken and listened to only
	 * while none is held, so calling again without terminate keeps the old controllers.
	 */
	public void initialize(IAppStateManager appStateManager, ITreeController treeController, ITabViewController tabViewController)
	{
		m_appStateManager = appStateManager;
		if (m_treeController == null)
		{
			m_treeController = treeController;
			m_treeController.addPropertyChangeListener("CurrentDeviceContext", m_treeSelectionListener);
		}

		if (m_tabViewController == null)
		{
			m_tabViewController = tabViewController;
			ITabViewPanel l_tabViewPanel = m_tabViewController.getTabRootPanel();
			l_tabViewPanel.addPropertyChangeListener("CurrentView", m_tabSelectionListener);
			
			m_tabFocusObserver.initialize(l_tabViewPanel);
		}
	}

	public void terminate()
	{
		if (m_treeController != null)
		{
			m_treeController.removePropertyChangeListener("CurrentDeviceContext", m_treeSelectionListener);
			m_treeController = null;
		}
		if (m_tabViewController != null)
		{
			// The focus observer is stopped before the panel listener is removed. Both use the
			// root panel of the controller that is still set.
			m_tabFocusObserver.terminate();
			ITabViewPanel l_tabViewPanel = m_tabViewController.getTabRootPanel();
			l_tabViewPanel.removePropertyChangeListener("CurrentView", m_tabSelectionListener);
			m_tabViewController = null;
		}
	}

	private void updateFromTree(DevicePageIdent ident)
	{
		Assert.evalAssertion(SwingUtilities.isEventDispatchThread(), "Swing update must be done in the EDT.");
		// Example: the user selects a page node. This sets the hold flag and selects the tab, the
		// tab listener calls updateFromTabs, which returns at once, and then the flag is cleared.
		// A page with no tab, where the lookup gives null, is skipped.
		if (m_tabViewController != null && !m_holdTreeUpdates)
		{
			m_holdTabViewUpdates = true;
			IDevicePage l_devicePage = m_tabViewController.getDevicePageForPageIdent(ident);
			if (l_devicePage != null)
			{
				m_tabViewController.selectViewElementInTab(l_devicePage);
			}
			m_holdTabViewUpdates = false;
		}

	}

	private void updateFromTabs(DevicePageIdent ident)
	{
		Assert.evalAssertion(SwingUtilities.isEventDispatchThread(), "Swing update must be done in the EDT.");
		if (m_treeController != null && !m_holdTabViewUpdates)
		{
			m_holdTreeUpdates = true;
			m_treeController.selectPageNodeByPageIdent(ident);
			m_holdTreeUpdates = false;
		}
	}
}
