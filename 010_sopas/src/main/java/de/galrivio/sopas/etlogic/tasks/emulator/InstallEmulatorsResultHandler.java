/*
 * Turns the outcome of installing emulators into a message box. Success shows an information
 * dialog, and failure shows an error dialog that carries the exception. The texts come from this
 * class's resource bundle, and each dialog goes to the handler given at construction.
 */
package de.galrivio.sopas.etlogic.tasks.emulator;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class InstallEmulatorsResultHandler extends FXResultHandler<Void>
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(InstallEmulatorsResultHandler.class);

   private final IMessageBoxHandler m_msgBoxHandler;

   public InstallEmulatorsResultHandler(IMessageBoxHandler msgBoxHandler)
   {
      m_msgBoxHandler = msgBoxHandler;
   }

   @Override
   protected void doHandleResult(Void result)
   {
      // The Void result carries nothing, so success is reported with fixed resource texts only.
      MessageBoxContent l_msgBoxContent = MessageBoxContent.InfoBuilder.create()
            .dialogTitle(RES.getString("InstallEmulatorsTask.title"))
            .title(RES.getString("InstallEmulatorsTask.success.title"))
            .message(RES.getString("InstallEmulatorsTask.success.message"))
            .build();
      m_msgBoxHandler.handle(l_msgBoxContent);
   }

   protected void doHandleException(Exception exception, boolean isCancelled)
   {
      // A cancelled task or a missing exception shows no dialog at all. Otherwise the exception is
      // attached as the dialog's details.
      if (!isCancelled && exception != null)
      {
         MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
               .dialogTitle(RES.getString("InstallEmulatorsTask.title"))
               .title(RES.getString("InstallEmulatorsTask.error.title"))
               .message(RES.getString("InstallEmulatorsTask.error.message"))
               .details(exception)
               .build();
         m_msgBoxHandler.handle(l_msgBoxContent);
      }
   }
}
