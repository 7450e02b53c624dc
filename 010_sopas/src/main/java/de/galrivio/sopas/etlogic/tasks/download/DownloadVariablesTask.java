/*
 * Downloads variables and files to one device as a DeviceTask, optionally checking compatibility
 * first. After an incompatible device, doWork returns null and may enqueue a DeviceReplaceTask.
 * Otherwise it runs the device's download operation with the relevant maps, the suspend flag, a
 * progress listener and a cancel callback tied to this task, and the use case mapped to its DFX
 * form. The result maps device keys to failed variables and their exceptions for
 * DownloadVariablesResultHandler. execute runs the same work on the caller's thread under an
 * external progress interceptor.
 */
package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.devicereplace.DeviceReplaceTask;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.List;
import java.util.Map;

/**
 * Task to download SOPAS variables to a device.
 * 
 */
public class DownloadVariablesTask extends DeviceTask<Map<String, Map<IDACidItem, Exception>>>
{
  /**
   * Empty device key; the result handler prints failures under this key without any key prefix.
   */
  public static final String EMPTY_KEY = "";
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadVariablesTask.class);
  private final DownloadUseCase m_useCase;
  /**
   * Both maps are handed unchanged to the download operation as the set of variables and files to
   * write.
   */
  private final Map<String, List<ICoreVariable>> m_relevantVariables;
  private final Map<String, List<ICoreFile>> m_relevantFiles;
  private final IMessageBoxHandler m_messageBoxHandler;
  private final IGlobalTaskManager m_taskManager;
  private boolean m_suspendCyclicJobs;
  private boolean m_checkCompatibility;

  /**
   * Creates a DownloadVariablesTask.
   * 
   * @param useCase
   *          The DownloadUseCase.
   * @param device
   *          The device.
   * @param relevantVariables
   *          The Map of relevant variables.
   * @param relevantFiles
   *          The Map of relevant files.
   * @param messageBoxHandler
   *          The IMessageBoxHandler.
   */
  public DownloadVariablesTask(DownloadUseCase useCase, IETDevice device, Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles, IMessageBoxHandler messageBoxHandler) {
    // Resolves the task manager from AppContext and creates the default validation and result
    // handlers, which share this task's device and message box handler.
    this(useCase, device, relevantVariables, relevantFiles, messageBoxHandler, 
        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class),
        new DownloadVariablesValidationHandler(device), new DownloadVariablesResultHandler(device, messageBoxHandler));
  }

  /**
   * Creates a DownloadVariablesTask with explicit collaborators.
   * 
   * @param useCase
   *          The DownloadUseCase.
   * @param device
   *          The device.
   * @param relevantVariables
   *          The Map of relevant variables.
   * @param relevantFiles
   *          The Map of relevant files.
   * @param messageBoxHandler
   *          The IMessageBoxHandler.
   * @param taskManager
   *          The IGlobalTaskManager.
   * @param validationHandler
   *          The IValidationHandler.
   * @param resultHandler
   *          The IResultHandler.
   * 
   */
  DownloadVariablesTask(DownloadUseCase useCase, IETDevice device, Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles, IMessageBoxHandler messageBoxHandler, IGlobalTaskManager taskManager, IValidationHandler validationHandler, IResultHandler<Map<String, Map<IDACidItem, Exception>>> resultHandler) {
    super(device, RES.getString("DownloadVariablesTask.title"), true, validationHandler,
        resultHandler);
    this.m_useCase = useCase;
    this.m_messageBoxHandler = messageBoxHandler;
    this.m_relevantVariables = relevantVariables;
    this.m_relevantFiles = relevantFiles;
    this.m_taskManager = taskManager;
    // Defaults: cyclic jobs are suspended and no compatibility check is made; the setters change
    // this only if called before doWork reads the flags.
    this.m_suspendCyclicJobs = true;
    this.m_checkCompatibility = false;
  }

  /**
   * Suspend cyclic jobs before download.
   * 
   * @param suspendCyclicJobs
   *          <code>true</code> if cyclic jobs should be suspended before download, false otherwise.
   */
  public void setSuspendCyclicJobs(boolean suspendCyclicJobs)
  {
    this.m_suspendCyclicJobs = suspendCyclicJobs;
  }

  /**
   * True if compatibility shall be checked before download.
   * 
   * @param checkCompatibility
   *          <code>true</code> to check compatibility before download, false otherwise.
   */
  public void setCheckCompatibility(boolean checkCompatibility)
  {
    this.m_checkCompatibility = checkCompatibility;
  }

  public Map<String, Map<IDACidItem, Exception>> execute(ITaskProgressSupport progressInterceptor)
      throws Exception
  {
    try
    {
      // The interceptor is installed only for this call and cleared in finally, so a failing
      // download does not leave it attached to the task.
      setProgressInterceptor(progressInterceptor);
      return doWork();
    }
    finally
    {
      setProgressInterceptor(null);
    }
  }

  @Override
  protected Map<String, Map<IDACidItem, Exception>> doWork() throws Exception
  {
    updateMessage("DownloadVariablesTask.messages.start");

    if (m_checkCompatibility)
    {
      updateMessage("DownloadVariablesTask.messages.checkcompatibility");
      // The compatibility operation runs synchronously on the task thread; only a false result
      // leads to the question below.
      boolean l_isCompatible = getDevice().getOperationFactory().createCheckCompatibilityOperation().call();
      if (!l_isCompatible)
      {
        MessageBoxContent l_content = MessageBoxContent.QuestionBuilder.create()
                .dialogTitle(RES.getMessage("DownloadVariablesTask.messages.checkcompatibility", getDeviceName()))
                .title(RES.getString("DownloadVariablesTask.question.notcompatible.title"))
                .message(RES.getString("DownloadVariablesTask.question.notcompatible.message"))
                .hideCancel()
                .build();
        
        // handleAndWait blocks the task until the user answers; with cancel hidden, any answer
        // other than YES just ends the task.
        MessageOption l_replaceDeviceOption = m_messageBoxHandler.handleAndWait(l_content);
        if (l_replaceDeviceOption.equals(MessageOption.YES))
        {
          // The replace task is only queued, not awaited; it is set to restore parameters,
          // re-authenticate and go online, reusing this task's message box handler.
          m_taskManager.enqueue(DeviceReplaceTask.Builder.create(getDevice())
                                                         .restoreParameters(true)
                                                         .reauthenticate(true)
                                                         .goOnline(true, m_messageBoxHandler)
                                                         .build());
        }

        // Returning null rather than an empty map makes the result handler skip both its warning
        // and its success message.
        return null;
      }
    }

    // Example: when the operation reports step 3 of 10, the listener sets task progress to 3/10;
    // the cancel callback lets the operation see this task's cancelled state.
    return getDevice().getOperationFactory().createDownloadOperation(m_relevantVariables, m_relevantFiles,
                                                                     m_suspendCyclicJobs,
                                                                     wrappedProgressListener(),
                                                                     cancelSupport(),
                                                                     m_useCase.toDFXWriteUseCase()).call();
  }

  private DAProgressListener wrappedProgressListener()
  {
    return new DAProgressListener()
    {
      @Override
      public void progress(int step, int max)
      {
        updateProgress(step, max);
      }
    };
  }

  private CancelCallback cancelSupport()
  {
    return new CancelCallback()
    {
      @Override
      public boolean isCancelled()
      {
        // The qualified this refers to the enclosing task, not the anonymous callback, so
        // cancelling the task is visible to the running operation.
        return DownloadVariablesTask.this.isCancelled();
      }
    };
  }

  @Override
  public void updateMessage(String strKey)
  {
    // Every argument is treated as a resource key whose pattern is filled with the device name, so
    // callers must pass keys, not display text.
    super.updateMessage(RES.getMessage(strKey, getDeviceName()));
  }
}
