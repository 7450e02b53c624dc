package de.galrivio.sopas.framework.frontend.menu.menubar;

import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.menu.IInternalCommonContextAware;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.menuparser.MenuInfo;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.menu.MENU;
import de.galrivio.sopas.framework.frontend.menu.MenuBuilder;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.menu.items.ETMenu;
import de.galrivio.sopas.framework.frontend.menu.menubar.automation.DeviceMenuUpdater;
import de.galrivio.sopas.framework.frontend.menu.menubar.policy.ToolMenuPolicyFactory;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.KeyStroke;

/**
 * Implements a Menu Bar that can refer to dynamic created Menu.
 */
public class ETMenuBar extends JMenuBar {

    /**
     * The logger.
     */
    private static final Logger LOG = Logger.getLogger(ETMenuBar.class.getName());

    /**
     * Preference keys "0" to "3" are read, and any entry stored under a higher index is ignored.
     */
    private static final int RECENT_PROJECTS_LIST_SIZE = 4;

    private final List<String> m_recentProjects = new ArrayList<>();
    private InternalCommonContext m_commonContext;
    private Map<String, ETMenu> m_menuByName = new HashMap<>();
    /**
     * Keeps the last array passed per menu so the next updateExtendedItems call can remove and
     * terminate exactly those items. A value may be null.
     */
    private final Map<String, JComponent[]> m_extItemsByName = new HashMap<>();
    private IAppStateManager m_appStateManager;
    private DeviceMenuUpdater m_deviceMenuUpdater;
    private IETDevice m_etDevice;
    private ChangeListener<Object> m_labelChangedListener;
    private ILayout m_layout;

    /**
     * Constructor.
     * @param appStateManager the Application State Manager.
     * @param layout the layout the menus are loaded for.
     */
    public ETMenuBar(final IAppStateManager appStateManager, final ILayout layout) {
        super();
        m_layout = layout;
        m_appStateManager = appStateManager;
        // hook key-stroke for debug purpose
        getActionMap().put("Dump", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                final String[] l_menus = MENU.getMenus();
                for (int i=0; i < l_menus.length; i++) {
                    final ETMenu l_menu = m_menuByName.get(l_menus[i]);
                    System.out.println("Menu "+l_menus[i]+" visible = "+l_menu.isVisible() + ", enabled = "+l_menu.isEnabled());
                }
            }
        });
        // Alt+D anywhere in the focused window prints each menu's visible and enabled state. This
        // is only meaningful after initialize has built the menus.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_DOWN_MASK), "Dump");
    }

    /**
     * Builds the Menu and MenuItems.
     */
    private void initializeMenuItems(final InternalCommonContext menuContext) {
        // Clearing first makes a repeated call rebuild from scratch instead of appending a second
        // set of menus.
        m_menuByName.clear();
        removeAll();

        // 1. Build Menu
        final String[] l_menus = MENU.getMenus();
        for (int i=0; i<l_menus.length; i++) {
            // Create Menus from external resources
            final MenuInfo l_menuInfo = FrontendResources.getMenuInfo(m_layout, l_menus[i]);
            // A menu without resource info is logged and skipped. It then has no entry in
            // m_menuByName, and later lookups by that name return null.
            if (l_menuInfo != null) {
                final ETMenu l_menu = MenuBuilder.buildETMenu(l_menuInfo);
                m_menuByName.put(l_menus[i], l_menu);
                // add the new menu to the menu bar
                add(l_menu);

                // 2. Now initialize Menu
                l_menu.initialize(menuContext);
            }
            else {
                LOG.log(Level.SEVERE, "Error loading menu {0}.", l_menus[i]);
            }
        }

        // 3. initialize Recent Projects
        readRecentProjects();
    }


    /**
     * Replaces the extended Menu Items of the given Menu with the given ones.
     *
     * @param menuName the name of the menu item to which the extended menu belongs
     * @param menuItems menu items to be displayed in the menu
     * @param context The context the new menu items are initialized with
     */
    public void updateExtendedItems(final String menuName, JComponent[] menuItems, InternalCommonContext context) {
        // menuName must be a menu loaded by initializeMenuItems. Old items are removed and
        // terminated before any new item is added.
        final ETMenu l_menu = m_menuByName.get(menuName);
        final JComponent[] l_oldExtItems = m_extItemsByName.get(menuName);
        if (l_oldExtItems != null) {
            for (int i=0; i<l_oldExtItems.length; i++) {
                l_menu.remove(l_oldExtItems[i]);
                if (l_oldExtItems[i] instanceof IInternalCommonContextAware) {
                    ((IInternalCommonContextAware)l_oldExtItems[i]).terminate();
                }
            }
        }

        if (menuItems != null) {
            for (int i=0; i<menuItems.length; i++) {
                // New items get their context before they are added, so they are initialized by
                // the time they appear in the menu.
                if (menuItems[i] instanceof IInternalCommonContextAware) {
                    ((IInternalCommonContextAware)menuItems[i]).initialize(context);
                }
                l_menu.add(menuItems[i]);
            }
        }
        // Storing null is allowed, and the next call then has no old items to remove.
        m_extItemsByName.put(menuName, menuItems);
    }


    /**
     * Initialize MenuBar for the given device.
     * Will do:
     * <ul>
     * <li>- build and initialize all menu items
     * <li>- initialize the menu state strategy context ("enabled" state of the menu items)
     * </ul>
     * @param device the device delegate
     */
    public void initialize(final IDeviceObject device) {

        // create the policy factory.
        final ToolMenuPolicyFactory l_policyFactory = new ToolMenuPolicyFactory(m_appStateManager);


        // create common context needed for this menu
        m_commonContext = new InternalCommonContext(m_layout.getDeviceWindow(), device, l_policyFactory, null);

        // The context is built first because every menu is initialized with it.
        initializeMenuItems(m_commonContext);

        m_deviceMenuUpdater = new DeviceMenuUpdater(this);
        // This runs after the menus are built, since the updater is handed the loaded "DeviceMenu"
        // entry.
        final ETMenu l_deviceMenu = m_menuByName.get("DeviceMenu");
        m_deviceMenuUpdater.initialize(m_appStateManager, l_deviceMenu);
        // The device must be a CoreDeviceWrapper. Any other IDeviceObject fails here with a
        // ClassCastException.
        m_etDevice = ((CoreDeviceWrapper)device).getDelegate();
        // The listener is held in a field so terminate can remove the same instance.
        m_labelChangedListener = new LabelChangedListener();
        m_etDevice.labelProperty().addListener(m_labelChangedListener);
        EventBus.register(this);
    }

    /**
     * Action DISPOSE.
     */
    public void terminate() {
        // Unregistering first means no bus events reach the bar while it is being torn down.
        EventBus.unregister(this);
         // deInitialize submenu-listener
        if (m_deviceMenuUpdater != null) {
            m_deviceMenuUpdater.terminate();
            m_deviceMenuUpdater = null;
        }
        // Requires a prior initialize. The listener is removed before m_etDevice is cleared
        // because the listener reads that field.
        m_etDevice.labelProperty().removeListener(m_labelChangedListener);
        m_etDevice = null;

        // The count is taken once. Components are only removed afterwards by removeAll, so the
        // indices stay valid during the loop.
        final int l_nbComponent = getComponentCount();
        for (int i=0; i<l_nbComponent; i++) {
            final Component l_component = getComponent(i);
            if (l_component instanceof ETMenu) {
                ((ETMenu)l_component).terminate();
            }
        }
        m_menuByName.clear();
        m_extItemsByName.clear();
        m_commonContext = null;
        m_layout = null;
        removeAll();
    }

    /**
     * Creates a common context for menu-item.
     * @param device the device to create the context for.
     * @return the created context.
     */
    public InternalCommonContext createDeviceContext(final IDeviceObject device) {
        // note that we create a new Context for those devices
        final Container l_container = m_commonContext.getContainer();
        // Requires initialize to have run. The new context shares container and factories with the
        // bar's context and differs only in the device.
        final IPolicyFactory l_policyFactory = m_commonContext.getDefaultPolicyFactory();
        final IActionDecoratorFactory l_actionDecoratorFactory = m_commonContext.getActionDecoratorFactory();
        return new InternalCommonContext(l_container, device, l_policyFactory, l_actionDecoratorFactory);
    }

    /**
     * read Recent projects stored in preferences.
     */
    private void readRecentProjects() {
        m_recentProjects.clear();
        final Preferences l_recentProjects = ETPrefs.getUserPrefs("RecentProjects");
        for (int i=0; i<RECENT_PROJECTS_LIST_SIZE; i++) {
            // Missing keys give null and are skipped, so the list holds 0 to 4 names in index
            // order.
            final String l_fname = l_recentProjects.get(String.valueOf(i), null);
            if (l_fname != null) {
                m_recentProjects.add(l_fname);
            }
        }
    }

    private class LabelChangedListener implements ChangeListener<Object> {
        @Override
        public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
            // The JavaFX change may be reported off the Swing thread, so the menu update goes
            // through SwingUtil instead of running here.
            SwingUtil.invokeThreadSafeDontWait(new Runnable() {
                @Override
                public void run() {
                    final ETMenu l_deviceMenu = m_menuByName.get("DeviceMenu");
                    // This reads the current label rather than newValue, so the text shows the
                    // latest value when the runnable finally runs.
                    l_deviceMenu.setText(m_etDevice.getLabel());
                }
            });
        }
    }
}
