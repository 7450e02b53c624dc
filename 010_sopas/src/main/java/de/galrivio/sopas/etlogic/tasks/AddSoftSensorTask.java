package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Logger;

/** GlobalTask that handles adding a software sensor */
public class AddSoftSensorTask extends GlobalTask<IETDevice> implements IMessageListener
{
   /** Logger */
   private static final Logger LOG = Logger.getLogger(AddSoftSensorTask.class.getName());

   /** Resource driver for localized strings. */
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(AddSoftSensorTask.class);

   /**  Ident for the software sensor */
   private final SoftSensorIdent m_softSensorIdent;

   /** Handles the message boxes for this task */
   private final IMessageBoxHandler m_messageBoxHandler;

   /** Manager for {@link SoftSensor}s */
   private final ISoftSensorManager m_softSensorManager;

   /** The current emulator that was started by the task */
   private SoftSensor m_softSensor;

   /** The device added to the project */
   private IETDevice m_device;

   /** Create a new instance of the task
    * @param ident Identifier for the software sensor
    * @param messageBoxHandler Message box handler
    */
   public AddSoftSensorTask(SoftSensorIdent ident, IMessageBoxHandler messageBoxHandler)
   {
      super(RES.getString("AddSoftSensorTask.title"), new AddSoftSensorResultHandler(ident.getDeviceIdent(), messageBoxHandler));

      m_softSensorIdent = ident;
      m_messageBoxHandler = messageBoxHandler;
      // The manager bean is looked up with the SoftSensorManager class.
      m_softSensorManager = (ISoftSensorManager) AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
   }

   /**
    * Every stage checks for cancellation first, so a cancel between stages skips the rest and the
    * returned device may be null.
    */
   @Override
   protected IETDevice doWork() throws Exception
   {
      // Check for cancellation
      // ----------------------
      if (!isCancelled())
      {
         // Start the software sensor
         m_softSensor = m_softSensorManager.startSoftSensor(m_softSensorIdent, this);
      }

      try
      {
         // Check for cancellation
         // ----------------------
         if (!isCancelled())
         {
            // Create the GUI element for the software sensor
            // ----------------------------------------------

            // set the text
            String l_deviceInformation = new StringBuilder(String.valueOf(m_softSensorIdent.getDeviceIdent().getName()))
                  .append(" - ")
                  .append(m_softSensorIdent.getDeviceIdent().getVersion())
                  .toString();
            updateMessage(l_deviceInformation);

            // Get the project and clear its selection.
            Project l_projModel = (Project) AppContext.getBean("Project");
            // The selection is cleared before the new device is added.
            l_projModel.clearSelection();

            // Add a device to the project that is identified using the given ident structure.
            m_device = l_projModel.addDevice(m_softSensorIdent.getDeviceIdent(), this);
         }

         // Check for cancellation
         // ----------------------

         // Assign communication information to the new created device.
         if (!isCancelled())
         {
            // m_softSensor is set by the first stage and m_device by the second.
            IScannedDevice l_scanResult = m_softSensor.getScannedDevice();
            // Without a scan result the device keeps the settings addDevice gave it.
            if (l_scanResult != null)
            {
               m_device.setScanResult(l_scanResult);
               m_device.setCommunicationSettings(l_scanResult.getScanResult().getSettings(), l_scanResult.getHubAddress());
            }
         }

         // Go online with the new device
         // -----------------------------

         if (!isCancelled())
         {
            m_device.getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
            // Go-online runs synchronously inside this task by calling doWork directly, so its
            // failure fails this task.
            m_device.getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.IMMEDIATE_UPLOAD, m_messageBoxHandler).doWork();
         }

         // Assign additional stuff to the device
         if (!isCancelled())
         {
            // The soft sensor is attached only after going online has finished.
            m_device.softSensorProperty().set(m_softSensor);
         }
      }
      catch (Exception e)
      {
         // Stop the emulator started above so that it does not keep running
         if (m_softSensor != null)
         {
            m_softSensorManager.stopSoftSensor(m_softSensor);
         }
         throw e;
      }

      return m_device;
   }

   /**
    * Stops a pending start first, then a running emulator; super.cancel is always called with
    * true, whatever the argument.
    */
   @Override
   public boolean cancel(boolean mayInterruptIfRunning)
   {
      // First cancel starting the emulator
      m_softSensorManager.cancelStartSoftSensor();

      // If the emulator is already running, stop it
      if (m_softSensor != null)
      {
         try
         {
            m_softSensorManager.stopSoftSensor(m_softSensor);
         }
         catch (InterruptedException e)
         {
            // An interrupted stop is only logged, and cancellation still goes ahead.
            LOG.severe(new StringBuilder("Error while shutting down the emulator: ")
                              .append(m_softSensor.getIdent())
                              .toString());
         }
      }

      // Cancel the task
      return super.cancel(true);
   }

   @Override
   public void receive(IMessage message)
   {
      if (m_resources != null)
      {
         String l_localizedScanMessage = m_resources.getString(message.getValue().name());
         if (l_localizedScanMessage != null)
         {
            updateMessage(message.format(l_localizedScanMessage));
         }
      }
   }

   @Override
   public void progress(long done, long total)
   {
      updateProgress(done, total);
   }
}
