package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.SopasAirDevice;
import de.galrivio.sopas.framework.device.view.attachement.AttachmentAdmin;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;
import de.galrivio.sopas.zero.apiimpl.spc.SpcReader;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Task to import device data from an spc.
 *
 */
public class DeviceImportTask extends DeviceTask<Void>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceImportTask.class);
  /**
   * At most one of m_spc and m_spcReader is set; doWork rejects both and does nothing when neither
   * is given.
   */
  private final File m_spc;
  private final ISpcDeviceInfo m_spcDeviceInfo;
  private final IETDevice m_device;
  private final ISpcReader m_spcReader;
  private final ISpcParameterset m_spcParameterset;

  /**
   * Constructor.
   *
   * @param device the ET correlate of the device to import the data to
   * @param spc the file to import data and properties from
   * @param spcDeviceInfo the device related info from the spc
   * @param messageBoxHandler the handler for callbacks to notify about results and present dialogs to users
   */
  public DeviceImportTask(IETDevice device, File spc, ISpcDeviceInfo spcDeviceInfo,
      IMessageBoxHandler messageBoxHandler)
  {
    // Each public constructor passes null for the source it does not take, so only one of file and
    // reader reaches the fields.
    this(device, spc, null, spcDeviceInfo, null, messageBoxHandler);
  }

  /**
   * Constructor.
   *
   * @param device the ET correlate of the device to import the data to
   * @param spc the file to import data and properties from
   * @param spcDeviceInfo the device related info from the spc
   * @param spcParameterSet parameterset of the device
   * @param messageBoxHandler the handler for callbacks to notify about results and present dialogs to users
   */
  public DeviceImportTask(IETDevice device, File spc, ISpcDeviceInfo spcDeviceInfo, ISpcParameterset spcParameterSet,
                          IMessageBoxHandler messageBoxHandler)
  {
    this(device, spc, null, spcDeviceInfo, spcParameterSet, messageBoxHandler);
  }

  /**
   * Constructor.
   *
   * @param device the ET correlate of the device to import the data to
   * @param spcDeviceInfo the device related info from the spc
   * @param spcReader the reader of the spc to import data and properties from
   * @param spcParameterSet parameterset of the device
   * @param messageBoxHandler the handler for callbacks to notify about results and present dialogs to users
   */
  public DeviceImportTask(IETDevice device, ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader,
                          ISpcParameterset spcParameterSet, IMessageBoxHandler messageBoxHandler)
  {
    this(device, null, spcReader, spcDeviceInfo, spcParameterSet, messageBoxHandler);
  }

  /**
   * Constructor.
   *
   * @param device the ET correlate of the device to import the data to
   * @param spc the file to import data and properties from
   * @param spcReader the reader of the spc to import data and properties from
   * @param spcDeviceInfo the device related info from the spc
   * @param spcParameterSet parameterset of the device
   * @param messageBoxHandler the handler for callbacks to notify about results and present dialogs to users
   */
  private DeviceImportTask(IETDevice device, File spc, ISpcReader spcReader, ISpcDeviceInfo spcDeviceInfo, ISpcParameterset spcParameterSet,
                           IMessageBoxHandler messageBoxHandler)
  {
    super(device, RES.getString("deviceimport.single.task.title"), true, new DeviceImportResultHandler(messageBoxHandler, device));
    m_device = device;
    m_spc = spc;
    m_spcReader = spcReader;
    m_spcDeviceInfo = spcDeviceInfo;
    m_spcParameterset = spcParameterSet;
  }

  @Override
  public Void doWork() throws Exception
  {
    // A missing device or ident fails before the progress message, which needs the ident name.
    if (m_device == null || m_device.getIdent() == null)
    {
      throw new IllegalArgumentException("Ident missing.");
    }

    String l_deviceName = m_device.getIdent().getName();
    String l_locationName = m_device.getLocationName();
    String l_message = RES.getString("deviceimport.single.task.message");
    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

    // Without device info there is nothing to import, so the task ends without error.
    if (m_spcDeviceInfo == null)
    {
      return null;
    }

    if(m_device == null)
    {
      //Device missing. Nothing to do
      return null;
    }

    if (m_spc == null && m_spcReader == null)
    {
      return null;
    }

    // Both sources together is an error rather than one silently winning.
    if ((m_spc != null) && (m_spcReader != null))
    {
      throw new IllegalArgumentException("Either a spc file or a spcreader need to be specified, but not both.");
    }

    // SpcException and IOException are rethrown as ProjectException.GoOnlineException; any other
    // exception passes through unchanged.
    try
    {
      if (m_spc != null)
      {
        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // A reader built from the file belongs to this task and is closed here; a reader passed in
        // is not closed by this task.
        try (final ISpcReader l_spcReader = l_spcAccess.createSpcReader(m_spc))
        {
          importData(l_spcReader);
        }
      }
      else if (m_spcReader != null)
      {
        importData(m_spcReader);
      }
    }
    catch (SpcException | IOException e)
    {
      /*
       * Wrap the caught exceptions into a ProjectException.GoOnlineException.
       */
      throw new ProjectException.GoOnlineException(e);
    }
    return null;
  }

  /**
   * An unavailable device gets the device data stored as an attachment. An available SOPAS Air
   * device that is not online, with a parameter set, gets the parameter set content stored
   * instead. Otherwise the device's import operation runs with progress and cancel support.
   */
  private void importData(ISpcReader spcReader) throws Exception
  {
    if (!m_device.isAvailable())
    {
      //store file
      DeviceInfo l_deviceInfo = (DeviceInfo) m_spcDeviceInfo;
      // The cast requires the info to be a DeviceInfo; any other implementation throws
      // ClassCastException.
      final String l_dataFilename = l_deviceInfo.getData();
      // The reader must be an SpcReader for this cast, including a reader passed in by the caller.
      InputStream l_deviceDataIn = ((SpcReader)spcReader).openDeviceData(l_dataFilename);
      AttachmentAdmin.writeAttachment(m_device, l_deviceDataIn, l_dataFilename);
    }
    else if (m_device.isAvailable() && m_device.getModelState() != ModelState.ONLINE &&
      m_device.getDriverIdent() != null && SopasAirDevice.isSopasAirIdent(m_device.getDriverIdent())
      && m_spcParameterset != null)
    {
      //store file
      final String l_dataFilename = m_spcParameterset.getContent().getValue();
      // Here the stored file name comes from the parameter set content, not from the device info.
      InputStream l_deviceDataIn = ((SpcReader)spcReader).openDeviceData(l_dataFilename);
      AttachmentAdmin.writeAttachment(m_device, l_deviceDataIn, l_dataFilename);
    }
    else
    {
      getDevice().getOperationFactory()
        .createImportOperation(m_spcDeviceInfo, spcReader, m_spcParameterset, progressListener(), cancelSupport()).call();
    }
  }

  /**
   * Get spc progress Listener.
   * 
   * @return the listener to receive the import progress
   */
  private SpcProgressListener progressListener()
  {
    // Progress is the fraction of the current callback's total, e.g. 30 of 120 gives 0.25; a total
    // of 0 reports 0 instead of dividing by zero.
    return new SpcProgressListener()
    {
      @Override
      public void progess(IDADevice device, IDACidItem variable, int done, int total)
      {
        double l_stepProgress = 0.0;
        if (total != 0)
        {
          l_stepProgress = (double)done / total;
        }
        updateProgress(l_stepProgress, 1.0);
      }
    };
  }

  /**
   * Get spc cancel Callback object. This one checks the cancel support of the background task.
   * 
   * @return the interface implementation for reading from instance variables
   */
  private SpcCancelCallback cancelSupport()
  {
    // Lets the import operation poll this task's cancel state while it runs.
    return new SpcCancelCallback()
    {
      @Override
      public boolean isCancelled()
      {
        return DeviceImportTask.this.isCancelled();
      }
    };
  }
  
    /**
     * Executes the task with the given progress interceptor.
     * 
     * @param progressListener an interceptor used to engage a progress indicator dialog with the task
     * @return the task's result
     * @throws Exception if anything interrupts the execution of the task
     */
    public Void execute(ITaskProgressSupport progressListener) throws Exception
    {
      // doWork runs on the calling thread; the interceptor is cleared in finally, so a later run
      // cannot report to a stale progress dialog even after an exception.
      try
      {
        setProgressInterceptor(progressListener);
        return doWork();
      }
      finally
      {
        setProgressInterceptor(null);
      }
    }
}
