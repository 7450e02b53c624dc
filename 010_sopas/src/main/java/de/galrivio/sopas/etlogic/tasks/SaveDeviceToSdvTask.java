package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.legacyff.SDVUtils;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task to save a single device to SDV file.
 */
public class SaveDeviceToSdvTask extends DeviceTask<Void>
{

  /** Logger. **/
  private static final Logger LOG = Logger.getLogger(SaveDeviceToSdvTask.class.getName());

  /** The path for the created SDV-file. **/
  private final String m_outPath;

  /** The device to export. **/
  private final IETDevice m_device;

  /** The result handler for this task. **/
  private final IResultHandler<Void> m_resHandler;

  /**
   * Constructor.
   * The file is generated in the given path.
   * @param p_description The task description which is used to display in the progress overlay.
   * @param p_device The device to export.
   * @param p_outPath The path for the created SDV-file.
   * @param p_resultHandler The handler which is invoked when the task was finished successfully
   *        or interrupted in some way. It is running on the main FX-Application thread after
   *        the work has finished.
   */
  public SaveDeviceToSdvTask(final String p_description,
      final IETDevice p_device,
      final String p_outPath,
      final IResultHandler<Void> p_resultHandler)
  {
    super(p_device, p_description, false, p_resultHandler);
    m_outPath = p_outPath;
    m_device = p_device;
    m_resHandler = p_resultHandler;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Void doWork()
    throws Exception
  {
    // The writer reports 0–100 percent, and this scales it to a fraction of 1. For example, 45
    // becomes 0.45 of 1.
    final IProgressListener l_progressListener = new IProgressListener(){
      @Override
      public void progress(final int p_percentage)
      {
        updateProgress(p_percentage / 100.0, 1);
      }

      @Override
      public void progress(final String p_taskName)
      {
        updateMessage(p_taskName);
      }
    };
    final DeviceDocument l_document = new DeviceDocument(null);

    // start the export. This callback is optional.
    if (m_device.hasModelContext())
    {
      try
      {
        // invokeAndWait blocks until startExportToFile has run on the device model executor. A
        // failure there is only logged, and the export continues.
        m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
          m_device.getModelContext().getModel().startExportToFile();
          return null;
        });
      }
      catch (InterruptedException | ExecutionException e)
      {
        LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
      }
    }

    final DeviceWriter l_writer = new DeviceWriter(l_document,
        m_device.getCoreDevice().getDescription());

    try
    {
      // The stream is closed before the finally block sends endExportToFile.
      try (OutputStream l_outStream = new FileOutputStream(new File(m_outPath)))
      {
        l_writer.writeDevice(
            m_device.getCoreDevice(),
            m_device.getCoreDevice().getDescription(),
            SDVUtils.createChannelInfo(m_device.getCoreDevice(), l_document.getDOM()),
            SDVUtils.createSoftSensorFlag(m_device, l_document.getDOM()),
            SDVUtils.createUserLevels(m_device.getCoreDevice().getAuthenticator()),
            l_progressListener);
        // writeDevice fills the DOM, so it must run before the document is written to the stream.
        l_document.writeToStream(l_outStream);
      }
    }
    catch (DAException | IOException ex)
    {
      // DAException and IOException are reported with isCancelled set to true and are not
      // rethrown, so doWork still returns normally.
      m_resHandler.handleException(ex, true);
    }
    finally
    {
      // endExportToFile is sent whenever a model context exists, even after the write failed, so
      // every start is matched by an end.
      if (m_device.hasModelContext())
      {
        // end the export. This callback is optional.
         DFXTaskResult l_eDFXTaskResult = DFXTaskResult.SUCCESS;
         try
         {
           m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            m_device.getModelContext().getModel().endExportToFile(l_eDFXTaskResult);
            return null;
          });
        }
        catch (InterruptedException | ExecutionException e)
        {
          LOG.log(Level.SEVERE, "Interrupt while executing the model callback.", e);
        }
      }
    }
    return null;
  }

}
