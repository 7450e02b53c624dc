/*
 * Opens an SPR project file, either replacing the current project or, in append mode, adding to
 * it. Its validation handler runs first: it decrypts the file and reads only the project settings.
 * If a password is set, it must match the one the callback returns, or an error is shown and the
 * task stops. The settings it keeps are read later by doWork through updateProjectSettings to set
 * the password and, unless appending, the name. doWork then deletes the existing devices unless
 * appending, decrypts and parses the file again, and returns the parser's map. The task forwards
 * parser messages and progress to its own display.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.legacyff.ProjectDocument;
import de.galrivio.sopas.etlogic.legacyff.ProjectDocumentParser;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import javafx.application.Platform;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;

public class OpenSprTask extends GlobalTask<Map<String, String>> implements IMessageListener
{
  protected static final Logger LOG = Logger.getLogger(OpenSprTask.class.getName());
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OpenSprTask.class);

  private final File m_fileLocation;
  private final OpenProjectValidationHandler m_validationHandler;
  private final IMessageBoxHandler m_messageBoxHandler;
  /**
   * Set only by the appending constructor after delegation, and read in doWork and
   * updateProjectSettings.
   */
  private boolean m_append = false;
  
  private OpenSprTask(File fileLocation, IResultHandler<Map<String, String>> resultHandler, IProjectPasswordCallback passwordCallback,
      OpenProjectValidationHandler validationHandler, IMessageBoxHandler messageBoxHandler)
  {
    super(RES.getString("OpenProjectTask.title"), true, validationHandler, resultHandler);
    m_fileLocation = fileLocation;
    m_validationHandler = validationHandler;
    m_messageBoxHandler = messageBoxHandler;
  }

  public OpenSprTask(File fileLocation, IResultHandler<Map<String, String>> resultHandler, IProjectPasswordCallback passwordCallback, IMessageBoxHandler messageBoxHandler)
  {
    // The same handler object is given to the task and kept in m_validationHandler, so doWork
    // reads the settings that validation stored.
    this(fileLocation, resultHandler, passwordCallback, new OpenProjectValidationHandler(passwordCallback, fileLocation, messageBoxHandler), messageBoxHandler);
  }
  
  public OpenSprTask(File fileLocation, IResultHandler<Map<String, String>> resultHandler, IProjectPasswordCallback passwordCallback, IMessageBoxHandler messageBoxHandler, boolean append)
  {
    this(fileLocation, resultHandler, passwordCallback, messageBoxHandler);
    
    m_append = append;
  }
  
  /**
   * Lets a sub-operation report through this task. Long progress widens the maximum by the extra
   * steps, e.g. 3 of 10 with 2 extra steps shows 3 of 12, while double progress is ignored.
   */
  public class SubETProgressSupport implements ITaskProgressSupport
  {
    private final long m_additionalSteps;
    
    public SubETProgressSupport(int additionalSteps)
    {
      m_additionalSteps = additionalSteps;
    }
    
    @Override
    public boolean isCancelled()
    {
      return OpenSprTask.this.isCancelled();
    }

    @Override
    public void updateMessage(String message)
    {
      OpenSprTask.this.updateMessage(message);
    }
    
    @Override
    public void updateProgress(double currentValue, double maxValue)
    {
    }
    
    @Override
    public void updateProgress(long currentValue, long maxValue)
    {
      OpenSprTask.this.updateProgress(currentValue, maxValue+m_additionalSteps);
    }

    @Override
    public String getTitle()
    {
      return OpenSprTask.this.getTitle();
    }
  }
  
  @Override
  protected Map<String, String> doWork() throws Exception
  {
    // The save location is set before anything else, including in append mode.
    getProject().setSaveLocation(m_fileLocation);

    // Relies on validation having stored the settings; when none were stored, password and name
    // stay as they are.
    updateProjectSettings();

    // Appending keeps the loaded devices; otherwise they are all deleted synchronously before
    // parsing.
    if(!m_append)
    {
      DeleteDeviceTask l_deleteDev = new DeleteDeviceTask(getProject().getDevices(), m_messageBoxHandler, true);
      l_deleteDev.doWork();
    }
    

    ProjectDocument l_document = new ProjectDocument(null);

    try(InputStream l_in = l_document.getDecryptedStream(new FileInputStream(m_fileLocation)))
    {
      // Rewinds the decrypted stream to its mark before parsing.
      l_in.reset();

      // The parser is told whether it is appending, matching the device deletion above.
      ProjectDocumentParser l_parser = new ProjectDocumentParser(m_messageBoxHandler, m_append);

      // The task passes itself as listener, so parser messages and progress reach receive and
      // progress.
      return l_parser.parse(l_in, this);
    }
  }

  private static class OpenProjectValidationHandler implements IValidationHandler
  {
    private final IProjectPasswordCallback m_pwCallback;
    private final File                     m_file;
    private final IMessageBoxHandler       m_messageBoxHandler;
    private ProjectSettings                m_settings;

    public OpenProjectValidationHandler(IProjectPasswordCallback passwordCallback, File fileLocation, IMessageBoxHandler messageboxHandler)
    {
      m_messageBoxHandler = messageboxHandler;
      m_pwCallback = passwordCallback;
      m_file = fileLocation;
    }

    ProjectSettings getSettings()
    {
      return m_settings;
    }

    @Override
    public boolean isValid() throws InterruptedException
    {
      // Cleared first, so a failed validation leaves no settings from an earlier run.
      m_settings = null;

      ProjectDocument l_document = new ProjectDocument(null);

      try (InputStream l_in = l_document.getDecryptedStream(new FileInputStream(m_file)))
      {
        XMLInputFactory l_factory = XMLInputFactory.newInstance();
        // External entity resolution is disabled for the reader used to read the settings.
        l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        l_in.reset();
        XMLEventReader l_eventReader = l_factory.createXMLEventReader(l_in);

        ProjectDocumentParser l_parser = new ProjectDocumentParser(m_messageBoxHandler);

        // Only the settings are read here; the full parse happens later in doWork on a fresh
        // decrypted stream.
        ProjectSettings l_settings = l_parser.readProjectSettings(l_factory, l_eventReader);

        if(!isSettingValid(l_settings))
        {
          String l_dlgTitle = RES.getString("project.validationhandler.error.title");
          String l_title = RES.getString("project.open.passwordvarification.error.title");
          String l_message = RES.getString("project.open.passwordvarification.error.message");

          MessageBoxContent l_msgContent;

          // A wrong or missing password ends validation with an error dialog and a false result,
          // and no settings are stored.
          l_msgContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dlgTitle).title(l_title).message(l_message).build();

          m_messageBoxHandler.handle(l_msgContent);

          return false;
        }

        m_settings = l_settings;
        
      }
      catch(Exception ex)
      {
        // Any failure while reading, such as an unreadable file, fails validation without a
        // dialog.
        return false;
      }

      return true;
    }

    private boolean isSettingValid(ProjectSettings projectSettings)
    {
      // A null or empty project password always passes; only a non-empty one asks the user.
      String l_prjPassword = projectSettings.getPassword();

      if(l_prjPassword != null && l_prjPassword.length() > 0)
      {
        String l_userPassword = m_pwCallback.handleProjectPassword();

        // A null answer from the callback counts as a mismatch.
        if(l_userPassword == null)
          return false;

        // The comparison is exact and case-sensitive.
        if(!l_prjPassword.equals(l_userPassword))
          return false;
      }

      return true;
    }

  }

  private void updateProjectSettings()
  {

    if(m_validationHandler.getSettings() != null)
    {
      final Project l_project = this.getProject();

      String l_prjPassword = m_validationHandler.getSettings().getPassword();

      // An empty stored password is treated like null, so the project ends up with no password.
      if(l_prjPassword == null || l_prjPassword.length() <= 0)
        l_project.setPassword(null);
      else
        l_project.setPassword(l_prjPassword);

      //Don't overwrite the name when appending
      if(m_append == false)
      {
        // Queued on the FX thread without waiting, so the name may change after doWork has moved
        // on; the settings are read again when the runnable runs.
        Platform.runLater(new Runnable() {

          @Override
          public void run()
          {
            l_project.setName(m_validationHandler.getSettings().getName());
          }
        });
      }
    }
    
    
  }

  private Project getProject()
  {
    // The Project bean is looked up on every call instead of being cached.
    return AppContext.getBean("Project", Project.class);
  }

  @Override
  public void receive(IMessage message)
  {
    // Each parser message is formatted and shown as the task's current message.
    updateMessage(message.format("%s"));
  }

  @Override
  public void progress(long done, long total)
  {
    updateProgress(done, total);
  }
}
