/*
 * Replaces the current project with an empty one. Its validation handler runs first: a modified
 * project triggers a save question. YES saves through ProjectSaver and continues only if saving
 * succeeds, CANCEL stops, and any other answer drops the changes. doWork then clears the save
 * location and the project scan jobs, and deletes every loaded device. Last, it resets the name,
 * password, modified flag and system configuration of the same Project bean.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.util.ProjectSaver;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class NewProjectTask extends GlobalTask<Void>
{
  private static final ResourceDriver RES            = ResourceDriver.getResourceDriver(NewProjectTask.class);

  /**
   * Resolved when the task is constructed; the validation handler looks up the same bean on its
   * own.
   */
  private final Project               m_currentProject = AppContext.getBean("Project", Project.class);

  private final IMessageBoxHandler m_messageBoxHandler;

  private static class NewProjectValidationHandler implements IValidationHandler
  {
    private final IMessageBoxHandler m_messageBoxHandler;
    private final Project            m_project;

    public NewProjectValidationHandler(IMessageBoxHandler messageBoxHandler)
    {
      m_messageBoxHandler = messageBoxHandler;

      m_project = AppContext.getBean("Project", Project.class);
    }

    @Override
    public boolean isValid() throws InterruptedException
    {
      // An unmodified project needs no question and always passes.
      if(m_project.isModified())
      {
        MessageOption l_createNewProject;

        String l_title = RES.getString("project.savebefore.question.title");
        String l_message = RES.getString("project.savebefore.question.message");

        // CANCEL is the default, so accepting the dialog without a choice keeps the current
        // project.
        MessageBoxContent l_msgBox = MessageBoxContent.QuestionBuilder.create().dialogTitle(l_title).title(l_title).message(l_message).defaultOption(MessageOption.CANCEL)
                                                          .build();

        l_createNewProject = m_messageBoxHandler.handleAndWait(l_msgBox);

        if(l_createNewProject == MessageOption.YES)
        {
          ProjectSaver l_saver = AppContext.getBean("ProjectSaver", ProjectSaver.class);
          // A failed save aborts, so unsaved changes are not lost by the reset.
          if(!l_saver.save())
            return false;
        }
        else if(l_createNewProject == MessageOption.CANCEL)
        {
          return false;
        }
      }

      return true;
    }

  }

  public NewProjectTask(IMessageBoxHandler messageBoxHandler)
  {
    super(RES.getString("NewProjectTask.title"), new NewProjectValidationHandler(messageBoxHandler), new ResultHandler());
    m_messageBoxHandler = messageBoxHandler;
  }

  @Override
  public Void doWork() throws Exception
  {
    m_currentProject.clearProjectLocation();
    
    IScanJobRepository l_scanJobRepo = AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
    l_scanJobRepo.clearJobsByType(ScanJob.ScanJobType.PROJECT_SCANJOB);
    
    //delete all loaded devices
    DeleteDeviceTask l_deleteDev = new DeleteDeviceTask(m_currentProject.getDevices(), m_messageBoxHandler, true);
    // Calling doWork directly deletes the devices synchronously inside this task before the
    // project properties are reset.
    l_deleteDev.doWork();

    // Property changes run on the FX application thread, and each call waits, so they happen in
    // order.
    FXUtil.runLaterAndWait(() -> m_currentProject.nameProperty().setValue(RES.getString("project.new.name")));
    m_currentProject.setPassword(null);
    // The modified flag is cleared after the name and password are reset.
    FXUtil.runLaterAndWait(() -> m_currentProject.modifiedProperty().setValue(false));
    
    m_currentProject.setSystemConfiguration(null);

    return null;
  }
  

}
