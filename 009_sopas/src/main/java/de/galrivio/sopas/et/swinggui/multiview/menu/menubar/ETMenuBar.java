/*
 * Builds and manages the main menu bar: one menu for each name from MENU that has menu info. Each
 * menu is initialized with a shared cross-device context whose policies come from a
 * ToolMenuPolicyFactory over the application state manager. initialize must come first with a
 * non-null manager; it builds the menus and hands the "DeviceMenu" to a DeviceMenuUpdater.
 * updateExtendedItems swaps extra items per menu, createDeviceContext derives per-device contexts
 * from the shared one, and terminate shuts down the updater and all menus. Alt+D prints each
 * menu's visible and enabled state to standard output.
 */
package de.galrivio.sopas.et.swinggui.multiview.menu.menubar;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.IInternalCommonContextAware;
import de.galrivio.sopas.et.swinggui.multiview.menu.menubar.automation.DeviceMenuUpdater;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuInfo;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.menu.MENU;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenu;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**
 * Represents the main menu bar of the tool.
 * 
 */
public class ETMenuBar extends JMenuBar {
	private static final long serialVersionUID = -5617528802471955597L;
	
	private static final Logger LOG = Logger.getLogger(ETMenuBar.class.getName());

	private InternalCommonContext m_commonContext;

	/**
	 * Static, so every instance shares this name-to-menu map, and each initializeMenuItems call
	 * rebuilds it from scratch.
	 */
	private static Map<String, ETMenu> ms_menuByName = new HashMap<String, ETMenu>();
	/**
	 * For each menu name, holds the items last added by updateExtendedItems, so the next call can
	 * remove and terminate them.
	 */
	private final Map<String, JComponent[]> m_extItemsByName = new HashMap<String, JComponent[]>();

	private IAppStateManager m_appStateManager;
	
	/** Listener to react on current device changes and update the DeviceMenu component accordingly. */
	private DeviceMenuUpdater m_deviceMenuUpdater;

	private JFrame m_rootWindow;

	public ETMenuBar() {
		getActionMap().put("Dump", new AbstractAction() {

			private static final long serialVersionUID = -6821254969327395570L;

			public void actionPerformed(ActionEvent e) {
				String[] l_menus = MENU.getMenus();
				for (int i = 0; i < l_menus.length; i++) {
					ETMenu l_menu = ms_menuByName.get(l_menus[i]);
					System.out.println("Menu " + l_menus[i] + " visible = " + l_menu.isVisible() + ", enabled = " + l_menu.isEnabled());
				}
			}
		});
		// The binding fires whenever the bar's window has focus, not only when the bar itself has
		// focus.
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK), "Dump");
	}

	void initializeMenuItems(InternalCommonContext menuContext) {
		// Clearing and removing first makes a rebuild replace the menus instead of adding
		// duplicates.
		ms_menuByName.clear();
		removeAll();

		String[] l_menus = MENU.getMenus();
		for (int i = 0; i < l_menus.length; i++) {
			MenuInfo l_menuInfo = FrontendResources.getMenuInfo(l_menus[i]);

			if (l_menuInfo != null) {
				ETMenu l_menu = MenuBuilder.buildETMenu(l_menuInfo);
				ms_menuByName.put(l_menus[i], l_menu);

				add(l_menu);

				// Initialize menu with global context (cross-device):
				l_menu.initialize(menuContext);
			} else {
				// A name without menu info is logged and skipped, so it gets no entry in the map
				// or on the bar.
				LOG.log(Level.SEVERE, "Error loading menu {0}.", l_menus[i]);
			}
		}
	}

	/**
	 * Replaces a menu's previous extra items. Old items are removed and terminated if they are
	 * context aware; new ones are initialized with the given context before they are added.
	 * Passing null removes the old items and records none.
	 */
	public void updateExtendedItems(String menuName, JComponent[] menuItems, InternalCommonContext context) {
		ETMenu l_menu = ms_menuByName.get(menuName);

		JComponent[] l_oldExtItems = m_extItemsByName.get(menuName);

		if (l_oldExtItems != null) {
			for (int i = 0; i < l_oldExtItems.length; i++) {
				l_menu.remove(l_oldExtItems[i]);
				if (l_oldExtItems[i] instanceof IInternalCommonContextAware) {
					((IInternalCommonContextAware) l_oldExtItems[i]).terminate();
				}
			}
		}

		if (menuItems != null) {
			for (int i = 0; i < menuItems.length; i++) {
				if (menuItems[i] instanceof IInternalCommonContextAware) {
					((IInternalCommonContextAware) menuItems[i]).initialize(context);
				}
				l_menu.add(menuItems[i]);
			}
		}

		m_extItemsByName.put(menuName, menuItems);
	}

	public void initialize(JFrame rootWindow, IAppStateManager appStateMgr) {
		m_rootWindow = rootWindow;
		m_appStateManager = appStateMgr;
		
		if (m_appStateManager != null) {
			ToolMenuPolicyFactory l_policyFactory = new ToolMenuPolicyFactory(m_appStateManager);
			// Only this path builds the context and menus; with a null manager the bar stays
			// empty.
			m_commonContext = new InternalCommonContext(m_rootWindow, null, l_policyFactory, null);
			
			initializeMenuItems(m_commonContext);
			m_deviceMenuUpdater = new DeviceMenuUpdater(this);
			
			// Looked up after initializeMenuItems, because that call fills the map.
			ETMenu l_deviceMenu = ms_menuByName.get("DeviceMenu");
			m_deviceMenuUpdater.initialize(m_appStateManager, l_deviceMenu);
		}
	}

	public JFrame getRootWindow() {
		return m_rootWindow;
	}

	public void terminate() {
		// Does nothing unless initialize ran with a non-null manager.
		if (m_appStateManager != null) {
			if (m_deviceMenuUpdater != null) {
				m_deviceMenuUpdater.terminate();
				m_deviceMenuUpdater = null;
			}
			for (int i = 0; i < getComponentCount(); i++) {
				Component l_component = getComponent(i);
				if (l_component instanceof ETMenu) {
					((ETMenu) l_component).terminate();
				}
			}
			m_appStateManager = null;
			m_commonContext = null;
		}
	}

	/**
	 * Needs the shared context built by initialize. It keeps that context's container, policy
	 * factory and action decorator factory and only sets the device.
	 */
	public InternalCommonContext createDeviceContext(IDeviceObject device) {
		Container l_container = m_commonContext.getContainer();
		IPolicyFactory l_policyFactory = m_commonContext.getDefaultPolicyFactory();
		IActionDecoratorFactory l_actionDecoratorFactory = m_commonContext.getActionDecoratorFactory();

		return new InternalCommonContext(l_container, device, l_policyFactory, l_actionDecoratorFactory);
	}

}
