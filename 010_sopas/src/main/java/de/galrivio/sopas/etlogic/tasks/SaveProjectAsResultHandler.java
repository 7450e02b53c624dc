package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * {@code IResultHandler} which handles {@link SaveProjectAsTask} exceptions created by
 * {@code doWork()}.
 */
class SaveProjectAsResultHandler implements IResultHandler<Void>
{

  /** Resource driver. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SaveProjectAsResultHandler.class);

  /** Message box handler. */
  private final IMessageBoxHandler m_messageBoxHandler;

  /** Create a new {@code SaveProjectAsResultHandler}. */
  public SaveProjectAsResultHandler(IMessageBoxHandler p_messageBoxHandler)
  {
    // The handler must not be null, because handleException calls it.
    m_messageBoxHandler = p_messageBoxHandler;
  }

  @Override
  public void handleResult(Void result)
  {
    // do nothing
  }

  @Override
  public void handleException(Exception p_exception, boolean p_isCancelled)
  {
    // A dialog appears only for a non-cancelled task with a non-null exception. Other cases do
    // nothing.
    if (!p_isCancelled && p_exception != null)
    {
      // create dialog and show it
      final MessageBoxContent l_msgContent = MessageBoxContent.ErrorBuilder.create()
          .dialogTitle(RES.getString("SaveProjectAsTask.title"))
          .title(RES.getString("SaveProjectAsTask.failed.title"))
          .message(RES.getString("SaveProjectAsTask.failed.message"))
          .details(p_exception)
          .build();
      m_messageBoxHandler.handle(l_msgContent);
    }
  }
}
