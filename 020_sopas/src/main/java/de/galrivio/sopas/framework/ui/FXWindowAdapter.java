/*
 * Builds, shows and later tears down the JavaFX window of one device. open() creates the stage on
 * its first call through openStage(). openStage() picks the window implementation and binds the
 * title and user-level visibility. It then assembles the menu, the toolbar, the status bar and a
 * task glass pane, decorates and shows the stage, and binds the implementation's content last.
 * close() undoes this in roughly reverse order: it unbinds and empties the content, disposes the
 * implementation, the window context and the menu, detaches the task display and queues the stage
 * close. Both methods share the fields set by openStage, so close expects open to have run, and
 * its null checks let a repeated close skip parts already released.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.legacy.ETVersion;
import de.galrivio.sopas.devices.legacy.LegacyHelper;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.uiadapter.IFXWindowAdapter;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.configswitch.IDFXConfigurationManager;
import de.galrivio.sopas.idefix.ui.api.DFXWindow;
import de.galrivio.sopas.idefix.ui.api.IDFXWindowContent;
import de.galrivio.sopas.idefix.ui.internal.RestrictedWorkflowStep;
import de.galrivio.sopas.idefix.ui.internal.configswitch.ConfigSwitchControl;
import de.galrivio.sopas.idefix.ui.internal.configswitch.ManageConfigurationsDialog;
import de.galrivio.sopas.idefix.ui.internal.configswitch.NewConfigurationDialog;
import de.galrivio.sopas.idefix.ui.internal.navigation.basic.RestrictedBasicNavigationItem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BasicNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.WorkflowNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;
import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.one.toolkit.fx.stage.DeviceFrameDecorator;
import de.galrivio.sopas.uiutils.BusyGlassPane;

import java.awt.Rectangle;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class FXWindowAdapter implements IFXWindowAdapter {
  /**
   * The position where the functions-menu will be inserted into the menu-bar
   */
  private static final int FUNCTIONS_MENU_POS = 2;
  private static final Logger LOG = Logger.getLogger(FXWindowAdapter.class.getName());
  /**
   * The device container which is associated to this instance
   */
  private final IETDevice m_etDevice;
  /**
   * The owner window of the device stage
   */
  private final Window m_owner;
  /**
   * The JavaFX-Stage
   */
  private Stage m_stage;
  /**
   * Created once with the stage in open() and returned by getMessageBoxHandler(); it is null until
   * the first successful open.
   */
  private FXMessageBoxHandler m_fxMessageBoxHandler;
  /**
   * The device window implementation class
   */
  private DFXWindow<? extends DFXModel> m_deviceWindowImpl;
  /**
   * The decorator of the window
   */
  private DeviceFrameDecorator m_decorator;
  /**
   * The title of the device stage/window
   */
  private final StringProperty m_titleProperty = new SimpleStringProperty();
  /**
   * The menu and the toolbar of the window
   */
  private DeviceMenuAndToolbar m_deviceMenuAndToolbar;
  /**
   * The status-bar of the window
   */
  private StatusBar m_statusBar;
  /**
   * The content of the window. Can be a workflow or a basic-navigation
   */
  private IDFXWindowContent m_windowContent;
  /**
   * If available a control to switch between different configurations
   */
  private ConfigSwitchControl m_configSwitchController;
  /**
   * The glass-pane we use to block the window contents when a task is running
   */
  private DeviceWindowGlassPane m_deviceWindowGlassPane;
  /**
   * The context of the current device window
   */
  private FXWindowContext<? extends DFXModel> m_deviceWindowContext;

  /**
   * Only stores the device and the owner; no stage exists until open() is called. The owner's
   * bounds later serve as the reference rectangle when the stored stage geometry is applied.
   */
  public FXWindowAdapter(IETDevice p_etDevice, Window p_owner) {
    m_etDevice = p_etDevice;
    m_owner = p_owner;
  }

  @Override
  public Stage getWindow() {
    // Null before the first successful open().
    return m_stage;
  }

  @Override
  public void open() throws Exception {
    // Stage is null -> Stage does not exist
    if (m_stage == null) {
      // openStage() builds and shows the whole window; the message box handler is created
      // afterwards because it takes the finished stage.
      m_stage = openStage();
      m_fxMessageBoxHandler = new FXMessageBoxHandler(m_stage);
    }
    final Stage l_stage = m_stage;
    // Runs on every open() call, so opening a window that already exists just restores it from the
    // taskbar and brings it forward.
    FXUtil.runLaterAndWait(() -> {
      // If the window was iconified, restore it before bringing it to front.
      l_stage.setIconified(false);
      l_stage.toFront();
      l_stage.requestFocus();
    });
  }

  private Stage openStage() throws Exception {
    final Stage l_fxStage;
    final Class<?> l_class;
    try {
      // A null or empty class name selects DefaultDFXWindow. Any other name is loaded through the
      // device's own SDD class loader, so device-specific window classes resolve against that
      // loader.
      final String l_deviceWindowBaseClassName = m_etDevice.getUI().getDeviceWindowBaseClassName();
      if (l_deviceWindowBaseClassName == null || l_deviceWindowBaseClassName.isEmpty()) {
        m_deviceWindowImpl = new DefaultDFXWindow();
      }
      else {
        l_class =
            m_etDevice.getCoreDevice()
                .getSddAccess()
                .getClassLoader()
                .loadClass(l_deviceWindowBaseClassName);
        // newInstance needs an accessible no-argument constructor. A loaded class that is not a
        // DFXWindow throws ClassCastException, which is not among the caught types and propagates
        // unlogged.
        m_deviceWindowImpl = (DFXWindow) l_class.newInstance();
      }
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      LOG.severe("Cannot instantiate device window class! " + e.getMessage());
      // Logged and rethrown, so open() fails and m_stage stays null.
      throw e;
    }

    // @formatter:off
    l_fxStage = FXUtil.callLaterAndWait(() -> new Stage());
    // @formatter:on

    m_deviceWindowContext =
        new FXWindowContext<>(l_fxStage, m_etDevice.getModelContext().getModel(), m_etDevice);
    // The context carries the new stage, the device model and the device, and is handed over
    // before initWindowContent() is called.
    m_deviceWindowImpl.setWindowContext(m_deviceWindowContext);
    // The title is recomputed whenever the device label or the project name changes, e.g. label
    // "Scanner 1" and project "Line A" give "Scanner 1 - Line A".
    final Project l_project = (Project) AppContext.getBean(Project.class.getSimpleName());
    m_titleProperty.bind(Bindings.createStringBinding(
        () -> String.format("%s - %s", m_etDevice.getLabel(), l_project.getName()),
        m_etDevice.labelProperty(), l_project.nameProperty()));

    // Initialize the node-content for our stage container:

    // 1.: Get the workflow of the device window.
    try {
      // The content is either a workflow or a basic navigation. In both cases each restricted
      // entry's visibility is bound to the model's user level, so it is visible only while the
      // level equals its restricted level exactly, not at any other level.
      m_windowContent = m_deviceWindowImpl.initWindowContent();

      if (m_windowContent.isWorkflow()) {
        /* 1. Show restricted steps only for their user level */
        m_windowContent.toWorkflow().getSteps()
            .filtered(step -> step instanceof RestrictedWorkflowStep)
            .forEach(step -> ((RestrictedWorkflowStep) step).visibleProperty()
                .bind(Bindings.createBooleanBinding(() ->
                ((RestrictedWorkflowStep) step).getRestrictedToLevel()
                    .equals(m_deviceWindowImpl.getModel().getUserLevel()),
                    m_deviceWindowImpl.getModel().userLevelProperty())));
      } else if (m_windowContent.isBasicNavigation()) {
        /* 1. Show restricted basic navigation items only for their user level */
        m_windowContent.toBasicNavigation().getItems()
            .filtered(i -> i instanceof RestrictedBasicNavigationItem)
            .forEach(i -> ((RestrictedBasicNavigationItem) i).visibleProperty()
                .bind(Bindings.createBooleanBinding(() ->
                ((RestrictedBasicNavigationItem) i).getRestrictedToLevel()
                    .equals(m_deviceWindowImpl.getModel().getUserLevel()),
                    m_deviceWindowImpl.getModel().userLevelProperty())));
      }
    }
    catch (Exception ex) {
      // Logged and rethrown; the stage created above is never shown in this case.
      LOG.severe("Cannot initialize WindowContent:");
      ex.printStackTrace();
      throw ex;
    }

    // 2.: Get the menu-bar
    m_deviceMenuAndToolbar = new DeviceMenuAndToolbar(l_fxStage, m_etDevice);
    // 3. Bind the function-menu to our model function menu-item list
    Bindings.bindContent(m_deviceMenuAndToolbar.getMenuBar().getMenus().get(FUNCTIONS_MENU_POS).getItems(),
        m_deviceWindowImpl.getFunctionMenuItems());

    // 4. get the tool-bar controls involved in switching between different configurations (only if
    // multi-configuration support is enabled)
    final ObservableList<Node> l_configSwitchControls = FXCollections.observableArrayList();
    // Before this point the menu at index FUNCTIONS_MENU_POS (the third menu) was bound to mirror
    // the implementation's function items. Only with multi-configuration support are the manage
    // and new-configuration actions wired and the switch controls created; otherwise
    // l_configSwitchControls stays empty.
    if (m_deviceWindowImpl.getModel().isMultiConfigurationSupportEnabled()) {
      final IDFXConfigurationManager l_configurationManager =
          m_deviceWindowImpl.getModel().getConfigurationManager();

      // The manage dialog gets a filter that accepts only a DeviceTask whose device is this same
      // device, compared by reference.
      l_configurationManager
          .setOnManageConfiguration(evt -> {
            final ManageConfigurationsDialog l_manageConfigurationsDialog =
                new ManageConfigurationsDialog(l_fxStage,
                    task -> task instanceof DeviceTask
                        && ((DeviceTask) task).getDevice() == m_etDevice ? true
                            : false,
                            l_configurationManager);
                    FXUtil.runLaterAndWait(l_manageConfigurationsDialog::showModal);
          });
      l_configurationManager.setOnNewConfiguration(evt -> {
        final NewConfigurationDialog l_newConfigurationDialog =
            new NewConfigurationDialog(l_fxStage, l_configurationManager);
        FXUtil.runLaterAndWait(l_newConfigurationDialog::showModal);
      });

      // The control serves as the FXML controller, and its loaded root supplies the toolbar nodes.
      m_configSwitchController = new ConfigSwitchControl(l_configurationManager);
      // @formatter:off
    final FXMLLoader l_loadFXML = FXUtil.loadFXML(m_configSwitchController);
    // The cast assumes the FXML root is an HBox. Only its children are taken, so they go into the
    // toolbar directly instead of inside a nested box.
    l_configSwitchControls.addAll(((HBox)l_loadFXML.getRoot()).getChildren());
    // @formatter:on
    }

    // 5. Add the configuration switch controls and the (optional) toolbar items for the stage
    m_deviceMenuAndToolbar.getToolBar().getItems()
        .setAll(FXCollections.concat(m_deviceMenuAndToolbar.getToolBar().getItems(), l_configSwitchControls,
            m_deviceWindowImpl.getToolBarItems()));

    final MenuBar l_menuBar = m_deviceMenuAndToolbar.getMenuBar();
    final ToolBar l_toolBar = m_deviceMenuAndToolbar.getToolBar();

    // Looked up by bean name and passed to DeviceStatusBar together with the model's user-level
    // property.
    final ICloudUserService l_cloudUserService = AppContext
        .getBean("CloudUserService", ICloudUserService.class);
    final Node l_statusBar = new DeviceStatusBar(l_fxStage, m_etDevice,
        m_deviceWindowImpl.getModel().userLevelProperty(), l_cloudUserService).getStatusBar();
    // The cast assumes that both kinds of content are a NavigationBar. close() casts further to
    // WorkflowNavigationBar or BasicNavigationBar.
    final NavigationBar l_content = (NavigationBar) m_windowContent.getContent();

    final Image l_deviceImage = m_deviceWindowImpl.getDeviceImage();
    final String l_deviceIdentName = m_deviceWindowImpl.getModel().getDeviceContext().getProperties().getDeviceIdentName();

    // A close request from the decorator does not close the stage. The handler passes the stage
    // and decorator to the device's stage info via collect(), queues the close-device-window task
    // with the global task manager, and consumes the event, leaving the real closing to that task.
    final EventHandler<WindowEvent> l_closeRequestHandler = new EventHandler<WindowEvent>() {
      @Override
      public void handle(WindowEvent event) {
        m_etDevice.getDeviceWindowStageInfo().collect(l_fxStage, m_decorator);
        AppContext.getBean("GlobalTaskManager",
            IGlobalTaskManager.class)
        .enqueue((LocalTask<?>) m_etDevice.getTaskFactory()
            .createCloseDeviceWindowTask());
        event.consume();
      }
    };

    // All scene-graph work up to show() is bundled into this one runLaterAndWait block.
    FXUtil.runLaterAndWait(()-> {
      m_statusBar = new StatusBar(l_statusBar);

      // decorate() receives the title string as it is now; later title changes reach the stage
      // through the titleProperty binding set below.
      m_decorator = DeviceFrameDecorator.decorate(l_fxStage, m_titleProperty.get(), l_deviceImage, l_deviceIdentName,
          l_content, l_menuBar.getMenus(), l_toolBar, m_statusBar);

      m_decorator.setCloseRequestHandler(l_closeRequestHandler);

      // Set minimum width and height of the scene.
      l_fxStage.setMinWidth(560);
      // Together with the line above, the stage cannot be resized below 560 x 400.
      l_fxStage.setMinHeight(400);
      l_fxStage.titleProperty().bind(m_titleProperty);

      // We require a progress-bar to indicate that a task is running:

      // 1.: Get the global glass-pane.
      final Node l_glassPane = l_fxStage.getScene().lookup("#sick-stage-glass-pane");
      // The lookup assumes the decorated scene contains a node with this id; if it does not,
      // l_glassPane is null and this line throws.
      l_glassPane.setCursor(Cursor.WAIT);
      
      // 2.: Create a glass-pane specific for this task
      m_deviceWindowGlassPane = new DeviceWindowGlassPane();
      // The decorator's glass pane is visible and takes part in layout only while this window's
      // task display reports visible.
      FXUtil.bindManagedAndVisible(m_deviceWindowGlassPane.visibleProperty(), l_glassPane);

      // 3.: Let the stage decorator know that we have a dedicated task-display for this stage.
      // This will enable the progress-bar to block the window and report progress
      m_decorator.getITaskProgressDisplay().setTaskDisplay(m_deviceWindowGlassPane);

      // 4.: Register our task-display
      AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class)
      .register(m_deviceWindowGlassPane);

      // Check the versions of the device and system.
      // If the device has a version OLDER than ET 4.0 apply a compatibility style.
      final Scene tmpScene = l_fxStage.getScene();
      // Windows of devices whose driver is older than ET 4.0 get the compatibility stylesheet from
      // this class's package added to their scene.
      if (LegacyHelper.isOlderThanVersion(m_etDevice.getDriverIdent(), ETVersion.ET40)) {
        tmpScene.getStylesheets().add(FXWindowAdapter.class.getResource("compatibility.css").toExternalForm());
      }

      // Stored position and size are applied relative to the owner's current bounds. The owner's
      // doubles are truncated to ints, e.g. x = 120.7 becomes 120.
      m_etDevice.getDeviceWindowStageInfo().apply(l_fxStage, m_decorator,
          new Rectangle((int) m_owner.getX(), (int) m_owner.getY(), (int) m_owner.getWidth(), (int) m_owner
              .getHeight()));
      
      l_fxStage.show();
    });

    // Bind the components of the device window.
    FXUtil.runLaterAndWait(() -> {
      try {
        // Binding runs only after the stage is shown. Failures are printed but swallowed, so
        // open() still returns a visible stage.
        m_deviceWindowImpl.bindWindowContent();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    return l_fxStage;
  }

  @Override
  public void close() {
    // The unbinding below needs m_windowContent, which openStage sets after creating the
    // implementation.
    if (m_deviceWindowImpl!=null) {
      FXUtil.runLaterAndWait(() ->  {
        try {
          m_deviceWindowImpl.unbindWindowContent();
        }
        catch (Exception ex) {
          LOG.severe("Error while unbinding the window content");
          ex.printStackTrace();
        }
        // Undoes the bindings in this order: restricted visibility, then the visible and disable
        // bindings of every navigation bar item, then each step's tab panels are emptied through
        // clearContent.
        if (m_windowContent.isWorkflow()) {
          m_windowContent.toWorkflow().getSteps()
          .filtered(step -> step instanceof RestrictedWorkflowStep)
          .forEach(step -> ((RestrictedWorkflowStep) step).visibleProperty().unbind());
          ((WorkflowNavigationBar) m_windowContent.toWorkflow().getContent()).getItemsUnmodifiable().forEach(navBarItem -> {
            navBarItem.visibleProperty().unbind();
            navBarItem.disableProperty().unbind();
          });
          m_windowContent.toWorkflow().getSteps()
          .forEach(step -> {
            clearContent(step.getContent());
          });
        }
        else if (m_windowContent.isBasicNavigation()) {
          // The same three steps as the workflow branch, applied to basic navigation items.
          m_windowContent.toBasicNavigation().getItems().filtered(i -> i instanceof RestrictedBasicNavigationItem)
          .forEach(i -> ((RestrictedBasicNavigationItem)i).visibleProperty().unbind());
          ((BasicNavigationBar) m_windowContent.toBasicNavigation().getContent()).getItemsUnmodifiable().forEach(navBarItem -> {
            navBarItem.visibleProperty().unbind();
            navBarItem.disableProperty().unbind();
          });
          m_windowContent.toBasicNavigation().getItems().forEach(item -> clearContent(item.getContent()));

        }
      });
      try {
        // Runs on the calling thread after the unbinding block above; errors are only logged, so
        // the rest of close() still runs.
        m_deviceWindowImpl.disposeWindowContent();
      }
      catch (Exception ex1) {
        LOG.severe("Error while disposing the window content");
        ex1.printStackTrace();
      }
    }
    // Detaches the title from the device label and project name, so neither keeps updating it.
    m_titleProperty.unbind();
    
    // Execute the cleanup of the window context
    if (m_deviceWindowContext != null) {
      // Disposes whatever was registered on the context's cleanup stack; nulling the field makes a
      // second close() skip this.
      m_deviceWindowContext.getCleanupStack().dispose();
      m_deviceWindowContext = null;
    }

    if (m_deviceMenuAndToolbar != null) {
      // Nulled after dispose so a repeated close() does not dispose it twice.
      m_deviceMenuAndToolbar.dispose();
      m_deviceMenuAndToolbar = null;
    }

    if (m_stage!=null) {
      FXUtil.runLaterAndWait(() -> {
        // The task display is detached from the decorator and unregistered before the stage
        // closes, so tasks queued later no longer report to this window.
        m_decorator.getITaskProgressDisplay().setTaskDisplay(null);
        // Unregister our task-display from the task-display registry
        AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class)
        .unregister(m_deviceWindowGlassPane);        
      });

      // Platform.runLater only queues the work and returns at once. The root is replaced by an
      // empty AnchorPane before close, detaching the old content from the scene.
      Platform.runLater(() -> {
        // Clear the content of the device window
        m_stage.getScene().setRoot(new AnchorPane());
        m_stage.close();
      });
    }
    if (m_statusBar!=null) {
      FXUtil.runLaterAndWait(() -> {
        // Empties the status bar's items on the FX thread.
        m_statusBar.getItems().clear();
      });
    }

    m_deviceWindowGlassPane = null;
    if (m_decorator != null) {
      // Removing the handler drops the decorator's hold on this adapter's close logic before the
      // field is cleared.
      m_decorator.setCloseRequestHandler(null);
    }
    m_decorator = null;
  }

  /**
   * Remove the panels of the tab-panel inside the given content in order to release them properly
   *
   * @param content
   */
  @SuppressWarnings("unchecked")
  private void clearContent(final Node content) {
    // lookup returns the first node matching the .tab-panel selector in content or its
    // descendants, so at most one tab panel per content is cleared, and the cast assumes that node
    // is a TabPanel.
    if (content != null) {
      // find tab-panel and remove its panels
      final Node l_nTabpanel = content.lookup(".tab-panel");
      if (l_nTabpanel != null) {
        final ObservableList<Panel> l_panels = ((TabPanel) l_nTabpanel).getPanels();
        // The list is cleared only when it has entries, so an empty list sends no change event.
        if (!l_panels.isEmpty()) {
          l_panels.clear();
        }
      }
    }
  }

  public void startGlassPane(BusyGlassPane.ICancelListener p_cancelListener) {
  }

  public void stopGlassPane() {
  }

  public void setProgress(int p_percentage) {
  }

  public void setProgress(String p_message) {
  }

  public DoubleProperty progressProperty() {
    return null;
  }

  @Override
  public IMessageBoxHandler getMessageBoxHandler() {
    // Null until open() has created the stage at least once.
    return m_fxMessageBoxHandler;
  }

  /**
   * Per-window task display. openStage binds the decorator's glass pane to its visible property
   * and registers it with TaskDisplayRegistry, and close() unregisters it.
   */
  private class DeviceWindowGlassPane implements ITaskDisplay {

    private final StringProperty m_taskTitle;
    private final StringProperty m_message;
    private final DoubleProperty m_progr;
    private final BooleanProperty m_submitted;
    private final BooleanProperty m_cancelled;
    private final BooleanProperty m_cancelable;
    private final BooleanProperty m_visible;

    public DeviceWindowGlassPane() {
      // Starts with no title or message, progress 0, nothing submitted or cancelled, not
      // cancelable, and hidden.
      m_taskTitle = new SimpleStringProperty(null);
      m_message = new SimpleStringProperty(null);
      m_progr = new SimpleDoubleProperty(0);
      m_submitted = new SimpleBooleanProperty(false);
      m_cancelled = new SimpleBooleanProperty(false);
      m_cancelable = new SimpleBooleanProperty(false);
      m_visible = new SimpleBooleanProperty(false);
    }

    public StringProperty titleProperty() {
      return m_taskTitle;
    }

    @Override
    public StringProperty messageProperty() {
      return m_message;
    }

    @Override
    public DoubleProperty progressProperty() {
      return m_progr;
    }

    @Override
    public BooleanProperty submittedProperty() {
      return m_submitted;
    }

    @Override
    public BooleanProperty cancelledProperty() {
      return m_cancelled;
    }

    public BooleanProperty cancelableProperty() {
      return m_cancelable;
    }

    public BooleanProperty visibleProperty() {
      return m_visible;
    }

    public boolean acceptTask(LocalTask<?> p_task) {
      // Accepts only a DeviceTask whose device is this adapter's device, by reference. Any other
      // task, and null, is refused.
      return p_task instanceof DeviceTask
          && ((DeviceTask) p_task).getDevice() == m_etDevice;
    }
  }
}
