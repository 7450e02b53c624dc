/*
 * Adds one project device or system per given ident as a background task, offline, and reports any
 * failure in an error dialog. doWork clears the project selection and then goes through the idents
 * in list order. For each one it calls addSystem or addDevice on the "Project" bean from the
 * application context, passing the task itself so that receive and progress can forward the
 * project's messages and progress to the task display. ResultHandler holds the owner window and
 * the same ident list, and builds the dialog text from the exception type.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

/**
 * The result is the list of devices created, which is partial if the task is cancelled midway.
 */
public class AddOfflineDeviceTask extends GlobalTask<List<IETDevice>> implements IMessageListener
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddOfflineDeviceTask.class);

   /**
    * Holds the idents to add, processed in list order; the result handler shares the same list for
    * its error text.
    */
   private final List<Ident> m_idents;

   public AddOfflineDeviceTask(List<Ident> idents, Window owner)
   {
      // Because the handler gets the full ident list, an error dialog names every requested ident,
      // including those added before the failure.
      super(RES.getString("AddOfflineDeviceTask.title"), new ResultHandler(owner, idents));
      m_idents = idents;
   }

   @Override
   protected List<IETDevice> doWork() throws Exception
   {
      // create new array and clear selection
      List<IETDevice> l_newDevices = new ArrayList<IETDevice>();
      project().clearSelection();

      int l_currentDevice = 0;
      // There is one progress step per ident, so three idents report 0/3, 1/3, 2/3 and 3/3; an
      // empty list reports 0/0 and returns an empty list.
      int l_numberOfSteps = m_idents.size();

      // add individual devices
      updateProgress(l_currentDevice, l_numberOfSteps);
      for (Ident l_ident : m_idents)
      {
         // Cancellation is checked only between idents, so an add that has started always
         // finishes, and the devices added so far are returned.
         if (isCancelled())
         {
            return l_newDevices;
         }

         // String.valueOf writes a null name as "null" instead of throwing; a name "X" with
         // version "1.0" gives "X - 1.0".
         String l_deviceInformation = new StringBuilder(String.valueOf(l_ident.getName()))
               .append(" - ")
               .append(l_ident.getVersion())
               .toString();
         updateMessage(l_deviceInformation);

         if (!l_ident.isSystem())
         {
            // add device (ident)
            l_newDevices.add(project().addDevice(l_ident, this));
         }
         else
         {
            l_newDevices.add(project().addSystem(l_ident, this));
         }

         // The pre-increment makes the count include the ident just added.
         updateProgress(++l_currentDevice, l_numberOfSteps);
      }

      return l_newDevices;
   }

   private Project project()
   {
      // The bean is looked up again on every call instead of being stored in a field.
      return (Project) AppContext.getBean("Project");
   }

   @Override
   public void receive(IMessage message)
   {
      // m_resources is inherited from GlobalTask; a message is dropped when it is null or has no
      // entry for the key.
      if (m_resources != null)
      {
         // The enum name of the message value serves as the resource key, and the localized text
         // is used as the pattern for message.format.
         String l_localizedScanMessage = m_resources.getString(message.getValue().name());
         if (l_localizedScanMessage != null)
         {
            updateMessage(message.format(l_localizedScanMessage));
         }
      }
   }

   @Override
   public void progress(long done, long total)
   {
      // Progress reported during a single add overwrites the per-ident count until doWork sets the
      // next step.
      updateProgress(done, total);
   }

   /** small inner result handler */
   private static class ResultHandler extends FXResultHandler<List<IETDevice>>
   {
      private final Window m_owner;
      private List<Ident> m_idents;

      private ResultHandler(Window owner, List<Ident> idents)
      {
         m_owner = owner;
         m_idents = idents;
      }

      /** shows an error dialog listing the idents unless the task was cancelled */
      protected void doHandleException(Exception exception, boolean isCancelled)
      {
         if (!isCancelled)
         {
            // Lists every ident name, one per line and framed by blank lines, to fill the message
            // templates.
            StringBuilder l_sb = new StringBuilder();
            l_sb.append("\n\n");

            for (Ident l_ident : m_idents)
            {
               l_sb.append(l_ident.getName());
               l_sb.append("\n");
            }
            l_sb.append("\n");

            MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().details(exception).title(RES.getString("AddOfflineDeviceException.dialog.title"))
                  .dialogTitle(RES.getMessage("AddOfflineDeviceException.dialog.dialogTitle"));

            MessageBoxContent l_messageBoxContent = null;
            // The project-full case is tested first and shows the exception's own localized text;
            // other ProjectExceptions and all remaining exceptions use resource templates that
            // include the ident list.
            if (exception instanceof ProjectException.ProjectFullException)
            {
               l_messageBoxContent = l_errorBuilder.message(exception.getLocalizedMessage()).build();
            }
            else if (exception instanceof ProjectException)
            {
               l_messageBoxContent = l_errorBuilder.message(RES.getMessage("AddOfflineDeviceException.projectException.message",l_sb.toString())).build();
            }
            else
            {
               l_messageBoxContent = l_errorBuilder.message(RES.getMessage("AddOfflineDeviceException.exception.message",l_sb.toString())).build();
            }

            // The dialog is shown through a handler tied to the owner window that was passed to
            // the task.
            new FXMessageBoxHandler(m_owner).handleAndWait(l_messageBoxContent);
         }
      }
   }
}
