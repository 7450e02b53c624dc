/*
 * Reports the outcome of a log-file save task. A successful result needs no action. A failure is
 * logged and shown to the user as an error message box built from localized texts, unless it came
 * from cancelling the task.
 */
package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveLogFileResultHandler implements IResultHandler<Boolean>
{
   private static final Logger LOG = Logger.getLogger(SaveLogFileResultHandler.class.getName());
   /**
    * Supplies the localized dialog title, heading and message used in the error box.
    */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SaveLogFileResultHandler.class);

   private final IMessageBoxHandler m_messageBoxHandler;

   public SaveLogFileResultHandler(IMessageBoxHandler msgBoxHandler)
   {
      m_messageBoxHandler = msgBoxHandler;
   }

   @Override
   public void handleResult(Boolean p_result)
   {
      // Nothing to do
   }

   /**
    * A cancelled task also ends up here, and it is skipped silently so that the user's own cancel
    * is not shown as an error.
    */
   public void handleException(Exception exception, boolean taskCancelled)
   {
      // If the task was not cancelled show error, otherwise do not show error.
      if (!taskCancelled)
      {
         LOG.log(Level.SEVERE, "Failed to save logfile: " + exception.getMessage(), exception);

         m_messageBoxHandler.handle(
               MessageBoxContent.ErrorBuilder
                     .create()
                     .dialogTitle(RES.getString("errors.saveasfilefailed.dialogtitle"))
                     .title(RES.getString("errors.saveasfilefailed.title"))
                     .message(RES.getString("errors.saveasfilefailed.msg"))
                     .details(exception)
                     .build()
         );
      }
   }
}
