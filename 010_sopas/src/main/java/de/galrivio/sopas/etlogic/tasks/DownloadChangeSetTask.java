/*
 * Writes a device's locally changed values to the device and can then read back to resynchronise.
 * doWork collects the writable items that are out of sync. It then blocks while the device model
 * executor runs the download, bridging progress and cancellation into this task. If the device is
 * still unsynchronised and setUploadToSync(true) was called first, a synchronisation upload task
 * runs afterwards on the same executor thread.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DownloadChangeSet Task
 *
 */
public class DownloadChangeSetTask extends DeviceTask<Boolean> {

  private final IETDevice m_device;
  /**
   * Off by default; it must be set before the task runs to take effect.
   */
  private boolean m_uploadToSync = false;
  

  /**
   * Constructor
   *
   * @param aDevice
   * @param aResultHandler
   */
  public DownloadChangeSetTask(IETDevice aDevice, IResultHandler<Boolean> aResultHandler) {
    super(aDevice, "Download change set", aResultHandler);
    m_device = aDevice;
  }

  public void setUploadToSync(boolean aUploadToSync) {
    m_uploadToSync = aUploadToSync;
  }

  /**
   * {@inheritDoc}
   * 
   * @see de.galrivio.sopas.one.toolkit.fx.progress.LocalTask#doWork()
   */
  @Override
  protected Boolean doWork() throws Exception {

    final List<ICoreVariable> l_variables = new ArrayList<>();
    final List<ICoreFile> l_files = new ArrayList<>();
    // When the device reports itself synchronous, both lists stay empty and the download is still
    // invoked with them.
    if (!m_device.isSynchron()) {
      for (ICoreVariable l_variable : m_device.getCoreDevice().getVariables()) {
        if (l_variable.isWritable() && !l_variable.isSynchron()) {
          l_variables.add(l_variable);
        }
      }
      for (ICoreFile l_file : m_device.getCoreDevice().getFiles()) {
        // A file's sync state is taken from its file variable, not from the file itself.
        if (l_file.isWritable() && !l_file.getFileVariable().isSynchron()) {
          l_files.add(l_file);
        }
      }
    }

    // invokeAndWait keeps this worker thread blocked until the callable has run on the device
    // model executor.
    m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        m_device.getCoreDevice().getCommunicator().download(l_variables, l_files, wrappedProgressListener(), cancelSupport());
        
        // Sync state is checked again after the download, so the upload runs only if the download
        // left the device out of sync.
        if (!m_device.isSynchron() && m_uploadToSync) {
          final UploadVariablesTask l_uploadVariablesTask = m_device.getTaskFactory().createUploadVariablesTask(UploadUseCase.SYNCHRONIZATION, m_device.getMessageBoxHandler());
          // The upload task is executed with this task passed in, from inside the executor
          // callable.
          l_uploadVariablesTask.execute(DownloadChangeSetTask.this);
        }
        return null;
      }
    });
    // TRUE is returned on every normal completion; a failure reaches the result handler as an
    // exception instead.
    return Boolean.TRUE;
  }

  /**
   * Forwards the download progress to the progress of this task.
   * 
   * @return progress listener, not <code>null</code>.
   */
  private DAProgressListener wrappedProgressListener() {
    return new DAProgressListener() {
      @Override
      public void progress(final int step, final int max) {
        // Step and maximum from the communicator are forwarded unchanged as this task's progress.
        updateProgress(step, max);
      }
    };
  }

  private CancelCallback cancelSupport() {
    return new CancelCallback() {
      @Override
      public boolean isCancelled() {
        // The communicator polls this callback, so cancelling the task is seen by the running
        // download.
        return DownloadChangeSetTask.this.isCancelled();
      }
    };
  }

}
