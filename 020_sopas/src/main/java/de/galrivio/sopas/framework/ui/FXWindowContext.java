/*
 * Provides a JavaFX window context tied to one stage, one model and one device, and routes that
 * window's device actions into background tasks. The constructor builds a message box handler that
 * uses the stage as owner, a cleanup stack, and a context menu factory that is given this context.
 * It then combines those two with the model's device context into the bindings. Each action
 * creates its task and enqueues it on the "GlobalTaskManager" bean, which is looked up from
 * AppContext on every call. Device export is the exception: it is deferred to the JavaFX thread
 * instead. Dialog requests are converted between the DFX types and the toolkit types.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.dialog.ShareParametersDialog;
import de.galrivio.sopas.et.print.CreatePdfTypesSelectionHandler;
import de.galrivio.sopas.et.spc.DeviceExport;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.FileWrapper;
import de.galrivio.sopas.etlogic.tasks.ShowHelpTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxConverter;
import de.galrivio.sopas.etlogic.tasks.print.CreatePdfTask;
import de.galrivio.sopas.etlogic.tasks.sharewithgroup.ShareParameterTask;
import de.galrivio.sopas.etlogic.tasks.sharewithgroup.ShareParametersModel;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.ui.api.IDFXBindings;
import de.galrivio.sopas.idefix.ui.api.IDFXCleanupStack;
import de.galrivio.sopas.idefix.ui.api.IDFXContextMenuFactory;
import de.galrivio.sopas.idefix.ui.api.IDFXWindowContext;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogBox;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogOption;
import de.galrivio.sopas.idefix.ui.internal.DFXBindingsImpl;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.stage.Stage;

public class FXWindowContext<T extends DFXModel> implements IDFXWindowContext<T> {
  /**
   * Logger instance.
   */
  private static final Logger LOG = Logger.getLogger(FXWindowContext.class.getName());
  /**
   * Resource driver.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(FXWindowContext.class);

  private final Stage            m_stage;
  private final T                m_model;
  private final IETDevice        m_device;
  private final FXMessageBoxHandler m_messageBoxHandler;
  private final IDFXCleanupStack m_cleanupStack;
  private final IDFXBindings     m_bindings;
  private final ContextMenuFactory m_contextMenuFactory;      

  /**
   * Order matters: the message box handler needs m_stage, and the cleanup stack and context menu
   * factory must exist before the bindings are built, because the bindings receive both. The
   * factory gets this context while m_bindings is still unassigned.
   */
  public FXWindowContext(Stage stage, T model, IETDevice device) {
    m_stage = stage;
    m_model = model;
    m_device = device;
    m_messageBoxHandler = new FXMessageBoxHandler(m_stage);
    m_cleanupStack = new CleanupStackImpl();
    m_contextMenuFactory = new ContextMenuFactory(this);
    m_bindings = new DFXBindingsImpl(model.getDeviceContext(), m_contextMenuFactory, m_cleanupStack);
  }

  public Stage getStage() {
    return m_stage;
  }

  public T getModel() {
    return m_model;
  }

  public DFXDialogOption handleAndWait(DFXDialogBox messageBoxContent) {
    // Converts the DFX dialog box into toolkit form and shows it through the stage-owned handler,
    // blocking until the user answers. The chosen option is then converted back into a DFX option.
    return MessageBoxConverter.convert(m_messageBoxHandler.handleAndWait(MessageBoxConverter.convert(messageBoxContent)));
  }

  public void exportDeviceData() {
    // The export covers only this window's device, as a one-element list. Platform.runLater queues
    // the export on the JavaFX application thread, so this method returns before the export runs.
    final DeviceExport l_deviceExport = new DeviceExport(m_stage, Collections.singletonList(m_device));
    Platform.runLater(() -> l_deviceExport.export());
  }

  public void savePermanent() {
    // Uses the device's own message box handler rather than this context's stage-owned one. The
    // created task is cast to LocalTask before it is enqueued.
    final LocalTask<?> l_task = (LocalTask<?>) m_device.getTaskFactory().createSavePermanentTask(true, m_device.getMessageBoxHandler());
    AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
  }

  public void loadApplicationDefaults() {
    AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createSetApplicationDefaultsTask());
  }

  public void loadFactoryDefaults() {
    final DeviceTask<?> l_task = m_device.getTaskFactory().createSetFactoryDefaultsTask();
    AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_task);
  }

  public void createPDF() {
    // Each PDF task gets a new FileWrapper, a new type selection handler and an empty list.
    final CreatePdfTask l_createPdfTask = new CreatePdfTask(m_device, m_device.getMessageBoxHandler(), m_stage, new FileWrapper(),
        new CreatePdfTypesSelectionHandler(), new ArrayList<>());
    AppContext.<IGlobalTaskManager> getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(l_createPdfTask);
  }

  public void showHelp() {
    // The no-target overload and the overload that takes a target both use this context's
    // stage-owned message box handler.
    final ShowHelpTask l_showhelpTask = new ShowHelpTask(m_device, m_messageBoxHandler);
    AppContext.<GlobalTaskManager> getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_showhelpTask);
  }

  public void showHelp(String target) {
    ShowHelpTask l_showhelpTask = new ShowHelpTask(m_device, target, m_messageBoxHandler);
    AppContext.<GlobalTaskManager> getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_showhelpTask);
  }

  public IDFXBindings getIDFXBindings() {
    return m_bindings;
  }

  public IDFXCleanupStack getCleanupStack() {
    return m_cleanupStack;
  }

  public IDFXContextMenuFactory getContextMenuFactory() {
    return m_contextMenuFactory;
  }

  @Override
  public void addItemsToDataLogger(Collection<String> itemName) {
    // The collection of item names is passed to the task factory as given.
    final DeviceTask<?> l_task = m_device.getTaskFactory().createAddItemsToDataloggerTask(itemName);
    AppContext.<GlobalTaskManager> getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_task);
  }

  @Override
  public void shareParameterValue(String itemName) {
    // The Project bean supplies the device list and the device group used to fill the share model
    // before the dialog is shown.
    final Project l_project = AppContext.<Project> getBean("Project", Project.class);

    final ShareParametersModel l_shareParametersModel = new ShareParametersModel(m_device, itemName);
    l_shareParametersModel.initModel(l_project.getDevices(), l_project.getDeviceGroup());

    // Shows the share dialog modally over this window's stage and returns true only when OK was
    // chosen; any other option yields false.
    IValidationHandler l_validationHandler = () -> {
      final ShareParametersDialog l_shareParametersDialog = new ShareParametersDialog(getStage(), l_shareParametersModel);
      DialogOption l_dialogOption = l_shareParametersDialog.showModal();
      if (l_dialogOption == DialogOption.OK) {
        return true;
      } else {
        return false;
      }
    };

    IResultHandler<ShareParametersModel> l_resultHandler = new IResultHandler<ShareParametersModel>() {

      @Override
      public void handleResult(ShareParametersModel result) {
        // The result argument is ignored; an info box is shown on the FX thread, and this method
        // waits for that dialog call to complete. A failure inside the dialog call arrives as
        // InvocationTargetException and is only logged.
        try {
          FXUtil.callLaterAndWait(
              () -> MessageBox.InfoBuilder.create().owner(m_stage).dialogTitle(RES.getString("ContextMenuFactory.menuitem.shareparametervalue"))
                  .title(RES.getString("ContextMenuFactory.confirm.shareparametervalue")).build().showModal());
        } catch (InvocationTargetException e) {
          LOG.severe(e.getMessage());
        }

      }

      public void handleException(Exception exception, boolean isCancelled) {
        try {
          // The same error box is shown whether isCancelled is true or false.
          FXUtil.callLaterAndWait(
              () -> MessageBox.ErrorBuilder.create().owner(m_stage).dialogTitle(RES.getString("ContextMenuFactory.menuitem.shareparametervalue"))
                  .title(RES.getString("ContextMenuFactory.error.shareparametervalue")).build().showModal());
        } catch (InvocationTargetException e) {
          LOG.severe(e.getMessage());
        }
      }

    };
    // The model, validation handler and result handler all reach the share task together, so the
    // dialog, the share and the feedback boxes run under that one enqueued task.
    final ShareParameterTask l_task = new ShareParameterTask(m_device, l_shareParametersModel, l_validationHandler, l_resultHandler);
    AppContext.<GlobalTaskManager> getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_task);
  }
}
