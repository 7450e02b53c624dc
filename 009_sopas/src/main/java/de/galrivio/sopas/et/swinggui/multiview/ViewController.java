package de.galrivio.sopas.et.swinggui.multiview;

import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.et.swinggui.multiview.core.ICoreListener;
import de.galrivio.sopas.et.swinggui.multiview.core.IETCore;
import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.core.IProjectListener;
import de.galrivio.sopas.et.swinggui.multiview.layout.ILayout;
import de.galrivio.sopas.et.swinggui.multiview.layout.defaultui.DefaultLayout;
import de.galrivio.sopas.et.swinggui.multiview.services.common.AppStateManager;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.contexthelp.ContextHelp;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.BusyGlassPane;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Main view controller.
 * Enables communication between ET Core and Frontend and Layout.
 *
 */
public class ViewController extends de.galrivio.sopas.framework.frontend.ViewController implements IContext {

  /**
   * Logger.
   */
  private static final Logger LOG = Logger.getLogger(ViewController.class.getName());
  /**
   * Action with id ACTION_CONTEXT_HELP
   */
  private static final String ACTION_CONTEXT_HELP = "ACTION_CONTEXT_HELP";
  /**
   * Application main frame.
   */
  private final JFrame m_frame;
  /**
   * Reference to core application.
   */
  private IETCore m_core = null;
  /**
   * Null until initialize runs and null again after terminate. getLayout and every method that
   * goes through it depend on this field.
   */
  private DefaultLayout m_layout;
  /**
   * The default project listener.
   */
  private InnerProjectListener m_innerProjectListener;
  /**
   * The default ET Core listener.
   */
  private InnerCoreListener m_innerCoreListener;
  /**
   * Reference to the application state manager.
   */
  private IAppStateManager m_appStateManager;
  private ContextHelp m_contextHelp;
  /**
   * A separate IContext that exposes only the main frame. It is handed to DefaultLayout in place
   * of this controller.
   */
  private IContext m_context;

  /**
   * The default project listener.
   */
  private class InnerProjectListener implements IProjectListener {

    /**
     * Called when project status is changed.
     *
     * @param modified The modified state of the project.
     */
    @Override
    public void modifiedStateChanged(final boolean modified) {
    }

    /**
     * Called whenever a device is added to the current project.
     * Update data and UI in EDT to avoid races.
     * @param device The device object added to the project.
     */
    @Override
    public void deviceAdded(final IDeviceObject device) {
      IDeviceObject l_dev;
      Runnable l_runnable;

      l_dev = device;
      l_runnable = new Runnable() {

        @Override
        public void run() {
          setActiveDevice(l_dev, null);
        }
      };
      SwingUtil.invokeThreadSafe(l_runnable);
    }

    /**
     * Called whenever a device is removed from the current project.
     * Update data and UI in EDT to avoid races.
     * @param device The device object removed from the project.
     */
    @Override
    public void deviceRemoved(final IDeviceObject device) {
      Runnable l_runnable;

      l_runnable = new Runnable() {

        @Override
        public void run() {
          // Removing any device clears the active device, even when the removed device was not the
          // active one.
          setActiveDevice(null, null);
        }
      };
      SwingUtil.invokeThreadSafe(l_runnable);
    }
  }

  /**
   * The default ET Core listener, to handle it
   */
  private class InnerCoreListener implements ICoreListener {

    /**
     * The project has changed.
     */
    @Override
    public void projectChanged() {
      IProject l_currentProject;
      List<?> l_devices = null;

      l_currentProject = null;

      // Runs before the new project's devices are announced below, so the old project's tabs are
      // cleared first.
      ViewController.this.removePreviousProject();

      l_currentProject = getETCore().getProject();
      // Receives null when no project is open.
      m_appStateManager.setProject(l_currentProject);

      if (l_currentProject != null) {
        // The listener is registered before the device list is read, so devices added later are
        // reported too.
        l_currentProject.addProjectListener(m_innerProjectListener);

        l_devices = l_currentProject.getDevices();
        int l_count = l_devices.size();
        for (int i = 0; i < l_count; i++) {
          // Existing devices go through the same deviceAdded path as live additions, at startup
          // and on every project switch.
          m_innerProjectListener.deviceAdded((IDeviceObject) l_devices.get(i));
        }
      } else
      {
         // Without a project the layout is reset. In this class resetLayout does nothing.
         resetLayout();
      }

    }

    /**
     * Is called when the user would like to exit the application.
     */
    @Override
	public void terminatingProject() {
      // nothing to do here
    }
  }

  /**
   * Ctor of the ControllerImpl.
   * @param frame Reference to the main view frame.
   */
  public ViewController(final JFrame frame) {
    m_frame = frame;
    m_context = new IContext () {
        public Frame getRootWindow() {
            return ViewController.this.m_frame;
        }
    };
    m_innerProjectListener = new InnerProjectListener();
    m_innerCoreListener = new InnerCoreListener();
  }

  /**
   * Returns a reference to the ETCore.
   * @return a reference to the ETCore implementation object.
   */
  public IETCore getETCore() {
    return m_core;
  }

  /**
   * Order matters here. The state manager and layout must exist before the core listener is added
   * and before the simulated projectChanged. That call reaches setProject and
   * getTabViewController, which need both.
   */
  public void initialize(final IETCore core) {
    //Setup member:
    m_core = core;
    m_appStateManager = new AppStateManager();

    //Initialize Layout
    m_layout = new DefaultLayout(m_context);
    m_layout.initialize(m_appStateManager, m_core);

    try {
      m_helpSystem = new HelpSystem(false);
      m_helpSystem.setEnabled(true, ETPrefs.getSystemSetting("Path/Help"));

      // Initialize static help system for dialogs
      DialogSupport.setHelpSystem(m_helpSystem, null);
    } catch (HelpSystem.HelpDisabledException exception) {
      LOG.log(Level.WARNING, "Error initializing the help system:", exception);
    }

    m_contextHelp = new ContextHelp();
    // Created after the layout, because isContextHelpVisible looks the help component up in the
    // layout.
    m_contextHelp.initialize(this);

    //Register the main-ctr for core events
    m_core.addCoreListener(m_innerCoreListener);

    //Simulate a project change during startup
    m_innerCoreListener.projectChanged();      

    EventBus.register(this);
    EventBus.post(new ContextHelp.SetVisibleEvent(true, this));
  }

  /**
   * Cleanup on exit.
   */
  @Override
  public void terminate() {
    // After this, getLayout returns null. getTabViewController, the info component methods and
    // isContextHelpVisible then throw NullPointerException.
    m_layout.terminate();
    m_layout = null;
  }

  /**
   * Sets the ETCore to this controller instance.
   * @param core a reference to the ETCore implementation object.
   */
  public void setETCore(final IETCore core) {
    // Only replaces the reference. The core listener is added only in initialize.
    m_core = core;
  }


  /**
   * Sets the active device. Implementation of IViewController interface.
   * @param device is a reference to the active device.
   * @param viewElement The view Element to activate.
   */
  public void setActiveDevice(final IDeviceObject device, final IViewElement viewElement) {

	// update must be done in EDT to avoid races with other modifying threads

    SwingUtil.invokeThreadSafe(new Runnable() {

      @Override
      public void run() {
        // Runs through SwingUtil.invokeThreadSafe, so subclasses of setActiveDeviceImpl work on
        // the Swing thread.
        setActiveDeviceImpl(device, viewElement);
      }
    });
  }

  /**
   * Sets the active device.
   * @param device is a reference to the active device.
   * @param viewElement The view Element to activate.
   */
  protected void setActiveDeviceImpl(final IDeviceObject device, final IViewElement viewElement) {

  }

  /**
   * Returns the active device. Implementation of IViewController interface.
   * @return the active device, or null if no device is active.
   */
  @Override
  public IDeviceObject getActiveDevice() {
    // Returns null before initialize has created the state manager.
    return (m_appStateManager != null) ? m_appStateManager.getActiveDevice() : null;
  }

  /**
   * Implementation of the IApplicationEnvironment interface. Sets the application cursor.
   * @param cursor the cursor to use.
   */
  @Override
  public void setCursor(final Cursor cursor) {
    m_frame.setCursor(cursor);
  }

  /**
   * Implementation of the IApplicationEnvironment interface. Get parent window instance.
   * @return the root window
   */
  @Override
  public Container getParentWindow() {
    return m_frame;
  }
  
  /**
   * Returns the tab view controller of the layout.
   * @return the tab view controller.
   */
  public ITabViewController getTabViewController() {
      return getLayout().getTabViewController();
  }

  @Override
  public IToolAction getAction(String name) {
      // Throws ClassCastException if the bean named by name is not an IToolAction.
      return (IToolAction) Resources.getBean(name);
  }

  @Override
  public IArguments getResource(String resourceKey, IDeviceObject device) {
      return (IArguments) Resources.getBean(device, resourceKey);
  }

  @Override
  public String getTextResource(String resourceKey, IDeviceObject device) {
      return Resources.getText(device, resourceKey, resourceKey);
  }

  @Override
  public Image getImageByKey(String resourceKey, IDeviceObject device) {
      return FrontendResources.getImage(device, resourceKey);
  }

  void removePreviousProject() {
    Runnable l_runnable;

    l_runnable = new Runnable() {

        @Override
        public void run() {
          removeAllContainersFromTabViewController();
        }
      };
      
      SwingUtil.invokeThreadSafe(l_runnable);
  }


    @Override
    public void removeAllContainersFromTabViewController() {
      // switching the tab layout away and back clears all containers
      getTabViewController().getTabRootPanel().setTabLayout(-1);
      // Setting -1 and then 0 always leaves layout 0 selected, whatever layout was active before.
      getTabViewController().getTabRootPanel().setTabLayout(0);
    }

  @Override
  public boolean selectViewElementByClass(final Class theClass) {
    ITabViewController l_tabViewController;

    l_tabViewController = getTabViewController();
    // Guards only against a null tab view controller. A null layout still throws in
    // getTabViewController.
    if (l_tabViewController != null) {
      return l_tabViewController.selectViewElementInTabByClass(theClass);
    }
    return false;
  }

  @Override
  public void setProjectName(final String projectName) {
    //Nothing to do in this ViewController
  }

  @Override
  public void setProjectPath(final String projectPath) {
    // A null projectPath makes new File throw NullPointerException.
    getLayout().getProjectData().setFile(new File(projectPath));  
  }

  @Override
  public void setProjectModifiedState(final boolean projectModifiedState) {
  }

  @Override
  public void setUserLevel(final UserLevel userLevel) {
  }

  void setupHotkeys() {
    JRootPane l_rootPane;
    IToolAction l_contextHelpAction;
    InputMap l_inputMap;
    ActionMap l_actionMap;

    l_rootPane = m_frame.getRootPane();
    // If this bean is null, ActionMap.put removes the mapping, and F1 then does nothing.
    l_contextHelpAction = (IToolAction) Resources.getBean("DisplayHelpAction.ContextHelp");
    l_inputMap = l_rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
    // F1 with no modifiers. WHEN_IN_FOCUSED_WINDOW makes it fire from whichever component of the
    // frame has focus.
    l_inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), ACTION_CONTEXT_HELP);
    l_actionMap = l_rootPane.getActionMap();
    l_actionMap.put(ACTION_CONTEXT_HELP, l_contextHelpAction);
    
  }

  /**
   * Requires the frame's glass pane to be a BusyGlassPane, otherwise ClassCastException. expose
   * stops it again.
   */
  @Override
  public void hide() {
      ((BusyGlassPane) (m_frame.getGlassPane())).start(-1);
  }

  /**
   * Stops the busy glass pane of the main frame.
   */
  @Override
  public void expose() {
      ((BusyGlassPane) (m_frame.getGlassPane())).stop();
  }

  /**
   * Get current user level.
   * @return The User Level
   */
  @Override
  public UserLevel getCurrentUserLevel() {
      // Throws NullPointerException before initialize. A missing user level falls back to OPERATOR
      // without storing it.
      UserLevel l_currentUserLevel = m_appStateManager.getUserlevel();
      if (l_currentUserLevel == null) {
          // set user level if not already set
          l_currentUserLevel = UserLevel.OPERATOR;
      }
      return l_currentUserLevel;
  }
  
 /**
  * Show error message.
  * @param title The title of the message box.
  * @param errorMessage The message to display.
  * @return The result.
  */
  @Override
  public int showErrorMessage(String title, String errorMessage) {
      // DEFAULT_OPTION shows a single OK button. The result is 0 for OK and -1 when the dialog is
      // closed.
      return JOptionPane.showConfirmDialog(getParentWindow(), errorMessage,
              title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
  }

    @Override
  public String requestProjectPassword() {
    IToolAction l_action;
    INamedValues l_result;
    Integer l_modalResult;
    String l_password;

    l_action = null;
    l_result = null;
    l_modalResult = null;
    l_password = null;

    // The password stays null unless the dialog action executes and reports modal result 0.
    l_action = (IToolAction) Resources.getBean("ShowModalAction.ProjectLoginDialog");
    if (l_action.execute()) {
      l_result = l_action.getResults();
      if (l_result != null) {
        l_modalResult = (Integer) l_result.getValue("KEY_MODALRESULTS");
        // 0 is the OK result of the modal dialog
        if (l_modalResult.intValue() == 0) {
          l_password = (String) l_result.getValue("KEY_PASSWORD");
        }
      }
    }

    return l_password;
  }

  /**
   * Calls a Resource that is implemented as an action.
   * @param owner the Owner of the Resource to execute.
   * @param actionName the name of the Resource.
   * @param actionArgs the args for the action.
   * @return  the String result of the execution.
   */
  @Override
  public String executeAction(final Object owner, final String actionName, final String actionArgs) {
    IToolAction l_action;
    INamedValues l_args;
    Object l_result;
    Object bean = Resources.getBean(owner, actionName);

    // A missing bean fails instanceof as well. Both cases are logged and return null.
    if (!(bean instanceof IToolAction)) {
      LOG.log(Level.SEVERE, "Resource {0} of owner {1} is not an action that can be executed !",
              new Object[]{actionName, owner});
    }
    else{
      l_action = (IToolAction) bean;
      // provide defined arguments for this action

      l_args = new NamedValues();
      l_args.setValue("KEY_OWNER", owner);
      l_args.setValue("KEY_ARGS", actionArgs);
      // Arguments are set before actionPerformed so the action can read KEY_OWNER and KEY_ARGS.
      // The event passed is null.
      l_action.setArguments(l_args);
      l_action.actionPerformed(null);

      // get the result ...
      l_result = l_action.getResults().getValue("KEY_RESULT");

      // Any non-String result, including null, is logged and yields null.
      if (l_result instanceof String) {
        return (String) l_result;
      }
      else {
        LOG.log(Level.WARNING, "The action Result is not a String, returning null!");
      }

    }
    return null;
  }

    public void addInfoComponent(String title, Icon icon, Component component) {
        getLayout().addInfoComponent(title, icon, component, true);
    }

    @Override
    public void removeInfoComponent(Component component) {
        getLayout().removeInfoComponent(component);
    }

    @Override
    public boolean containsInfoComponent(Component component) {
        return getLayout().containsInfoComponent(component);
    }

    @Override
    public ILayout getLayout() {
        return m_layout;
    }

    /**
     * Does nothing in this ViewController.
     */
    @Override
    public void resetLayout() {
    }

    @Override
    public Frame getRootWindow() {
        // Safe cast, because the parent window is the JFrame given to the constructor.
        return (Frame) getParentWindow();
    }

    @Override
    public boolean isContextHelpVisible() {
        return m_layout.containsInfoComponent(m_contextHelp);
    }

}
