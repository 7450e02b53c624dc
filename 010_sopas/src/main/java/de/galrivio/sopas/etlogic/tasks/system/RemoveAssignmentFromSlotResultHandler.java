/*
 * Handles the result of removing a slot assignment. A given delegate receives every result and
 * every exception. Without a delegate, successes are ignored and failures other than cancellations
 * raise an error box.
 */
package de.galrivio.sopas.etlogic.tasks.system;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class RemoveAssignmentFromSlotResultHandler implements IResultHandler<Void> {

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RemoveAssignmentFromSlotValidationHandler.class);
  private final IMessageBoxHandler m_messageBoxHandler;
  private final IResultHandler<Void> m_delegate;

  public RemoveAssignmentFromSlotResultHandler(IMessageBoxHandler messageBoxHandler, IResultHandler<Void> delegate) {
    m_messageBoxHandler = messageBoxHandler;
    m_delegate = delegate;
  }

  @Override
  public void handleResult(Void result) {
    if (m_delegate != null)
      m_delegate.handleResult(result);
  }

  @Override
  public void handleException(Exception exception, boolean isCancelled) {

    // When a delegate is present it takes over entirely, so no dialog is shown here.
    if (m_delegate != null) {
      m_delegate.handleException(exception, isCancelled);
    }
    else {
      if (!isCancelled) {
        String l_dlgTitle = RES.getString("RemoveDeviceFromSlotTask.title");
        String l_title = RES.getString("RemoveDeviceFromSlotTask.error.title");
        String l_message = RES.getString("RemoveDeviceFromSlotTask.error.message");
        // handle does not wait for the dialog to close, and the exception is attached as details.
        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).details(exception).build());
      }
    }
  }

}
