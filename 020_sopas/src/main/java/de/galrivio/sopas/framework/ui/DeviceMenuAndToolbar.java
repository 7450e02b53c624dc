/*
 * Builds the menu bar and toolbar of a device window from two FXML files and ties each entry's
 * enabled and visible state to a DeviceMenuAndToolbarBindings object for the device and to the
 * cloud user service. It also turns menu actions into tasks queued on the global task manager, or
 * into modal dialogs owned by the parent stage. The constructor loads and binds the menu first. It
 * then loads the toolbar, whose buttons copy the disable state of matching menu items, and last
 * installs the F1 help filter on the stage. dispose undoes these steps and clears the object's
 * references.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.cloud.auth.AuthorizationCodeCallback;
import de.galrivio.sopas.et.dialog.DeviceSettingsDialog;
import de.galrivio.sopas.et.print.CreatePdfTypesSelectionHandler;
import de.galrivio.sopas.et.spc.DeviceExport;
import de.galrivio.sopas.et.spc.DeviceImport;
import de.galrivio.sopas.et.sul2.ForceChangePasswordDialogHandler;
import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.auth.CloudLogoutTask;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.PasswordChangeDialog;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.tasks.FileWrapper;
import de.galrivio.sopas.etlogic.tasks.ShowHelpTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.emulator.SwitchDeviceToEmulatorTask;
import de.galrivio.sopas.etlogic.tasks.emulator.SwitchEmulatorToDeviceTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.tasks.print.CreatePdfTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * Acts as the FXML controller for both menuBar.fxml and toolBar.fxml, so one instance holds the
 * injected controls of both and handles their actions.
 */
public class DeviceMenuAndToolbar // NOSONAR
{
  /**
   * Used only by localize, which looks up each menu text under its key plus ".text".
   */
  static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceMenuAndToolbar.class);
  static final Logger LOGGER = Logger.getLogger(DeviceMenuAndToolbar.class.getName());
  @FXML Menu                                             deviceMenu;
  @FXML MenuItem                                         deviceGoOnlineItem;
  @FXML MenuItem                                         deviceGoOfflineItem;
  @FXML MenuItem                                         switchEmulatorToDeviceItem;
  @FXML MenuItem                                         switchDeviceToEmulatorItem;
  @FXML SeparatorMenuItem                                emulatorsSeparatorItem;
  @FXML MenuItem                                         deviceLoginItem;
  @FXML MenuItem                                         deviceLogoutItem;
  @FXML MenuItem                                         deviceImportItem;
  @FXML MenuItem                                         deviceChangePasswordItem;
  @FXML MenuItem                                         deviceExportItem;
  @FXML MenuItem                                         devicePrintItem; 
  @FXML MenuItem                                         devicePropertiesItem;
  @FXML MenuItem                                         deviceCloseItem;
  @FXML Menu                                             parameterMenu;
  @FXML MenuItem                                         parameterDownloadToDeviceItem;
  @FXML MenuItem                                         parameterUploadFromDeviceItem;
  @FXML MenuItem                                         parameterSavePermanentItem;
  @FXML MenuItem                                         parameterSetApplicationDefaultsItem; 
  @FXML MenuItem                                         parameterSetFactoryDefaultsItem;
  @FXML Menu                                             functionsMenu;
  @FXML Menu                                             cloudMenu;
  @FXML MenuItem                                         cloudLoginItem;
  @FXML MenuItem                                         cloudLogoutItem;
  @FXML Button                                           deviceLoginButton;
  @FXML Button                                           deviceLogoutButton;
  @FXML Button                                           parameterUploadFromDeviceButton;
  @FXML Button                                           parameterDownloadToDeviceButton;
  @FXML Button                                           parameterSavePermanentButton;
  @FXML Menu                                             helpMenu;
  @FXML MenuItem                                         helpShowItem;
  /**
   * Owner of every dialog and message box opened here, and the target of the F1 key filter.
   * dispose sets it to null, so no handler may run after dispose.
   */
  private Stage                                          m_parent;
  private final MenuBar                                  m_menuBar;
  private final ToolBar                                  m_toolBar;
  /**
   * Looked up once under the name "GlobalTaskManager"; several handlers instead look up the same
   * bean name again through AppContext.
   */
  private IGlobalTaskManager                             m_taskManager;
  private ICloudUserService                              m_cloudUserService;
  private IETDevice                                      m_device;
  private final DeviceMenuAndToolbarBindings             m_bindings;
  /**
   * Serves both as the visibility binding of the functions menu and as a listener on that menu's
   * item list.
   */
  private final FunctionsVisibleBinding                  m_functionsVisibleBinding = new FunctionsVisibleBinding();
  /**
   * Kept in a field so that the same handler instance can later be removed, both by the help
   * availability listener and by dispose.
   */
  private EventHandler<KeyEvent>                         m_showHelpEventHandler;

  public DeviceMenuAndToolbar(Stage parent, IETDevice device) {
    m_parent = parent;
    m_device = device;
    m_taskManager = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
    m_cloudUserService = AppContext.getBean("CloudUserService", ICloudUserService.class);
    m_bindings = new DeviceMenuAndToolbarBindings(device);
    try {
      // The first child of the FXML root is cast to MenuBar, so menuBar.fxml must put the menu bar
      // first; otherwise the cast or get(0) throws.
      Parent l_root = FXUtil.<DeviceMenuAndToolbar> loadFXML(DeviceMenuAndToolbar.class.getResource("menuBar.fxml"), this).getRoot();
      m_menuBar = (MenuBar)l_root.getChildrenUnmodifiable().get(0);
      initializeMenu();

      // Unlike the menu, whose texts are set in code through localize, the toolbar is loaded with
      // the toolBar resource bundle for the current default locale.
      m_toolBar = FXUtil.<DeviceMenuAndToolbar> loadFXML(DeviceMenuAndToolbar.class.getResource("toolBar.fxml"), ResourceBundle.getBundle("de.galrivio.sopas.framework.ui.toolBar", Locale.getDefault(), getClass().getClassLoader()), this).getRoot();
      initializeToolBar();

      initializeHelpAccelerator();
    }
    catch (IOException l_e) {
      // A load failure aborts construction, so no partly built instance is returned to the caller.
      throw new RuntimeException("Failed to load DeviceMenuAndToolbar.", l_e);
    }

  }

  /**
   * Login, logout, upload and download buttons copy the disable state of the menu items with the
   * same purpose, so their enabled state follows the item bindings made in initializeMenu. The
   * upload and download buttons take their visibility from the same supported properties as the
   * menu items.
   */
  private void initializeToolBar() {
    deviceLoginButton.disableProperty().bind(deviceLoginItem.disableProperty());
    deviceLogoutButton.disableProperty().bind(deviceLogoutItem.disableProperty());
    parameterUploadFromDeviceButton.disableProperty().bind(parameterUploadFromDeviceItem.disableProperty());
    FXUtil.bindManagedAndVisible(m_bindings.downloadSupportedProperty(), parameterDownloadToDeviceButton);
    parameterDownloadToDeviceButton.disableProperty().bind(parameterDownloadToDeviceItem.disableProperty());
    FXUtil.bindManagedAndVisible(m_bindings.uploadSupportedProperty(), parameterUploadFromDeviceButton);

    // Unlike the other buttons, the save-permanent button binds straight to the same visible and
    // disable properties as its menu item, with managed following visible so that a hidden button
    // leaves no gap.
    parameterSavePermanentButton.visibleProperty().bind(m_bindings.savePermanentSupportedVisibleProperty());
    parameterSavePermanentButton.managedProperty().bind(m_bindings.savePermanentSupportedVisibleProperty());
    parameterSavePermanentButton.disableProperty().bind(m_bindings.savePermanentSupportedDisableProperty());

  }

  /**
   * Undoes each binding made in initializeToolBar, one for one. A binding added there must also be
   * released here.
   */
  private void disposeToolBar() {
    deviceLoginButton.disableProperty().unbind();
    deviceLogoutButton.disableProperty().unbind();
    parameterUploadFromDeviceButton.disableProperty().unbind();
    FXUtil.unbindManagedAndVisible(parameterDownloadToDeviceButton);
    parameterDownloadToDeviceButton.disableProperty().unbind();
    FXUtil.unbindManagedAndVisible(parameterUploadFromDeviceButton);

    parameterSavePermanentButton.visibleProperty().unbind();
    parameterSavePermanentButton.managedProperty().unbind();
    parameterSavePermanentButton.disableProperty().unbind();
    // The toolbar items are cleared through FXUtil.runLaterAndWait rather than directly.
    FXUtil.runLaterAndWait(() -> m_toolBar.getItems().clear());
  }

  /**
   * Items absent from the FXML stay null and are skipped. For example, "device.menu" is looked up
   * as "device.menu.text".
   */
  private void localize(MenuItem item, String key) {
    if (item != null) {
      item.setText(RESOURCES.getString(key + ".text"));
    }
  }

  /**
   * The item lists passed to unbindDisable and unbindVisible must cover every disable and visible
   * binding made in initializeMenu. A new binding there needs its item added to the matching list
   * here.
   */
  private void disposeMenu() {
    m_bindings.unbindDisable(deviceGoOnlineItem, deviceGoOfflineItem, switchEmulatorToDeviceItem, switchDeviceToEmulatorItem, deviceChangePasswordItem, parameterUploadFromDeviceItem, parameterDownloadToDeviceItem, parameterSavePermanentItem, parameterSetApplicationDefaultsItem, parameterSetFactoryDefaultsItem, cloudLoginItem, cloudLogoutItem);
    m_bindings.unbindVisible(switchEmulatorToDeviceItem, switchDeviceToEmulatorItem, emulatorsSeparatorItem, deviceChangePasswordItem, parameterUploadFromDeviceItem, parameterDownloadToDeviceItem, parameterSavePermanentItem, functionsMenu, helpMenu);

    // Removing the listener stops later changes to the functions menu items from binding their
    // visibility again.
    functionsMenu.getItems().removeListener(m_functionsVisibleBinding);
    FXUtil.runLaterAndWait(() -> m_menuBar.getMenus().clear());
  }

  private void initializeMenu() {

    // "Device" menu
    localize(deviceMenu, "device.menu");

    // Device.Go Online menu
    localize(deviceGoOnlineItem, "device.go.online.item");
    // Go online and go offline use different m_bindings helpers, so each item's enabled state
    // follows its own device condition.
    m_bindings.bindIdleCommunicationset(deviceGoOnlineItem);

    // Device.Go offline menu
    localize(deviceGoOfflineItem, "device.go.offline.item");
    m_bindings.bindIdleOnline(deviceGoOfflineItem);

    // Device.switch emulator to device
    localize(switchEmulatorToDeviceItem, "switch.emulator.to.device.item");
    // Device.switch device to emulator
    localize(switchDeviceToEmulatorItem, "switch.device.to.emulator.item");

    // One visibility binding covers both switch items and their separator, so all three appear or
    // hide together. Each switch item then gets its own disable rule.
    m_bindings.bindVisibleToSoftsensorExistsOnline(switchEmulatorToDeviceItem, switchDeviceToEmulatorItem, emulatorsSeparatorItem);
    m_bindings.bindDisableToRunningSoftsensorMissingOrRealDeviceSettingsMissing(switchEmulatorToDeviceItem);
    m_bindings.bindDisableToOnlineSoftsensor(switchDeviceToEmulatorItem);

    // Device.Login menu
    localize(deviceLoginItem, "device.login.item");

    // Device.Logout menu
    localize(deviceLogoutItem, "device.logout.item");

    // Device.Import menu
    localize(deviceImportItem, "device.import.item");

    // Device.Export menu
    localize(deviceExportItem, "device.export.item");

    // Device.Change password
    localize(deviceChangePasswordItem, "device.changepassword.item");
    // Bound directly to properties from m_bindings rather than through a helper; disposeMenu still
    // lists this item for unbinding of both properties.
    deviceChangePasswordItem.visibleProperty().bind(m_bindings.changePasswordSupportedVisibleProperty());
    deviceChangePasswordItem.disableProperty().bind(m_bindings.changePasswordSupportedDisableProperty());

    // Device.Properties menu
    localize(devicePropertiesItem, "device.properties.item");

    // Device.Close menu
    localize(deviceCloseItem, "device.close.item");

    // "Parameter" menu
    localize(parameterMenu, "parameter.menu");

    // Parameter.Upload from device menu
    localize(parameterUploadFromDeviceItem, "parameter.upload.from.device.item");
    // The upload item's visibility uses the same uploadSupportedProperty that also drives the
    // upload button's managed and visible state in initializeToolBar.
    m_bindings.bindIdleOnline(parameterUploadFromDeviceItem);
    parameterUploadFromDeviceItem.visibleProperty().bind(m_bindings.uploadSupportedProperty());

    // Parameter.Download to device menu
    localize(parameterDownloadToDeviceItem, "parameter.download.to.device.item");
    m_bindings.bindIdleOnline(parameterDownloadToDeviceItem);
    parameterDownloadToDeviceItem.visibleProperty().bind(m_bindings.downloadSupportedProperty());

    // Parameter.Save permanent menu
    localize(parameterSavePermanentItem, "parameter.save.permanent.item");
    parameterSavePermanentItem.visibleProperty().bind(m_bindings.savePermanentSupportedVisibleProperty());
    parameterSavePermanentItem.disableProperty().bind(m_bindings.savePermanentSupportedDisableProperty());

    // Device.Print menu
    localize(devicePrintItem, "device.print.item");

    // Parameter.Application defaults Menu
    localize(parameterSetApplicationDefaultsItem, "parameter.application.defaults.item");
    // The application-defaults and factory-defaults items are each bound through bindFeature with
    // their own FeatureType.
    m_bindings.bindFeature(parameterSetApplicationDefaultsItem, FeatureType.SET_APPLICATION_DEFAULTS);

    // Parameter.Factory defaults Menu
    localize(parameterSetFactoryDefaultsItem, "parameter.factory.defaults.item");
    m_bindings.bindFeature(parameterSetFactoryDefaultsItem, FeatureType.SET_FACTORY_DEFAULTS);

    // "Functions" menu
    localize(functionsMenu, "functions.menu");
    // Items added to the functions menu after this point pass through the listener, which makes
    // the menu's visibility follow their own.
    functionsMenu.visibleProperty().bind(m_functionsVisibleBinding);
    functionsMenu.getItems().addListener(m_functionsVisibleBinding);

    // "Cloud" menu
    localize(cloudMenu, "cloud.menu");
    // Cloud.Login
    localize(cloudLoginItem, "cloud.login.item");
    // The login and logout items use opposite sides of the same loggedInProperty. When logged in,
    // login is disabled and logout enabled; when logged out, the reverse holds.
    cloudLoginItem.disableProperty().bind(m_cloudUserService.loggedInProperty());
    // Cloud.Logout
    localize(cloudLogoutItem, "cloud.logout.item");
    cloudLogoutItem.disableProperty().bind(m_cloudUserService.loggedInProperty().not());

    // "Help" menu
    localize(helpMenu, "help.menu");
    // The same helpAvailableProperty also decides whether the F1 filter is installed, so the Help
    // menu and the F1 key are available together.
    helpMenu.visibleProperty().bind(m_bindings.helpAvailableProperty());
    localize(helpShowItem, "help.show.item");
  }

  /**
   * An event filter on the stage receives KEY_PRESSED before the focused node does. Consuming F1
   * there keeps the key from reaching controls in the window.
   */
  private void initializeHelpAccelerator() {
    m_showHelpEventHandler = event -> {
      // Availability is checked again inside the handler, besides adding and removing the filter,
      // so F1 is only acted on while help is available.
      if (m_bindings.helpAvailableProperty().get() && event.getCode() == KeyCode.F1) {
        // A null event is passed; onHelpShowAction does not read its argument.
        onHelpShowAction(null);
        event.consume();
      }
    };
    // The F1 filter is placed on the parent stage and follows the help availability.
    m_bindings.helpAvailableProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        m_parent.addEventFilter(KeyEvent.KEY_PRESSED, m_showHelpEventHandler);
      }
      else {
        m_parent.removeEventFilter(KeyEvent.KEY_PRESSED, m_showHelpEventHandler);
      }
    });
    if (m_bindings.helpAvailableProperty().get()) {
      m_parent.addEventFilter(KeyEvent.KEY_PRESSED, m_showHelpEventHandler);
    }
  }

  /**
   * The filter is removed first, while m_parent is still set. Then come the toolbar, the menu and
   * the bindings, and last the references are cleared.
   */
  public void dispose() {
    m_parent.removeEventFilter(KeyEvent.KEY_PRESSED, m_showHelpEventHandler);

    disposeToolBar();
    disposeMenu();
    m_bindings.dispose();
    m_cloudUserService = null;
    m_taskManager = null;
    m_device = null;
    m_parent = null;
  }

  /**
   * Calls the stage's own close request handler with a synthetic WINDOW_CLOSE_REQUEST, so the menu
   * item closes the window the same way as the window's close button. Only when the stage has no
   * such handler is a close task queued for the device.
   */
  @FXML
  public final void onDeviceCloseAction(ActionEvent e) {
    if (m_parent.getOnCloseRequest() != null) {
      m_parent.getOnCloseRequest().handle(new WindowEvent(m_parent, WindowEvent.WINDOW_CLOSE_REQUEST));
    }
    else {
      // If there is no close request set, then just do it ourself.
      AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createCloseDeviceWindowTask());
    }
  }

  @FXML
  public final void onParameterSavePermanentAction(ActionEvent e) {
    // The save task gets the device's own message box handler rather than a new
    // FXMessageBoxHandler on the parent stage.
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createSavePermanentTask(true, m_device.getMessageBoxHandler()));
  }

  @FXML
  public final void onDevicePropertiesAction(ActionEvent e) {
    // Blocks in showModal until the settings dialog is closed.
    new DeviceSettingsDialog(m_parent, m_device).showModal();
  }

  @FXML
  public final void onDeviceExportAction(ActionEvent e) {
    DeviceExport l_deviceExport = new DeviceExport(m_parent, m_device);
    l_deviceExport.export();
  }

  @FXML
  public final void onDeviceImportAction(ActionEvent e) {
    new DeviceImport(m_parent, m_device).importDevices(null);
  }

  @FXML
  public void onDevicePrintAction(ActionEvent e) {
    // Each print builds a fresh FileWrapper, a new selection handler and an empty list for the PDF
    // task.
    CreatePdfTask l_createPdfTask = new CreatePdfTask(m_device, m_device.getMessageBoxHandler(), m_parent, new FileWrapper(), new CreatePdfTypesSelectionHandler() , new ArrayList<>());
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_createPdfTask);
  }

  @FXML
  public final void onDeviceLogoutAction(ActionEvent e) {
    // When the device is unavailable or busy, logout is silently skipped and no task is queued.
    if (!m_device.isAvailable() || m_device.isBusy()) {
      return;
    }
    // Only failures are handled. The exception's message is shown in a modal warning owned by the
    // parent stage, and the cancelled flag is not looked at.
    IResultHandler<Void> l_resultHandler = new FXResultHandler<Void>() {
      @Override
      protected void doHandleException(Exception exception, boolean isCancelled) {
          MessageBox.WarningBuilder.create().owner(m_parent).title("Logout failed").message(exception.getMessage()).build().showModal();
      }
    };

    m_taskManager.enqueue(m_device.getTaskFactory().createLogoutTask(l_resultHandler));
  }

  @FXML
  public final void onDeviceLoginAction(ActionEvent e) {
    // The login dialog gets a handler that can force a password change for this device.
    new LoginDialog(m_parent, m_device, new ForceChangePasswordDialogHandler(m_parent, m_device), null).showModal();
  }

  @FXML
  public final void onDeviceChangePasswordAction(ActionEvent e) {
    new PasswordChangeDialog(m_parent, m_device).showModal();
  }

  @FXML
  public final void onDeviceGoOfflineAction(ActionEvent e) {
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createGoOfflineTask(new FXMessageBoxHandler(m_parent)));
  }

  @FXML
  public final void onDeviceGoOnlineAction(ActionEvent e) {
    // Going online uses the SYNCHRONIZE strategy, reports through a message box on the parent
    // stage, and passes the same force-change-password handler as the login dialog.
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, new FXMessageBoxHandler(m_parent), new SynchCheckHandler(1), new ForceChangePasswordDialogHandler(m_parent, m_device), null));
  }

  @FXML
  public void onParameterDownloadToDeviceAction(ActionEvent e) {
    // Queues the safe download variant with the MANUAL_DOWNLOAD use case, using the task manager
    // held in m_taskManager.
    m_taskManager.enqueue(m_device.getTaskFactory().createSafeDownloadVariablesTask(DownloadUseCase.MANUAL_DOWNLOAD, new FXMessageBoxHandler(m_parent)));
  }

  @FXML
  public void onParameterUploadFromDeviceAction(ActionEvent e) {
    // Queues an upload with the MANUAL_UPLOAD use case; errors are reported through a message box
    // owned by the parent stage.
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.MANUAL_UPLOAD, new FXMessageBoxHandler(m_parent)));
  }

  @FXML
  public void onParameterSetApplicationDefaults(ActionEvent e) {
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createSetApplicationDefaultsTask());
  }

  @FXML
  public void onParameterSetFactoryDefaults(ActionEvent e) {
    AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createSetFactoryDefaultsTask());
  }

  @FXML
  public void onSwitchEmulatorToDeviceAction(ActionEvent e) {
    IMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_parent);
    SwitchEmulatorToDeviceTask l_switchTask = new SwitchEmulatorToDeviceTask(m_device, l_messageBoxHandler);
    // Both switch handlers look up the task manager by the concrete GlobalTaskManager class; the
    // other handlers use IGlobalTaskManager.
    AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_switchTask);
  }

  @FXML
  public void onSwitchDeviceToEmulatorAction(ActionEvent e) {
    IMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_parent);
    SwitchDeviceToEmulatorTask l_switchTask = new SwitchDeviceToEmulatorTask(m_device, l_messageBoxHandler);
    AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_switchTask);
  }

  @FXML
  public void onCloudLoginAction(ActionEvent e) {
    m_taskManager.enqueue(new CloudLoginTask(new FXMessageBoxHandler(m_parent), new AuthorizationCodeCallback(m_parent), m_cloudUserService));
  }

  @FXML
  public void onCloudLogoutAction(ActionEvent e) {
    m_taskManager.enqueue(new CloudLogoutTask(new FXMessageBoxHandler(m_parent), m_cloudUserService));
  }

  @FXML
  public void onHelpShowAction(ActionEvent event) {
    // The focused node's id is handed to ShowHelpTask as context. When nothing in the scene has
    // focus, null is passed instead.
    Node l_focusOwner = m_parent.getScene().getFocusOwner();
    m_taskManager.enqueue(new ShowHelpTask(m_device, l_focusOwner == null ? null : l_focusOwner.getId(), new FXMessageBoxHandler(m_parent.getScene().getWindow())));
  }

  /**
   * Returns the menu bar built in the constructor, for the caller to place in its layout.
   */
  public final MenuBar getMenuBar() {
    return m_menuBar;
  }

  /**
   * Returns the toolbar built in the constructor, the same instance that disposeToolBar later
   * empties.
   */
  public final ToolBar getToolBar() {
    return m_toolBar;
  }

  // True while at least one item of the functions menu is visible.
  private class FunctionsVisibleBinding extends BooleanBinding implements ListChangeListener<MenuItem> {

    /**
     * Each added item's visibleProperty becomes a dependency of this binding, so hiding or showing
     * an item invalidates it. Removed items are released so they no longer affect it.
     */
    @Override
    public void onChanged(ListChangeListener.Change<? extends MenuItem> c) {
      while (c.next()) {
        if (c.wasAdded()) {
          c.getAddedSubList().forEach(menuItem -> bind(menuItem.visibleProperty()));
        }
        else if (c.wasRemoved()) {
          c.getRemoved().forEach(menuItem -> unbind(menuItem.visibleProperty()));
        }
      }
      // Invalidates after every list change, since adding or removing items can change the result
      // even when no visibility changes.
      invalidate();
    }

    @Override
    protected boolean computeValue() {
      // ORs the visible flags of all current items. For example, one visible and one hidden item
      // give true, two hidden items give false, and an empty menu gives false.
      boolean l_visible = false;
      for (MenuItem l_menuItem : functionsMenu.getItems()) {
        l_visible |= l_menuItem.isVisible();
      }
      return l_visible;
    }

  }

}
