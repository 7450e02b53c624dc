/*
 * Reports the outcome of the slot-config download task. A successful result is silent. Any
 * exception becomes an error message box, built from localized title and message texts plus the
 * exception details and handed to the injected message box handler.
 */
package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

class DownloadSlotConfigVariableResultHandler implements IResultHandler<Void>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadSlotConfigVariableResultHandler.class);
  private final IMessageBoxHandler m_messageBoxHandler;

  DownloadSlotConfigVariableResultHandler(IMessageBoxHandler messageBoxHandler)
  {
    m_messageBoxHandler = messageBoxHandler;
  }

  @Override
  public void handleResult(Void result)
  {
    // nothing to do
  }

  @Override
  public void handleException(Exception exception, boolean isCancelled)
  {
    // The isCancelled flag is not checked here, so a cancelled run shows this error box too,
    // unlike DownloadVariablesResultHandler.
    MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
        .dialogTitle(RES.getString("DownloadSlotConfigVariableTask.title"))
        .title(RES.getString("DownloadSlotConfigVariableTask.error.title"))
        .message(RES.getString("DownloadSlotConfigVariableTask.error.message"))
        .details(exception)
        .build();
    
    m_messageBoxHandler.handle(l_messageBoxContent);
  }
}
