/*
 * Reports the outcome of the print task. On success it publishes a confirmation message. On
 * failure it publishes a severe message with the exception attached and also shows an error
 * message box through the injected handler. Cancellation and a null exception produce neither.
 */
package de.galrivio.sopas.et.print;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Handles the result of the print task
 *
 */
final class PrintResultHandler implements IResultHandler<Void>
{
   private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PrintResultHandler.class);

   private final IMessageBoxHandler m_msgBoxHandler;

   PrintResultHandler(IMessageBoxHandler msgBoxHandler)
   {
      m_msgBoxHandler = msgBoxHandler;
   }

   @Override
   public void handleResult(Void result)
   {
      publishMessage(IMessage.MessageLevel.CONFIRM,
            RES.getString("PrintTask.success.message"));
   }

   public void handleException(Exception e, boolean isCancelled)
   {
      // A cancelled task is not treated as an error, even if it carries an exception.
      if (e != null && !isCancelled)
      {
         publishMessage(IMessage.MessageLevel.SEVERE,
               RES.getString("PrintTask.error.message")
                     ).addError(e);

         final MessageBoxContent l_messageBoxContent = //
               MessageBoxContent.ErrorBuilder.create()
                     .dialogTitle(RES.getString("PrintTask.title"))
                     .title(RES.getString("PrintTask.error.title"))
                     .message(RES.getString("PrintTask.error.message"))
                     .details(e)
                     .build();
         m_msgBoxHandler.handle(l_messageBoxContent);
      }
   }

   /**
    * Publishes a message
    */
   private ICompoundMessage publishMessage(IMessage.MessageLevel level, String text)
   {
      // The publisher is looked up from the application context on every call, and each message is
      // tagged with this class as its source.
      return ((EtPublisher) AppContext.getBean("EtPublisher")).publish(level, text,
            PrintResultHandler.class);
   }
}
