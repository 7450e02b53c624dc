/*
 * Moves a device over to its emulator. It starts a soft sensor seeded with the device's current
 * connection, takes the device offline, points it at the soft sensor's scanned connection, and
 * brings it back online with a silent download. The device model is notified before and after the
 * switch on its own executor, and the end notice is sent even when a step fails. Sub-tasks run
 * inline through their doWork methods, with this task as their progress interceptor. A null result
 * means no switch happened.
 */
package de.galrivio.sopas.etlogic.tasks.emulator;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.scl.Settings;

import java.util.List;

public class SwitchDeviceToEmulatorTask extends DeviceTask<SoftSensor>
{
   private IMessageBoxHandler m_messageBoxHandler;
   /**
    * The device given to the constructor; used here only to record the captured settings on it.
    */
   private final IETDevice m_device;

   public SwitchDeviceToEmulatorTask(IETDevice device, IMessageBoxHandler messageBoxHandler)
   {
      super(device, "", false, null);
      m_messageBoxHandler = messageBoxHandler;
      m_device = device;
   }

   @Override
   protected SoftSensor doWork() throws Exception
   {
      ISoftSensorManager l_softSensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
      SoftSensorIdent l_ssi = l_softSensorManager.getSoftSensorIdentFor(getDevice().getIdent());
      // Returns before the try, so the model gets neither the start nor the end notice when no
      // emulator exists.
      if (l_ssi == null) // no emulator available for this device
      {
         return null;
      }

      try
      {
         if (getDevice().hasModelContext())
         {
            getDevice().getCoreDevice().getDeviceModelExecutor()
                  .invokeAndWait(() -> {
                     getDevice().getModelContext().getModel().startSwitchToEmulator();
                     return null;
                  });
         }

         Settings l_settings = getDevice().getSettings();
         List<Integer> l_hubAddress = getDevice().getHubAddress();
         // Snapshot of the real connection. It is passed to the soft sensor and stored on the
         // device before anything is changed.
         CommunicationSettings l_oldSettings = new CommunicationSettings(l_settings, l_hubAddress);

         SoftSensor l_softSensor = null;
         try
         {
            l_softSensor = l_softSensorManager.startSoftSensor(l_ssi, l_oldSettings, null);
            m_device.softSensorCommunicationSettingsProperty().setValue(l_oldSettings);
         }
         catch (Exception e)
         {
            // A failure to start is shown to the user and ends the task with null; the finally
            // block still sends the end notice.
            m_messageBoxHandler.handle(new MessageBoxContent.ErrorBuilder()
                  .details(e)
                  .dialogTitle("Error connecting to SoftSensor")
                  .title("Error connecting to SoftSensor").build());
            return null;
         }

         if (l_softSensor == null)
         {
            return null;
         }

         GoOfflineTask l_goOfflineTask = getDevice().getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false);
         l_goOfflineTask.setProgressInterceptor(this);
         l_goOfflineTask.doWork();
         // Runs only after going offline, so the connection is replaced while the device is
         // disconnected.
         getDevice().clearCommunicationSettings();
         getDevice().setCommunicationSettings(l_softSensor.getScannedDevice().getSettings(), l_softSensor.getScannedDevice().getHubAddress());
         GoOnlineTask l_goOnlineTask = getDevice().getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.SILENT_DOWNLOAD, m_messageBoxHandler);
         l_goOnlineTask.setProgressInterceptor(this);
         l_goOnlineTask.doWork();
         // Set only after going online has returned; an exception in any earlier step leaves this
         // property untouched.
         getDevice().softSensorProperty().set(l_softSensor);

         return l_softSensor;
      }
      finally
      {
         if (getDevice().hasModelContext())
         {
            getDevice().getCoreDevice().getDeviceModelExecutor()
                  .invokeAndWait(() -> {
                     getDevice().getModelContext().getModel().endSwitchToEmulator();
                     return null;
                  });
         }
      }
   }
}
