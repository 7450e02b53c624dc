/*
 * ISoftsensorManager that installs the pending softsensors the user selected. resolveSoftsensors
 * offers a copy of the pending map's keys. execute maps each selected ident through that map and
 * passes the results to SoftSensorManager.updateETSoftsensors. It then installs the idents through
 * the device database, reporting two progress steps, and finally empties both the selection list
 * and the pending map. Failures surface through ResultHandler as an error dialog plus a log entry.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdate;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;

public class SoftsensorInstaller implements ISoftsensorManager
{
   private static final Logger LOG = Logger.getLogger(SoftsensorInstaller.class.getName());
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SoftsensorInstaller.class);
   /**
    * Shared with SelectSoftsensorsPage and read only at execute time, so it reflects the user's
    * latest checks.
    */
   private final ObservableList<Ident> m_softsensorIdentsToInstall;

   /**
    * Inner class used as the task's result handler; on failure it shows an error box carrying the
    * exception as details, then logs the exception.
    */
   public class ResultHandler extends FXResultHandler<Void>
   {
      private final IMessageBoxHandler m_messageBoxHandler;

      public ResultHandler(Node aOwner)
      {
         // Builds the message box handler from the owner node.
         this(new FXMessageBoxHandler(aOwner));
      }

      public ResultHandler(IMessageBoxHandler aMessageBoxHandler)
      {
         m_messageBoxHandler = aMessageBoxHandler;
      }

      @Override
      protected void doHandleException(Exception aException, boolean aIsCanceled)
      {
         String title = RES.getString("installSoftsensor.exception.title");
         String message = RES.getString("installSoftsensor.exception.message");

         m_messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                                                                         .dialogTitle(title)
                                                                         .title(title)
                                                                         .message(message)
                                                                         .details(aException)
                                                                         .build());

         LOG.log(Level.WARNING, "Could not install emulators.", aException);
      }
   }

   public SoftsensorInstaller(ObservableList<Ident> aSoftsensorIdentsToInstall, ISDDUpdate aSDDUpdate)
   {
      m_softsensorIdentsToInstall = aSoftsensorIdentsToInstall;
   }

   @Override
   public void execute(ITaskProgressSupport aProgressSupport,
                       IMessageBoxHandler aMsgBoxHandler) throws IOException, SQLException
   {

      // A local alias, not a copy: the cleanup below empties the very list read here.
      List<Ident> softsensorIdentsToInstall = m_softsensorIdentsToInstall;
      // look up the pending softsensors for the selected idents
      IDeviceDatabase deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
      // Each ident is looked up in the pending map, keeping the order of the selection.
      List<InstallableSoftsensor> softsensorsToBeInstalled = softsensorIdentsToInstall.stream()
                                                                                      .map(ident -> deviceDatabase.getPendingSoftsensors()
                                                                                                                  .get(ident))
                                                                                      .collect(Collectors.toList());
      // Two steps, giving progress 1/2 after the remember step and 2/2 after installing.
      int numTotalSteps = 2;

      // Step: rememberTrustedSoftsensors
      aProgressSupport.updateMessage(RES.getString("installSoftsensor.remember.trusted.message"));
      // Runs even when nothing is selected, in which case it gets an empty list.
      AppContext.getBean("SoftSensorManager", SoftSensorManager.class).updateETSoftsensors(true,
                                                                                                                 softsensorsToBeInstalled);
      aProgressSupport.updateProgress(1, numTotalSteps);

      // Step: installTrustedSoftsensors
      if (!softsensorIdentsToInstall.isEmpty())
      {
         aProgressSupport.updateMessage(RES.getString("installSoftsensor.installing.trusted.message"));
         deviceDatabase.installSoftsensors(softsensorIdentsToInstall);
      }
      aProgressSupport.updateProgress(numTotalSteps, numTotalSteps);

      // cleanup
      m_softsensorIdentsToInstall.clear();
      deviceDatabase.getPendingSoftsensors().clear();
   }

   @Override
   public ManageSoftsensorsTask createManageSoftsensorsTask(ProgressSoftsensorManagementPage aManageSoftsensorsPage,
                                                            DeviceCatalog aDeviceCatalog,
                                                            Node aAssociatedNode)
   {
      // The task calls back into this installer's execute. The result handler and the message box
      // handler share the given node as owner.
      return new ManageSoftsensorsTask(aManageSoftsensorsPage,
                                       aDeviceCatalog,
                                       this,
                                       this.getTitle(),
                                       new ResultHandler(aAssociatedNode),
                                       new FXMessageBoxHandler(aAssociatedNode));
   }

   @Override
   public String getTitle()
   {
      return RES.getString("manage.softsensors.title");
   }

   @Override
   public List<Ident> resolveSoftsensors()
   {
      IDeviceDatabase deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
      // A new list copying the keys, so the caller's list is unaffected when execute later clears
      // the pending map.
      return new ArrayList<Ident>(deviceDatabase.getPendingSoftsensors().keySet());
   }

}
