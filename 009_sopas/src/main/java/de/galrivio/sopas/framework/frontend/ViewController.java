/*
 * Acts as the frontend facade for one device, tying a Swing main frame to a legacy layout, an
 * application state manager, the help systems and the resource registry. The three-argument
 * constructor picks the simple or the default legacy layout from a flag and builds the state
 * manager that both layouts receive. `initialize()` then sets up the help system and context help,
 * registers with the event bus, initializes the layout and finally posts a visibility event for
 * context help, and `terminate()` tears these down in reverse. Most other methods delegate to the
 * layout, to `Resources` or to the frame.
 */
package de.galrivio.sopas.framework.frontend;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.DialogSupport;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFrontend;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.contexthelp.ContextHelp;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacydefaultui.LegacyContext;
import de.galrivio.sopas.framework.frontend.layout.legacydefaultui.LegacyDefaultLayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.services.common.AppStateManager;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;
import de.galrivio.sopas.framework.frontend.undo.ETUndoManager;
import de.galrivio.sopas.help.HelpSystem;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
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
 * implementation of frontend interface for seaTools base. 
 * provides layout concept to size and position views containers within parent window.
 * 
 */

public class ViewController implements IFrontend, IContext {

    /**
     * Used for the help-system start-up warning and for the failure and non-String-result cases in
     * `executeAction`.
     */
    private static final Logger LOG = Logger.getLogger(ViewController.class.getName());

    /**
     * Hotkey constant for showing the context help independently of whether it is displayed or not.
     */
    private static final String ACTION_CONTEXT_HELP = "ACTION_CONTEXT_HELP";

    /**
     * The managing class for application states.
     */
    private IAppStateManager m_appStateManager;

    /** Basic layout */
    private ILayout m_layout;

    /**
     * Created in the constructor, initialized in `initialize()` and set to null in `terminate()`;
     * it counts as visible only while the layout holds it as an info component.
     */
    private ContextHelp m_contextHelp;
    private IDeviceObject m_device;
    /**
     * `getParentWindow` returns this frame, and `getRootWindow` and `getMainFrame` cast it to
     * `Frame` and `JFrame`.
     */
    private JFrame m_frame;
    private boolean m_loadSimpleUI;
    /**
     * Stays null if the `HelpSystem` constructor throws `HelpDisabledException`; if only
     * `setEnabled` throws, the field is set but `DialogSupport` never receives it.
     */
    protected HelpSystem m_helpSystem;

    /**
     * accessor for help system
     * @return help system
     */
    public HelpSystem getHelpSystem() {
        return m_helpSystem;
    }

    /**
     * Created at field initialization, so every instance has one, including those made with the
     * no-argument constructor.
     */
    private ETUndoManager m_undoManager = new ETUndoManager();

    public ETUndoManager getUndoManager() {
        return m_undoManager;
    }

    public static ViewController getInstance() {
        // get our instance(s) from the application context
        ViewControllerHost host = AppContext.getBean("ViewControllerHost",  ViewControllerHost.class); 
        // The host bean is looked up in the application context on every call, and whatever
        // controller it currently holds is returned; nothing is cached here.
        return host.getViewController(); 
    }
    
    public ViewController() {

    }
    
    /* TODO: use constructor to pass only needed params */
    public ViewController(IDeviceObject device, JFrame frame, boolean loadSimpleUI) {

        m_frame = frame;
        m_device = device;
        m_loadSimpleUI = loadSimpleUI;

        // Built before the layout because both layout types take the state manager in their
        // constructors.
        m_appStateManager = new AppStateManager(device);

        if (m_loadSimpleUI) {
            m_layout = new LegacySimpleLayout(frame, m_appStateManager);
        } else {
            m_layout = new LegacyDefaultLayout(frame, m_appStateManager);
        }

        // Only constructed here; it needs `initialize()` before use, because that step passes this
        // controller in as its context.
        m_contextHelp = new ContextHelp();
    }

    /**
     * Initialize method of the class.
     * Sets up the help system, the context help and the main layout.
     * <br>
     * Called after creation of instance. Attention: ViewController.terminate should 
     * be called prior to application exit.
     */
    public void initialize() {
        try {
            // The help system is told whether the simple layout is active, which depends on the
            // layout chosen in the constructor.
            m_helpSystem = new HelpSystem(getLayout() instanceof LegacySimpleLayout);
            // The help location comes from the system setting "Path/Help".
            m_helpSystem.setEnabled(true, ETPrefs.getSystemSetting("Path/Help"));

            // Initialize static help system for dialogs
            DialogSupport.setHelpSystem(m_helpSystem, null);
        } catch (HelpSystem.HelpDisabledException exception) {
            LOG.log(Level.WARNING, "Error initializing the help system:", exception); 
        }

        m_contextHelp.initialize(this);

        EventBus.register(this);
        
        // The layout is initialized only after the help systems and event bus registration, so the
        // later `SetVisibleEvent` reaches a fully built layout.
        LegacyContext l_context = new LegacyContext(m_frame, m_device, m_layout);
        m_layout.initialize(l_context);
        

        // posted after the layout has been initialized
        EventBus.post(new ContextHelp.SetVisibleEvent(true, this));

    }

    /**
     * Terminate method of the class.
     * Destroys main layout and its views.
     * <br>
     * Should be called prior to application exit.
     */
    public void terminate() {
        // Resources registered for the layout are unregistered before the layout itself is
        // terminated. Afterwards `getLayout()` returns null, so the methods that go through it
        // must not be called.
        m_appStateManager.terminate();
        Resources.unregisterAllResources(m_layout);
        m_layout.terminate();
        m_layout = null;

        m_contextHelp.terminate();
        m_contextHelp = null;
    }

    public IDeviceObject getActiveDevice() {
        return m_device;
    }

    public void setCursor(Cursor cursor) {
        getRootWindow().setCursor(cursor);
    }

    public ITreeController getTreeController() {
        // use legacy tree controller
        ILayout l_layout = getLayout();
        // Only the default legacy layout has a tree controller; with the simple layout this
        // returns null.
        if (l_layout instanceof LegacyDefaultLayout) {
            return ((LegacyDefaultLayout) l_layout).getTreeController();
        }
        return null;
    }

    public Container getParentWindow() {
        return m_frame;
    }

    public IToolAction getAction(String name) {
        // The bean is cast without a check, so a name that resolves to a non-action throws
        // `ClassCastException`.
        return (IToolAction) Resources.getBean(name);
    }

    public IArguments getResource(String resourceKey, IDeviceObject device) {
        return (IArguments) Resources.getBean(device, resourceKey);
    }

    public String getTextResource(String resourceKey, IDeviceObject device) {
        // The key doubles as the fallback text passed to `Resources.getText`.
        return Resources.getText(device, resourceKey, resourceKey);
    }

    public Image getImageByKey(String resourceKey, IDeviceObject device) {
        return FrontendResources.getImage(device, resourceKey);
    }

    @Override
    public Frame getRootWindow() {
        return (Frame) getParentWindow();
    }

    public void removeAllContainersFromTabViewController() {
        // Empties the tab area by setting the root panel's tab layout to -1 and then to 0, which
        // leaves it on layout 0.
        getLayout().getTabViewController().getTabRootPanel().setTabLayout(-1);
        getLayout().getTabViewController().getTabRootPanel().setTabLayout(0);
    }

    public boolean selectViewElementByClass(Class<?> theClass) {
        boolean l_success = false;

        // Returns false when the layout has no tab view controller.
        ITabViewController l_tabViewController = getLayout().getTabViewController();
        if (l_tabViewController != null) {
            l_success = l_tabViewController.selectViewElementInTabByClass(theClass);
        }
        return l_success;
    }

    public void setProjectName(String projectName) { 

    }

    public void setProjectPath(String projectPath) {
        // The path is wrapped in a `File` and stored in the layout's project data.
        getLayout().getProjectData().setFile(new File(projectPath));
    }

    public void setProjectModifiedState(boolean projectModifiedState) {

    }

    public void setUserLevel(UserLevel userLevel) {

    }

    /**
     * Setup hotkeys which can be used anywhere when the application is focused.
     */
    void setupHotkeys() {
        // First, register the shortcuts on the rootpane.
        JRootPane l_rootPane = getMainFrame().getRootPane();

        // Bind F1 to the context help action.
        IToolAction l_contextHelpAction = (IToolAction) Resources.getBean("DisplayHelpAction.ContextHelp");

        // `WHEN_IN_FOCUSED_WINDOW` makes F1 fire whenever any component in the main window has
        // focus, not only the root pane.
        InputMap l_inputMap = l_rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        l_inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), ACTION_CONTEXT_HELP);

        ActionMap l_actionMap = l_rootPane.getActionMap();
        // `ActionMap.put` takes a Swing `Action`, so the context-help `IToolAction` is stored as
        // the handler for the key bound to F1.
        l_actionMap.put(ACTION_CONTEXT_HELP, l_contextHelpAction);

    }

    public boolean tabContainsViewElement(IViewElement viewElement) {
        return false;
    }

    public void hide() {
        hide(-1);
    }

    public void hide(int delay) {
        if (getMainFrame() != null) {
            // The glass pane is cast to `BusyGlassPane`, so the frame must have been given one;
            // with no frame nothing happens.
            BusyGlassPane l_pane = (BusyGlassPane) getMainFrame().getGlassPane();
            l_pane.start(delay);
        }
    }

    public void expose() {
        if (getMainFrame() != null) {
            BusyGlassPane l_pane = (BusyGlassPane) getMainFrame().getGlassPane();
            // Stops the busy overlay started by `hide`.
            l_pane.stop();
        }
    }

    /**
     * Getter for the currently selected user Level;
     * 
     * @return currently selected user Level;
     */
    public UserLevel getCurrentUserLevel() {
        UserLevel l_currentUserLevel = m_appStateManager.getUserlevel();
        // Falls back to `OPERATOR` when the state manager has no user level.
        if (l_currentUserLevel == null) {
            l_currentUserLevel = UserLevel.OPERATOR;
        }
        return l_currentUserLevel;
    }

    public int showErrorMessage(String title, String errorMessage) {
        // `DEFAULT_OPTION` with `PLAIN_MESSAGE` shows a single OK button without an icon. The
        // return value is the chosen option index, or `JOptionPane.CLOSED_OPTION` if the dialog is
        // closed.
        return JOptionPane.showConfirmDialog(getParentWindow(), errorMessage, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE);
    }

    public String requestProjectPassword() {
        IToolAction l_action = null;
        INamedValues l_result = null;
        Integer l_modalResult = null;
        String l_password = null;

        // Returns null unless the login dialog action executes successfully, yields results and
        // reports modal result 0; for example, a modal result of 0 leads to reading
        // `KEY_PASSWORD`.
        l_action = (IToolAction) Resources.getBean("ShowModalAction.ProjectLoginDialog");

        if (l_action.execute()) {
            // get results from the ProjectLoginDialog.
            l_result = l_action.getResults();
            if (l_result != null) {
                l_modalResult = (Integer) l_result.getValue("KEY_MODALRESULTS");
                if (l_modalResult == 0) {
                    // dialog was closed with OK button
                    l_password = (String) l_result.getValue("KEY_PASSWORD");
                }
            }
        }
        return l_password;
    }

    public String executeAction(Object owner, String actionName, String actionArgs) {

        // The bean is resolved within the owner's scope, so the same action name can map to
        // different actions for different owners.
        Object resource = Resources.getBean(owner, actionName);

        if(!(resource instanceof IToolAction)) {
            LOG.log(Level.SEVERE, "Resource {0} of owner {1} is not an action that can be executed !", new Object[]{actionName, owner});
        } else {
            IToolAction l_action = (IToolAction)resource;

            INamedValues l_args = new NamedValues();
            // The action receives its owner under `KEY_OWNER` and the raw argument string under
            // `KEY_ARGS`.
            l_args.setValue("KEY_OWNER", owner);
            l_args.setValue("KEY_ARGS", actionArgs);
    
            l_action.setArguments(l_args);
    
            l_action.actionPerformed(null);
            
            // Results are read right after `actionPerformed` returns, so the action must have
            // stored `KEY_RESULT` by then. A missing or non-String result is logged and the method
            // returns null.
            Object l_result = l_action.getResults().getValue("KEY_RESULT");
            
            if(l_result instanceof String) {
                return (String)l_result;
            }
            LOG.log(Level.WARNING, "The action Result is not a String, returning null!");
        }

        return null;       
    }

    /**
     * Getter for the status bar
     * @return the status bar
     */
    public ETStatusBar getStatusBar() {
        return getLayout().getStatusBar();
    }

    public void addInfoComponent(final String title, final Icon icon, final Component component, final boolean select) {
        getLayout().addInfoComponent(title, icon, component, select);
    }

    public void removeInfoComponent(Component component) {
        getLayout().removeInfoComponent(component);
    }

    public boolean containsInfoComponent(Component component) {
        return getLayout().containsInfoComponent(component);
    }

    public ILayout getLayout() {
        return m_layout;
    }

    public void resetLayout() {
        getLayout().resetLayout();
    }

    public JFrame getMainFrame() {
        return (JFrame) getParentWindow();
    }
    /**
     * check whether the context help component is currently visible
     * @return true if ctx-help is visible
     */
    public boolean isContextHelpVisible() {
        // Goes through `m_layout` directly rather than `getLayout()`, and depends on
        // `m_contextHelp` being non-null, so it must not be called after `terminate()`.
        return m_layout.containsInfoComponent(m_contextHelp);
    }

    /**
     * Get the Frontend's AppStateManager
     * @return the AppStateManager
     */
    public IAppStateManager getAppStateManager() {
        return m_appStateManager;
    }
}
