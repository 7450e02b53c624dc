package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.spc.DeviceImportTask;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.util.MessageLocalizer;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.UIDGenerator;
import de.galrivio.sopas.framework.device.view.attachement.AttachmentAdmin;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.apiimpl.spc.SpcReader;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Window;

import javax.xml.bind.JAXBException;

/**
 * Paste a clipboard content to the selected device.
 */
public class PasteDeviceTask extends DeviceTask<Void>
{

  /**
   * Shows the generic paste error dialog when the task ends with an exception.
   */
  private static class ResultHandler implements IResultHandler<Void>
  {

    private final IMessageBoxHandler m_messageBoxHandler;

    public ResultHandler(IMessageBoxHandler messageBoxHandler)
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

      // A cancelled paste is not reported to the user.
      if (isCancelled == false)
      {
        final String l_title = RES.getString("device.paste.error.title");
        final String l_message = RES.getString("device.paste.error.message");
        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title)
            .title(l_title).message(l_message).details(exception).build());
      }
    }
  }

  /** Constant resource driver. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PasteDeviceTask.class);

  /** Used to access selected devices. */
  private final Project m_project;

  /** Message box handler. */
  private final IMessageBoxHandler m_messageBoxHandler;

  /** The current owning window. */
  private final Window m_owner;

  /**
   * @param p_owner
   *          The current owning window.
   */
  public PasteDeviceTask(final Window p_owner)
  {
    // Passes a null device to DeviceTask. Only the branch in doWork for zero selected devices
    // avoids getDevice().
    this(null, p_owner);
  }

  /**
   * @param p_device
   * @param p_owner
   *          The current owning window.
   */
  public PasteDeviceTask(final IETDevice p_device, final Window p_owner)
  {
    // The result handler gets its own FXMessageBoxHandler, bound to the same owner window as
    // m_messageBoxHandler.
    super(p_device, RES.getString("PasteDeviceTask.title"), new ResultHandler(
        new FXMessageBoxHandler(p_owner)));
    m_owner = p_owner;
    m_messageBoxHandler = new FXMessageBoxHandler(p_owner);
    m_project = AppContext.getBean("Project", Project.class);
  }

  @Override
  protected Void doWork()
    throws Exception
  {

    // The same title and message are used both for a wrong device count and for an SpcException.
    final String l_title = RES.getString("device.paste.error.title");
    final String l_message = RES.getString("device.paste.error.message");

    // Only a File on the clipboard is handled. Any other value, including null, makes the task
    // return without doing anything or showing a message.
    final Object value = m_project.clipBoardProperty().get();
    if (value instanceof File)
    {

      final File l_file = (File) value;

      // get information from the SPC
      final ObservableList<ISpcDeviceInfo> l_spcItems = FXCollections.observableArrayList();
      ISpcMetaInfo l_spcMetaInfo = null;

      // we have an clipboard from an file
      final ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();

      // open the SPC and get the device information's
      try (ISpcReader l_spcReader = l_spcAccess.createSpcReader(l_file))
      {

        // The reader stays open until this try block ends. Every import that uses it must
        // therefore run synchronously in here. The queued LoadDevicedataFromFileTask is given the
        // File instead, because the reader is closed on return.
        l_spcMetaInfo = l_spcReader.readSpcMetaInfo();
        for (final ISpcDeviceInfo l_deviceInfo : l_spcMetaInfo.getDeviceInfos())
          l_spcItems.add(l_deviceInfo);

        // The SPC file must hold exactly one device. Zero or several devices show the error box.
        if (!l_spcItems.isEmpty() && l_spcItems.size() == 1)
        {
          // check if we have an selected device to paste to
          if (m_project.getSelectedDevices().size() == 1)
          {
            // check if the selected device is available
            if (getDevice().isAvailable())
            {
              // For an available device, the import is queued and doWork returns at once. Errors
              // from it are reported by newImportIntoResultHandler, not by this task's handler.
              final LoadDevicedataFromFileTask l_task = new LoadDevicedataFromFileTask(getDevice(), newImportIntoResultHandler(),
                  m_owner, l_file);
              AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class).enqueue(l_task);
              return null;
            }
            else
            {
              // Both casts assume the concrete types produced by SpcAccessFactory; any other type
              // throws ClassCastException. For an unavailable device, the data is only stored as
              // an attachment.
              final DeviceInfo l_deviceInfo = (DeviceInfo) l_spcItems.get(0);
              final InputStream l_deviceDataIn = ((SpcReader) l_spcReader).openDeviceData(l_deviceInfo
                  .getData());

              // import the device data for the project
              AttachmentAdmin.writeAttachment(getDevice(), l_deviceDataIn, l_deviceInfo.getData());
            }
          }
          else
          {
            // With two or more selected devices, nothing is pasted and no message is shown.
            if (m_project.getSelectedDevices().size() == 0)
            {

              // import the et settings
              final ETSettings l_etSettings = readEtSettingsFrom(l_spcReader);
              // The ET settings entry is found by the UID of the single SPC device, and that UID
              // is then replaced before the device is added.
              final ETDeviceInfo l_etDeviceInfo = l_etSettings.getDevice(l_spcItems.get(0).getUID());

              // change the uid to make it new
              l_etDeviceInfo.setUID(UIDGenerator.randomUID());

              // Prefixes each message with the device and location name, for example "Dev (Loc):
              // text". Progress is forwarded to this task.
              final IMessageListener l_messageListener = new IMessageListener()
              {

                @Override
                public void receive(IMessage p_message)
                {
                  final String l_deviceName = l_etDeviceInfo.getDeviceName();
                  final String l_locationName = l_etDeviceInfo.getLocationName();
                  final String l_localizedMessage = MessageLocalizer.localize(p_message);

                  updateMessage(l_deviceName + " (" + l_locationName + "): " + l_localizedMessage);
                }

                @Override
                public void progress(long p_done, long p_total)
                {
                  updateProgress(p_done, p_total);
                }
              };

              // The pasted device is always placed at grid position 0,0.
              l_etDeviceInfo.setGridPositionX(0);
              l_etDeviceInfo.setGridPositionY(0);
              final IETDevice l_device = m_project.addDevice(l_etDeviceInfo, l_spcItems.get(0),
                  l_spcReader, l_messageListener, IETDevice.Source.PROJECT, m_messageBoxHandler);

              // The order is add device, import its data, start the soft sensor, then go online.
              // Each step works on the device returned by addDevice.
              importDeviceData(l_spcItems.get(0), l_spcReader, l_device);

              startSoftSensor(l_etDeviceInfo, l_device);

              // Passing false makes goOnline's condition fail, so the pasted device is not taken
              // online here.
              goOnline(l_etDeviceInfo, false, l_device);
            }
          }
        }
        else
        {
          m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title)
              .title(l_title).message(l_message).build());
        }
      }
      catch (SpcException l_e)
      {
        // Only SpcException is shown here. Other exceptions leave doWork and reach ResultHandler.
        m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_title)
            .title(l_title).message(l_message).details(l_e).build());
      }
    }

    return null;
  }

  /**
   * Import the ET settings
   * 
   * @param p_reader
   *          The reader to import from
   * @return The ET settings read from reader
   * @throws IOException
   *           In case of IO error
   * @throws JAXBException
   * @throws SpcException
   *           In case of spc error
   */
  private ETSettings readEtSettingsFrom(final ISpcReader p_reader)
    throws IOException, JAXBException, SpcException
  {
    // Parses the "ETSettings.xml" contribution of the SPC. The stream is closed once parsing ends.
    ETSettings l_result = null;

    try (InputStream l_fromInputStream = p_reader.openContribution("ETSettings.xml");)
    {

      l_result = ETSettings.create(l_fromInputStream);
    }
    return l_result;
  }

  /**
   * @param p_etDeviceInfo
   * @param p_goOnlineWithDevices
   * @throws ProjectException.GoOnlineException
   */
  private void goOnline(final ETDeviceInfo p_etDeviceInfo, final boolean p_goOnlineWithDevices,
      final IETDevice p_ietDevice)
    throws ProjectException.GoOnlineException
  {

    // All five conditions must hold. Otherwise the method returns without going online and without
    // a message.
    if ((p_ietDevice.getConnectionKey() != null) && p_goOnlineWithDevices
        && CommState.ONLINE.equals(p_etDeviceInfo.getCommState())
        && (p_ietDevice.getSettings() != null) && (p_ietDevice.isAvailable()))
    {
      try
      {
        // Runs the go-online task inline through doWork, on this task's thread rather than queued.
        final GoOnlineTask l_goOnlineTask = p_ietDevice.getTaskFactory().createGoOnlineTask(
            GoOnlineStrategy.SYNCHRONIZE, m_messageBoxHandler,
            new SynchCheckHandler(1), null, null);
        // Routes the sub-task's progress into this task's progress display.
        l_goOnlineTask.setProgressInterceptor(this);
        l_goOnlineTask.doWork();
      }
      catch (Exception l_eClass)
      {
        // go online failed
        throw new ProjectException.GoOnlineException(p_ietDevice, l_eClass);
      }
    }
  }

  /**
   * Import device data to the ET.
   * 
   * @param p_spcDeviceInfo
   *          The device info of the SPC file
   * @param p_spcReader
   *          The reader to the SPC file
   * @param p_device
   *          The ET device to import to
   * @throws Exception
   *           In case of IO error
   */
  private void importDeviceData(final ISpcDeviceInfo p_spcDeviceInfo, final ISpcReader p_spcReader,
      final IETDevice p_device)
    throws Exception
  {
    // Run inline so the SPC reader, still open in doWork, can be read. Progress goes to this task.
    final DeviceImportTask l_importTask = new DeviceImportTask(p_device, p_spcDeviceInfo,
        p_spcReader, null, new FXMessageBoxHandler(m_owner));
    l_importTask.setProgressInterceptor(this);
    l_importTask.doWork();
  }

  /**
   * Start soft sensor (if supported og device).
   * 
   * @param p_etDeviceInfo
   *          The el device info to get soft sensor settings from
   * @param p_ietDevice
   *          The IET device
   * @throws ProjectException.GoOnlineException
   */
  private void startSoftSensor(final ETDeviceInfo p_etDeviceInfo, final IETDevice p_ietDevice)
    throws ProjectException.GoOnlineException
  {
    // Does nothing unless the device info is flagged as connected to a soft sensor.
    if (p_etDeviceInfo.isConnectedToSoftSensor())
    {
      final ISoftSensorManager l_softSensorManager = (ISoftSensorManager) AppContext.getBean(
          "SoftSensorManager", SoftSensorManager.class);
      final SoftSensorIdent l_softSensorIdent = l_softSensorManager
          .getSoftSensorIdentFor(p_ietDevice.getIdent());

      try
      {
        CommunicationSettings l_realDeviceSettings = null;
        // Real-device communication settings are optional. When they are absent, null is passed to
        // the task.
        if (p_etDeviceInfo.getSoftSensorRealDeviceCommunicationSettings() != null)
        {
          l_realDeviceSettings = new CommunicationSettings(p_etDeviceInfo
              .getSoftSensorRealDeviceCommunicationSettings().getSettings(), p_etDeviceInfo
                  .getSoftSensorRealDeviceCommunicationSettings().getHubAddress());
        }

        final ConnectToSoftSensorTask l_startSoftSensorTask = new ConnectToSoftSensorTask(
            l_softSensorManager, l_softSensorIdent, l_realDeviceSettings, p_ietDevice,
            new FXMessageBoxHandler(m_owner));
        l_startSoftSensorTask.setProgressInterceptor(this);
        l_startSoftSensorTask.doWork();
      }
      catch (Exception l_eClass)
      {
        // go online failed
        throw new ProjectException.GoOnlineException(p_ietDevice, l_eClass);
      }
    }
  }

  /**
   * Creates a new instance of the ResultHandler {@code IResultHandler<Void>} which is used as the handler
   * for the import of a legacy device data file into a device.
   * <p>
   * In case no exception occurred, the handler does nothing
   *
   * @return the newly created instance of the ImportTasK {@code IResultHandler<Void>}.
   */
  private IResultHandler<Void> newImportIntoResultHandler()
  {
    // Uses the dialog title key "device.paste.task.title", unlike ResultHandler, which reuses the
    // error title.
    return new IResultHandler<Void>()
    {

      @Override
      public void handleResult(Void p_result)
      {
        // nothing to do

      }

      @Override
      public void handleException(Exception p_exception, boolean p_isCancelled)
      {
        if (!p_isCancelled)
        {
          final String l_dlgTitle = RES.getString("device.paste.task.title");
          final String l_errTitle = RES.getString("device.paste.error.title");
          final String l_errMsg = RES.getString("device.paste.error.message");

          m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
              .dialogTitle(l_dlgTitle).title(l_errTitle).message(l_errMsg).details(p_exception)
              .build());
        }
      }
    };
  }
}
