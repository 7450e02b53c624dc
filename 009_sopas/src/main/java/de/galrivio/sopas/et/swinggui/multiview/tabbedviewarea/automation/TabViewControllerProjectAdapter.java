package de.galrivio.sopas.et.swinggui.multiview.tabbedviewarea.automation;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.core.IProjectListener;
import de.galrivio.sopas.et.swinggui.multiview.tabbedviewarea.TabViewController;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IShowable;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.ITabViewPanel;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.visitor.AbstractComponentVisitor;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;
import de.galrivio.sopas.utils.Assert;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delegate operations on the <code>TabViewController</code>.
 */
public class TabViewControllerProjectAdapter {

  private static final Logger LOG = Logger.getLogger(TabViewControllerProjectAdapter.class
      .getName());

  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(TabViewControllerProjectAdapter.class);

  /**
   * delegates change events to
   */
  private final TabViewController m_tabViewController;

  private ITabViewPanel m_tabView;

  private final CoreObserver m_coreObserver;

  private IViewElement m_selectedView;

  /**
   * Removes and refreshes the pages of a device when its user level changes.
   */
  class DeviceUserLevelObserver implements IAuthenticatorListener {

    private final IDeviceObject m_device;

    /**
     * c'tor
     *
     * @param a_device
     */
    DeviceUserLevelObserver(IDeviceObject a_device) {
      m_device = a_device;
    }

    /**
     *
     * @see IAuthenticatorListener#userLevelChanged(UserLevel, UserLevel)
     */
    public void userLevelChanged(final UserLevel a_oldLevel, final UserLevel a_newLevel) {

      // The listener may be called from any thread, so the tab work is handed to
      // SwingUtil.invokeThreadSafeDontWait and the caller does not wait for it.
      SwingUtil.invokeThreadSafeDontWait(new Runnable() {
        public void run() {

          // Pages are removed only when the level drops. When it rises, nothing is removed, but
          // every page of the device is still re-initialized below.
          if (a_newLevel.lt(a_oldLevel)) {
            removeInvisiblePages(m_device);
          }
          // re-call的 initialize
          refreshDevicePages(m_device);
        }
      });
    }

    /**
     * Unused
     *
     * @see IAuthenticatorListener#hasExclusiveAccessChanged(boolean)
     */
    public void hasExclusiveAccessChanged(boolean a_hasExclusiveAccess) {
    }
  }

  /**
   * Add listeners to device. On closing, remove corresponding tab pages.
   */
  class ProjectObserver implements IProjectListener {

    /** keeps track of observers, keyed by device */
    private Map<IDeviceObject, DeviceUserLevelObserver> m_registeredObservers = new HashMap<>();

    /** Clears the registered observers. */
    void initialize() {
      // Each initialize starts with an empty map. terminate deregisters the stored listeners
      // before clearing it.
      m_registeredObservers.clear();
    }

    /** Deregisters all observers from their devices. */
    void terminate() {
      if (!m_registeredObservers.isEmpty()) {
        Iterator<Map.Entry<IDeviceObject, DeviceUserLevelObserver>> i = m_registeredObservers
            .entrySet().iterator();

        while (i.hasNext()) {
          Map.Entry<IDeviceObject, DeviceUserLevelObserver> l_entry = i.next();

          IDeviceObject l_device = l_entry.getKey();
          IAuthenticatorListener l_listener = l_entry.getValue();

          // deregister 取消注册
          l_device.getAuthenticator().removeAuthenticatorListener(l_listener);
        }
        // Cleared only after every listener has been removed from its device's authenticator.
        m_registeredObservers.clear();
      }
    }

    /**
     * @see IProjectListener#deviceAdded(IDeviceObject)
     */
    public void deviceAdded(IDeviceObject a_device) {
      DeviceUserLevelObserver l_observer = new DeviceUserLevelObserver(a_device);

      a_device.getAuthenticator().addAuthenticatorListener(l_observer);

      // Keyed by device, so that deviceRemoved and terminate can find the listener to remove.
      m_registeredObservers.put(a_device, l_observer);
    }

    /**
     * Removes all page of the device being removed.
     *
     * @see IProjectListener#deviceRemoved(IDeviceObject)
     */
    public void deviceRemoved(IDeviceObject a_device) {

      // remove all device page
      removeAllDevicePages(a_device);

      // This is null when no observer was registered for this device. In that case there is
      // nothing to remove from the authenticator.
      DeviceUserLevelObserver l_observer = m_registeredObservers.remove(a_device);

      if (l_observer != null) {
        a_device.getAuthenticator().removeAuthenticatorListener(l_observer);
      }
      m_tabViewController.getTabHistoryManager().clear();
    }

    /**
     * Does nothing.
     *
     * @see IProjectListener#modifiedStateChanged(boolean)
     */
    public void modifiedStateChanged(boolean a_modified) {
    }
  } // class ProjectObserver

  /**
   * Observes the core and keeps the project observer attached to the current project.
   */
  class CoreObserver implements ICoreListener {

    private IETCore m_core;

    private IProject m_project;

    private ProjectObserver m_projectObserver;

    /**
     * c'tor
     */
    CoreObserver() {
      m_projectObserver = new ProjectObserver();
    }

    /**
     * Registers at the core and syncs with its current project.
     */
    void initialize(IETCore a_core) {
      // initialize may run only while no core is attached, which means once per terminate.
      Assert.evalAssertion(m_core == null);

      m_core = a_core;

      // The map is reset before registering at the core, so that events from the sync below land
      // in an empty map.
      m_projectObserver.initialize();
      m_core.addCoreListener(this);

      // sync as there might be an already opened project
      projectChanged();
    }

    /**
     * Deregisters from the project and the core.
     */
    void terminate() {
      // terminate requires a preceding initialize.
      Assert.evalAssertion(m_core != null);

      // The project observer is detached from the project first, so no deviceAdded can register
      // new listeners after they are cleared.
      setProject(null);
      m_projectObserver.terminate();
      m_core.removeCoreListener(this);
      m_core = null;
    }

    /**
     * Add a new listener to the opened project and remove old listener from the previous one.
     *
     * @param a_project
     */
    private void setProject(IProject a_project) {

      // The old project always loses the listener before the new one gets it. Passing null only
      // detaches. Passing the same project removes and re-adds the listener, so it is never added
      // twice.
      if (m_project != null) {
        m_project.removeProjectListener(m_projectObserver);
      }
      m_project = a_project;
      if (m_project != null) {
        m_project.addProjectListener(m_projectObserver);
      }
    }

    /**
     *
     * @see ICoreListener#projectChanged()
     */
    public void projectChanged() {
      // 拿出定义的Project
      setProject(m_core.getProject());
      // The history is cleared on every project change, including the sync done in initialize.
      m_tabViewController.getTabHistoryManager().clear();
    }

    /**
     * Unused.
     *
     * @see ICoreListener#terminatingProject()
     */
    public void terminatingProject() {
    }
  }

  /**
   * c'tor
   *
   * @param a_tabViewController
   */
  public TabViewControllerProjectAdapter(TabViewController a_tabViewController) {
    m_tabViewController = a_tabViewController;

    m_coreObserver = new CoreObserver();
  }

  /**
   * initialization of the view area
   *
   * @param a_core
   */
  public void initialize(IETCore a_core) {

    // m_tabView stays null until the next line. The tab-handling methods below dereference it.
    m_coreObserver.initialize(a_core);

    m_tabView = m_tabViewController.getTabRootPanel();
  }

  /**
   * terminate the view area
   */
  public void terminate() {
    m_coreObserver.terminate();
  }

  /**
   * select the view which was shown last
   */
  private void selectLastSelectedView() {
    // This uses the view stored by the last saveSelectedView. After a level rise, that is the
    // value from an earlier drop, or null if none was ever saved.
    m_tabViewController.selectViewElementInTab(m_selectedView);
  }

  /**
   * this method will saved the current (last selected) view
   */
  private void saveSelectedView() {

    TabContainer l_currentTabContainer = m_tabView.getCurrentTabContainer();
    // The selected component of the current container is kept only if it is an IViewElement.
    Object l_selected = l_currentTabContainer.getSelectedComponent();
    m_selectedView = l_selected instanceof IViewElement ? (IViewElement) l_selected : null;
  }

  /**
   * Remove all tab-pages for a certain device.
   *
   * @param a_device
   */
  void removeAllDevicePages(IDeviceObject a_device) {
    m_tabViewController.removeAllViewElements(a_device);
  }

  /**
   * Remove all <code>IViewElement</code> of a certain device which are not visible at the
   * device's current user level.
   *
   * @param a_device
   */
  void removeInvisiblePages(final IDeviceObject a_device) {

    // With no tab containers there is nothing to remove, and the saved selection is left
    // unchanged.
    if (m_tabView.getTabContainerCount() > 0) {

      // 如果没有使用的tab container, 就不用保存最后一个view
      saveSelectedView();
      AbstractComponentVisitor l_visitor = new AbstractComponentVisitor() {

        @Override
        protected int visit(ITabViewPanel a_root, TabContainer a_tabContainer, Component a_comp) {

          if (a_comp instanceof IViewElement) {

            IViewElement l_viewElement = (IViewElement) a_comp;
            // arguments of the view element
            INamedValues l_args = l_viewElement.getArguments();
            if (l_args == null) {
              return 0;
            }
            IDeviceObject l_currentDevice = (IDeviceObject) l_args.getValue("KEY_DEVICE");

            // Pages are matched by object identity with the device, not by equals.
            if (l_currentDevice == a_device) {

              UserLevel l_minUserLevel = null;
              UserLevel l_maxUserLevel = null;
              // 得到两个user level
              l_minUserLevel = (UserLevel) l_args.getValue("KEY_MIN_USERLEVEL");
              l_maxUserLevel = (UserLevel) l_args.getValue("KEY_MAX_USERLEVEL");
              // 比对当前的user level
              UserLevel l_userLevel = a_device.getAuthenticator().getCurrentUserLevel();
              // The page is removed from its container when the device's current level falls
              // outside the page's min/max range stored in its arguments.
              if (!l_userLevel.isBetween(l_minUserLevel, l_maxUserLevel)) {
                // current user level is outside the page's range
                a_tabContainer.remove((Component) l_viewElement);
              }
            }
          }
          return 0;
        }
      }; // new AbstractComponentVisitor()

      m_tabView.visitTabContainers(l_visitor);
    }
  }

  /**
   * Refresh the device pages of the given device (all if null), i.e. Initialize is called again.
   */
  void refreshDevicePages(final IDeviceObject a_device) {

    AbstractComponentVisitor l_visitor = new AbstractComponentVisitor() {
      @Override
      protected int visit(ITabViewPanel a_root, TabContainer a_tabContainer, Component a_comp) {

        if (a_comp instanceof IDevicePage) {

          IDevicePage l_page = (IDevicePage) a_comp;
          IDeviceObject l_pageDevice = l_page.getIdent().getDevice();

          // A null device refreshes the pages of all devices.
          if (a_device == null || l_pageDevice == a_device) {

            try {
              // terminate runs before initialize, so the page is re-initialized from a terminated
              // state. componentShown is sent only to pages that implement IShowable.
              l_page.terminate();
              l_page.initialize();

              if (l_page instanceof IShowable) {
                ((IShowable) l_page).componentShown();
              }
            } catch (Exception e) {

              // A failing page is logged and reported in a message box. The visit then continues
              // with the remaining pages.
              String l_strClassName = a_comp.getClass().getName();

              LOG.log(Level.SEVERE, "Failed to refresh device page: " + l_strClassName, e);
              MessageBox.showError(m_tabView.getAWTComponent(), RES
                  .getString("device.page.refresh.error")
                  + l_strClassName);
            }
          }
        }
        return 0;
      }
    }; // new AbstractComponentVisitor()

    m_tabView.visitTabContainers(l_visitor);

    // Restores the selection saved before pages were removed.
    selectLastSelectedView();
  }
}
