/*
 * Opens the help for a device as a task. It looks up help entries by the device's ident and opens
 * the first one at an optional anchor. If opening fails with IOException it shows an error box,
 * and if there is no entry it shows an info box. Other exceptions leave doWork and reach the
 * result handler. Progress notifications update the task's progress, and other messages are
 * ignored.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.help.IHelp;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.List;

/**
 * 
 *	Opens the help for the given device

 */
public class ShowHelpTask extends DeviceTask<Void> implements IMessageListener {

   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ShowHelpTask.class);

   private final IETDevice m_device;
   private final String m_targetAnchor;
   private final IMessageBoxHandler m_msgBoxHandler;
   private final IHelpDatabase m_helpDatabase;

   public ShowHelpTask(IETDevice device, IMessageBoxHandler msgBoxHandler) {
      // A null anchor is passed to open in this case.
      this(device, null, msgBoxHandler);
   }

   public ShowHelpTask(IETDevice device, String target, IMessageBoxHandler msgBoxHandler) {
      // The HelpDatabase bean is looked up from the application context when the task is
      // constructed, not when it runs.
      this(
            device,
            target,
            msgBoxHandler,
            AppContext.getBean("HelpDatabase", IHelpDatabase.class));
   }

   public ShowHelpTask(
         IETDevice device,
         String target,
         IMessageBoxHandler msgBoxHandler,
         IHelpDatabase helpDatabase) {
      // The result handler gets the same message box handler and device, so its error text names
      // this device.
      super(null, RES.getString("ShowHelpTask.title"), true, new ShowHelpResultHandler(msgBoxHandler, device));
      m_device = device;
      m_targetAnchor = target;
      m_msgBoxHandler = msgBoxHandler;
      m_helpDatabase = helpDatabase;

   }

   @Override
   public Void doWork() throws Exception {
      updateMessage(RES.getString("ShowHelpTask.title"));
      // Only the first entry is used when several are returned.
      List<IHelp> l_help = m_helpDatabase.getHelp(m_device.getIdent());
      if (!l_help.isEmpty()) {
         updateMessage(RES.getString("ShowHelpTask.messages.open"));
         try {
            // Only IOException is handled here; other failures go to ShowHelpResultHandler.
            l_help.get(0).open(m_targetAnchor);
         } catch (IOException e) {
            // handleAndWait is used here and for the info box, as opposed to handle in the result
            // handler.
            m_msgBoxHandler.handleAndWait(
                  MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("ShowHelpTask.title"))
                        .title(RES.getString("ShowHelpTask.errors.openfailed.title"))
                        .message(RES.getString("ShowHelpTask.errors.openfailed.message"))
                        .build());
         }
      } else {
         m_msgBoxHandler.handleAndWait(
               MessageBoxContent.InfoBuilder.create()
                     .dialogTitle(RES.getString("ShowHelpTask.title"))
                     .title(RES.getString("ShowHelpTask.infos.nohelp.title"))
                     .message(RES.getString("ShowHelpTask.infos.nohelp.message"))
                     .build());
      }
      return null;
   }

   /**
    * @see de.galrivio.sopas.message.IMessageListener#receive(de.galrivio.sopas.message.IMessage)
    */
   @Override
   public void receive(IMessage message) {
      //Intentionally do nothing
   }

   /**
    * @see de.galrivio.sopas.message.IMessageListener#progress(long, long)
    */
   @Override
   public void progress(long done, long total) {
      // Passes done and total straight through as the task's progress.
      updateProgress(done, total);
   }
}
