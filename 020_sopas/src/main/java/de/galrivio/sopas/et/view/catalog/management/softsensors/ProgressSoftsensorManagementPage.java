/*
 * Wizard page that runs the softsensor operation chosen on an earlier page and shows its progress.
 * On activation it takes the manager from the shared property, registers a task display for
 * ManageSoftsensorsTask, asks the manager for a task and enqueues it globally. The task's messages
 * arrive through progress and fill the list view, while the display drives the progress bar.
 * Forward navigation is blocked while the task is submitted and backward navigation is always
 * blocked. Deactivation cancels the last task, clears the messages and unregisters the display.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

public class ProgressSoftsensorManagementPage extends DynamicWizardPage implements ISDDUpdateProgressListener
{

   /**
    * One false value serves three roles: the cancel call's interrupt flag, the backwards-valid
    * flag, and the answer of isCancelled.
    */
   private static final boolean DO_NOT_INTERRUPT = false;
   private static final ResourceDriver RESOURCES =
                                                 ResourceDriver.getResourceDriver(ProgressSoftsensorManagementPage.class);

   private final ObjectProperty<Node> m_contentProperty;
   /**
    * Shared with SelectSoftsensorsPage, which stores its installer here on activation. activate
    * dereferences it, so it must hold a manager by then.
    */
   private final ObjectProperty<ISoftsensorManager> m_managerProperty;
   private final ObservableList<String> m_manageMessages;
   private final ITaskDisplay m_taskDisplay;

   /**
    * Null until the first activation; each activation replaces it with a fresh task.
    */
   private LocalTask<Void> m_currentManageSoftsensorsTask;
   private final DeviceCatalog m_deviceCatalog;

   @FXML
   private ListView<String> manageProgress;

   @FXML
   private HBox progressParent;

   @FXML
   private ProgressBar progress;

   public ProgressSoftsensorManagementPage(DeviceCatalog aDeviceCatalog,
                                           ObjectProperty<ISoftsensorManager> aManagerProperty)
   {
      super(RESOURCES.getString("manage.softsensors.title"));
      // The page is skipped for as long as the manager's editable-XML property is false; the
      // binding follows later changes.
      skipProperty().bind(AppContext.getBean("SoftSensorManager", ISoftSensorManager.class)
                                                          .getEditableXmlProperty()
                                                          .not());
      m_deviceCatalog = aDeviceCatalog;
      m_contentProperty = new SimpleObjectProperty<Node>();
      try
      {
         // Loading injects the @FXML fields, so it must run before the lines below that use
         // manageProgress, progress and progressParent. An IOException is rethrown unchecked.
         FXMLLoader loader = FXUtil.loadFXML(this);
         m_contentProperty.set(loader.<Node> getRoot());
         m_managerProperty = aManagerProperty;

         // hook up progress
         m_taskDisplay = new AcceptClassTaskDisplay(ManageSoftsensorsTask.class);
         m_manageMessages = FXCollections.observableArrayList();
         manageProgress.setItems(m_manageMessages);
         // Next stays disabled while the task is submitted, so the user cannot leave forward
         // mid-run.
         validProperty().bind(Bindings.not(m_taskDisplay.submittedProperty()));
         setBackwardsValid(DO_NOT_INTERRUPT);
         progress.progressProperty().bind(m_taskDisplay.progressProperty());
         // The progress row is shown only while a task is submitted.
         progressParent.visibleProperty().bind(m_taskDisplay.submittedProperty());

      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
   }

   /** Properties */
   public ObjectProperty<Node> contentProperty()
   {
      return m_contentProperty;
   }

   @Override
   protected void activate(Wizard.Direction aDirection)
   {
      // The title comes from the current manager on every activation, before the base activation
      // runs.
      titleProperty().set(m_managerProperty.get().getTitle());

      super.activate(aDirection);
      /* The dialog shall display the tasks even if it is not handled by one of the Task Panels */
      TaskDisplayRegistry taskDisplayRegistry =
                                              AppContext.getBean("TaskDisplayRegistry",
                                                                                       TaskDisplayRegistry.class);
      // Registered before the enqueue below, so the display is already in place when the task is
      // submitted.
      taskDisplayRegistry.register(m_taskDisplay);
      // The list view becomes the owner node for the task's message boxes and error dialog.
      m_currentManageSoftsensorsTask = m_managerProperty.get()
                                                        .createManageSoftsensorsTask(this,
                                                                                     m_deviceCatalog,
                                                                                     manageProgress);
      AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_currentManageSoftsensorsTask);
   }

   @Override
   protected void deactivate(Wizard.Direction aDirection)
   {
      if (m_currentManageSoftsensorsTask != null)
      {
         // Runs on every deactivation once any task has been created, including after that task
         // has finished.
         m_currentManageSoftsensorsTask.cancel(DO_NOT_INTERRUPT);
      }

      // Emptied so the next activation starts with a clean message list.
      m_manageMessages.clear();

      TaskDisplayRegistry taskDisplayRegistry =
                                              AppContext.getBean("TaskDisplayRegistry",
                                                                                       TaskDisplayRegistry.class);
      taskDisplayRegistry.unregister(m_taskDisplay);

      super.deactivate(aDirection);
   }

   /*
    * ===================== ISDDUpdateProgressListener implementation
    * =====================
    */
   @Override
   public void setProgressCountTo(int aNumberOfProgessSteps)
   {
   }

   /**
    * No-op; the bar is driven by the task display rather than by these update callbacks.
    */
   @Override
   public void stepFinished()
   {
   }

   @Override
   public void currentDownloadProgress(final long aBytesDownloaded, final long aTotalDownloadSize)
   {
      // do nothing here
   }

   @Override
   public boolean isCancelled()
   {
      // Always reports not cancelled.
      return DO_NOT_INTERRUPT;
   }

   @Override
   public void progress(final String aMessage)
   {
      // Callers are typically the task's work via ManageSoftsensorsTask.updateMessage, so the add
      // is handed to the FX thread rather than touching the list directly.
      FXUtil.runLaterAndWait(new Runnable()
      {
         @Override
         public void run()
         {
            m_manageMessages.add(aMessage);
         }
      });

   }
}
