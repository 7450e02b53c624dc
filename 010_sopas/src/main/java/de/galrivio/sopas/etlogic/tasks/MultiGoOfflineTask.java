/*
 * Takes several selected devices offline one after another as a single global task. Before any
 * work starts, the Validator asks the user to confirm. If any device is not synchronous, it then
 * asks again, giving the count; a NO to either question stops the task. doWork then goes through
 * the list in order and runs each device's own go-offline task, created by that device's task
 * factory, with this task as its progress support. It updates progress and message for every
 * device.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

public class MultiGoOfflineTask extends GlobalTask<Void>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(MultiGoOfflineTask.class);

  private final List<IETDevice>    m_selectedDevices;
  private final IMessageBoxHandler m_messageBoxHandler;

  public MultiGoOfflineTask(List<IETDevice> selectedDevices, IMessageBoxHandler messageBoxHandler)
  {
    // The title includes the number of devices, and the Validator shares the same list and
    // handler, so both questions refer to exactly the devices doWork processes.
    super(RES.getMessage("MultiGoOfflineTask.title", selectedDevices.size()), new Validator(selectedDevices, messageBoxHandler), new ResultHandler());

    m_selectedDevices = selectedDevices;

    m_messageBoxHandler = messageBoxHandler;
  }

  @Override
  protected Void doWork() throws Exception
  {
    // Cancellation is checked only before each device starts; the devices already handled stay
    // offline.
    for(int i = 0; i < m_selectedDevices.size(); i++)
    {
      if(isCancelled())
        return null;

      ICoreDevice l_coreDevice = m_selectedDevices.get(i).getCoreDevice();

      // Progress counts the device about to be handled, e.g. the second of four shows 2 of 4
      // before its task runs.
      updateProgress(i + 1, m_selectedDevices.size());
      updateMessage(l_coreDevice.getIdent().getName());
      // Runs synchronously, so the next device starts only after this one's go-offline task
      // returns.
      m_selectedDevices.get(i).getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false).execute(this);
    }

    return null;
  }

  private static class Validator implements IValidationHandler
  {
    private final List<IETDevice>    m_selectedDevices;
    private final IMessageBoxHandler m_messageBoxHandler;

    public Validator(List<IETDevice> selectedDevices, IMessageBoxHandler messageBoxHandler)
    {
      m_selectedDevices = selectedDevices;
      m_messageBoxHandler = messageBoxHandler;
    }

    @Override
    public boolean isValid() throws InterruptedException
    {
      int l_total = m_selectedDevices.size();

      // Default YES and a hidden cancel button, so the answer is expected to be YES or NO.
      MessageBoxContent l_question = MessageBoxContent.QuestionBuilder.create().defaultOption(MessageOption.YES).silent("DoAllGoOffline", MessageOption.YES)
                                                           .hideCancel().dialogTitle(RES.getString("MultiGoOfflineTask.question.doGoOffline.dialog.title"))
                                                           .title(RES.getString("MultiGoOfflineTask.question.doGoOffline.title"))
                                                           .message(RES.getString("MultiGoOfflineTask.question.doGoOffline.text")).build();

      // Only an explicit NO stops the task; any other answer continues to the synchronisation
      // check.
      if(m_messageBoxHandler.handleAndWait(l_question) == MessageOption.NO)
        return false;

      // Counts the devices whose core device reports not synchronous; with zero, no warning is
      // shown.
      int l_notSynchron = 0;
      for(IETDevice l_device : m_selectedDevices)
      {
        if(!l_device.getCoreDevice().isSynchron())
          l_notSynchron++;
      }

      if(l_notSynchron > 0)
      {
        // This warning defaults to NO and shows both counts, e.g. 2 of 5 devices not synchronous.
        MessageBoxContent l_warning = MessageBoxContent.QuestionBuilder.create().defaultOption(MessageOption.NO).hideCancel()
                                                           .title(RES.getString("MultiGoOfflineTask.confirm.notSynchron.title"))
                                                           .message(RES.getMessage("MultiGoOfflineTask.confirm.notSynchron.text", l_notSynchron, l_total)).build();

        if(m_messageBoxHandler.handleAndWait(l_warning) == MessageOption.NO)
          return false;
      }

      return true;
    }
  }
}
