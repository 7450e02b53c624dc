/*
 * Adds one scanned device or system to the project and, if the new device can switch online,
 * queues a go-online task for it. doWork first throws DeviceExistsException when the project
 * already contains the scanned settings, hub address and system flag. For a system, it collects
 * assigned slots whose settings match devices already in the project; if any match, it shows an
 * info box listing them and does not add the system. The task passes itself to the project's add
 * calls and forwards their messages and progress. The static resultHandler turns non-cancelled
 * failures into error dialogs titled with the scanned item's label.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedSystem;
import de.galrivio.sopas.etlogic.system.SlotConfig;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.api.ZAUnsupportedDeviceException;

import java.util.LinkedList;
import java.util.List;

public class AddScannedDeviceTask extends GlobalTask<Void> implements ITaskMessageSupport
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddScannedDeviceTask.class);

   private final IScannedDevice m_scannedDevice;
   /**
    * Holds the "Project" bean, or the instance given to the package-private constructor.
    */
   private final Project m_project;
   private final IMessageBoxHandler m_handler;
   /**
    * Passed on to the go-online task that is created after a successful add.
    */
   private final IForceChangePasswordDialogCallback m_forceChangePasswordCallback;

   public AddScannedDeviceTask(IScannedDevice device, IMessageBoxHandler msgBoxHandler)
   {
      this(device,(Project) AppContext.getBean("Project"),msgBoxHandler);
   }

   public AddScannedDeviceTask(IScannedDevice device, Project project, IMessageBoxHandler msgBoxHandler)
   {
      this(device,project,msgBoxHandler,resultHandler(device, msgBoxHandler),AppContext.getBean("ForceChangePasswordDialogHandler", IForceChangePasswordDialogCallback.class));
   }

   /**
    * This constructor takes every collaborator directly, while the public constructors fetch the
    * project, handler and callback from the application context.
    */
   AddScannedDeviceTask(IScannedDevice device, Project project, IMessageBoxHandler msgboxHandler, IResultHandler<Void> resultHandler, IForceChangePasswordDialogCallback forceChangePasswordCallback)
   {
      super(RES.getString("AddScannedDeviceTask.title"), resultHandler);

      m_scannedDevice = device;
      m_project = project;
      m_handler = msgboxHandler;
      m_forceChangePasswordCallback = forceChangePasswordCallback;
   }

   @Override
   protected Void doWork() throws Exception
   {
      updateMessage(getInitialUpdateMessage());

      // A match ends the task with DeviceExistsException before anything is added, and that
      // exception is then passed to the result handler.
      if (m_project.contains(m_scannedDevice.getSettings(), m_scannedDevice.getHubAddress(), m_scannedDevice.isSystem()))
      {
         throw new ProjectException.DeviceExistsException();
      }
      else
      {
         IETDevice l_device = null;
         if (m_scannedDevice.isSystem())
         {
            IScannedSystem l_scannedSystem = m_scannedDevice.toSystem();
            List<IDeviceIdent> l_alreadyInUse = new LinkedList<IDeviceIdent>();
            // A system without a configuration has no slots to check and goes straight to
            // addSystem.
            if (l_scannedSystem.getSystemConfig() != null)
            {
               for (SlotConfig l_slotConfig : l_scannedSystem.getSystemConfig().getSlotConfigurations())
               {
                  // Only assigned slots are checked; each slot whose SCL settings and hub address
                  // match a device already in the project is collected.
                  if (l_slotConfig.isAssigned())
                  {
                     IDeviceIdent l_ident = m_project.findDevice(l_slotConfig.getSettings().getSclSettings(), l_slotConfig.getSettings().getHubAddress(), false);
                     if (l_ident != null)
                     {
                        l_alreadyInUse.add(l_ident);
                     }
                  }
               }
            }

            // If any slot device is already in use, the system is not added: the user sees an info
            // box, l_device stays null, no go-online task is queued, and the task ends normally
            // without an exception.
            if (!l_alreadyInUse.isEmpty())
            {
               String l_title = RES.getString("AddScannedDeviceTask.CouldNotAddSystemInfo.title");
               String l_dialogTitle = RES.getString("AddScannedDeviceTask.CouldNotAddSystemInfo.dialogtitle");
               StringBuilder l_content = new StringBuilder();
               for (IDeviceIdent l_ident : l_alreadyInUse)
               {
                  // Adds one "name - version" line per conflicting device.
                  l_content.append(new StringBuilder(String.valueOf(l_ident.getName()))
                                 .append(" - ")
                                 .append(l_ident.getVersion())
                                 .append("\n")
                                 .toString());
               }
               // The ".message.1" key is used for exactly one conflict and ".message.n" for two or
               // more; for example, two devices in use select ".message.n".
               String l_message = l_alreadyInUse.size() > 1 ? RES.getMessage("AddScannedDeviceTask.CouldNotAddSystemInfo.message.n", l_content.toString())
                     : RES.getMessage("AddScannedDeviceTask.CouldNotAddSystemInfo.message.1", l_content.toString());
               m_handler.handle(MessageBoxContent.InfoBuilder.create().title(l_title).dialogTitle(l_dialogTitle).message(l_message).build());
            }
            else
            {
               l_device = m_project.addSystem(l_scannedSystem, this);
            }
         }
         else
         {
            // The task itself is passed for both callback parameters of addDevice.
            l_device = m_project.addDevice(m_scannedDevice, this, this);
         }

         // Only a device that was actually added and reports that it can switch online gets this
         // step. Its download mode is set to immediate, and the go-online task is enqueued on the
         // global task manager instead of being run inside this task.
         if (l_device != null && l_device.isOnlineSwitchable())
         {
            l_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
            AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue( l_device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.IMMEDIATE_UPLOAD, m_handler, null, m_forceChangePasswordCallback, null));
         }
      }

      return null;
   }

   @Override
   public void receive(IMessage message)
   {
      // As in the other tasks, the enum name is the resource key, and a missing text or missing
      // resources drops the message.
      if (m_resources != null)
      {
         String l_localizedScanMessage = m_resources.getString(message.getValue().name());
         if (l_localizedScanMessage != null)
         {
            updateMessage(message.format(l_localizedScanMessage));
         }
      }
   }

   private String getInitialUpdateMessage()
   {
      // For IO-Link scan results the text shows the IO-Link device ID instead of the version. Each
      // link of the chain is null-checked first, so a missing scan result or device info falls
      // back to "name - version".
      if (m_scannedDevice.getScanResult() != null && m_scannedDevice.getScanResult().getDeviceInfo() != null && m_scannedDevice.getScanResult().getDeviceInfo().isIOLinkDeviceInfo())
      {
         return new StringBuilder(String.valueOf(m_scannedDevice.getDeviceIdent().getName()))
               .append(" - ")
               .append(m_scannedDevice.getScanResult().getDeviceInfo().toIOLinkDeviceInfo().getDeviceId())
               .toString();
      }
      else
      {
         return new StringBuilder(String.valueOf(m_scannedDevice.getDeviceIdent().getName()))
               .append(" - ")
               .append(m_scannedDevice.getDeviceIdent().getVersion())
               .toString();
      }
   }

   @Override
   public void progress(long done, long total)
   {
      // Forwards progress reported by the project's add calls to the task display.
      updateProgress(done, total);
   }

   /**
    * The method is static because the arguments of this(...) in a constructor cannot use instance
    * members.
    */
   private static IResultHandler<Void> resultHandler(final IScannedDevice scanItem, final IMessageBoxHandler msgBoxHandler)
   {
      return new IResultHandler<Void>()
      {
         @Override
         public void handleResult(Void result)
         {
            // nothing to do
         }

         @Override
         public void handleException(Exception exception, boolean isCancelled)
         {
            // A cancelled task shows no dialog.
            if (!isCancelled)
            {
               // Project errors show their own localized message.
               if (exception instanceof ProjectException)
               {
                  msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder
                        .create()
                        .title(RES.getMessage("AddDeviceException.title", scanItem.getLabel()))
                        .message(exception.getLocalizedMessage())
                        .dialogTitle(RES.getMessage("AddDeviceException.dialog.title", scanItem.getLabel()))
                        .details(exception)
                        .build());
               }
               else if ((exception.getCause() != null) && (exception.getCause()) instanceof ZAUnsupportedDeviceException)
               {
                  // Only the direct cause is checked; an unsupported-device cause gets a fixed
                  // resource message in place of the wrapper's text.
                  msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder
                        .create()
                        .title(RES.getMessage("AddDeviceException.title", scanItem.getLabel()))
                        .message(RES.getString("AddDeviceException.message"))
                        .dialogTitle(RES.getMessage("AddDeviceException.dialog.title", scanItem.getLabel()))
                        .details(exception)
                        .build());
               }
               else
               {
                  // Any other failure gets a dialog with a title and exception details but no
                  // message text.
                  msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder
                        .create()
                        .title(RES.getMessage("AddDeviceException.title", scanItem.getLabel()))
                        .dialogTitle(RES.getMessage("AddDeviceException.dialog.title", scanItem.getLabel()))
                        .details(exception)
                        .build());
               }
            }
         }
      };
   }

}
