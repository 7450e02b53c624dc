/*
 * Reverses an emulator switch. It takes the device offline, stops the soft sensor attached to it,
 * and restores the real device's connection settings recorded by that soft sensor. It then goes
 * online with a silent download. As in the opposite switch, the device model gets start and end
 * notices on its executor, with the end notice in a finally block, and sub-tasks run inline with
 * this task as progress interceptor.
 */
package de.galrivio.sopas.etlogic.tasks.emulator;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.scl.Settings;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SwitchEmulatorToDeviceTask extends DeviceTask<SoftSensor>
{
   private static final Logger LOG = Logger.getLogger(SwitchEmulatorToDeviceTask.class.getName());
   private IMessageBoxHandler m_messageBoxHandler;

   public SwitchEmulatorToDeviceTask(IETDevice device, IMessageBoxHandler messageBoxHandler)
   {
      super(device, "", false, null);
      m_messageBoxHandler = messageBoxHandler;
   }

   @Override
   protected SoftSensor doWork() throws Exception
   {
      ISoftSensorManager l_softSensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
      SoftSensor l_softSensor = getDevice().softSensorProperty().get();

      // The real connection is read from the soft sensor before anything is stopped or cleared.
      CommunicationSettings l_commSettings = l_softSensor.getRealDeviceSettings();

      SoftSensorIdent l_ssi = l_softSensorManager.getSoftSensorIdentFor(getDevice().getIdent());
      // Returns before the try, so no start or end notice reaches the model in this case.
      if (l_ssi == null) // no emulator known for this device
      {
         return null;
      }

      try
      {
         if (getDevice().hasModelContext())
         {
            getDevice().getCoreDevice().getDeviceModelExecutor()
                  .invokeAndWait(() -> {
                     getDevice().getModelContext().getModel().startSwitchToPhysicalDevice();
                     return null;
                  });
         }

         Settings l_settings = l_commSettings.getSettings();
         List<Integer> l_hubAddress = l_commSettings.getHubAddress();

         GoOfflineTask l_goOfflineTask = getDevice().getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false);
         l_goOfflineTask.setProgressInterceptor(this);
         l_goOfflineTask.doWork();
         getDevice().clearCommunicationSettings();
         try
         {
            // A failure to stop is only logged, so the device still returns to its real
            // connection. The finally clears the device's soft sensor either way.
            l_softSensorManager.stopSoftSensor(l_softSensor);
         }
         catch (Exception e1)
         {
            LOG.log(Level.SEVERE, "Error stopping the emulator.", e1);
         }
         finally
         {
            getDevice().softSensorProperty().set(null);
         }

         getDevice().setCommunicationSettings(l_settings, l_hubAddress);

         try
         {
            // temporarily ensure a user level that allows the download
            getDevice().getCoreDevice().ensureMinDownloadUserLevel();

            GoOnlineTask l_goOnlineTask = getDevice().getTaskFactory()
                  .createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.SILENT_DOWNLOAD, m_messageBoxHandler);
            l_goOnlineTask.setProgressInterceptor(this);
            l_goOnlineTask.doWork();
         }
         finally
         {
            // Runs even when going online throws, so the user level raised above does not outlast
            // this step.
            getDevice().getCoreDevice().resetMinDownloadUserLevel();
         }
         // Returns the soft sensor that has just been stopped, not a running one.
         return l_softSensor;
      }
      finally
      {
         if (getDevice().hasModelContext())
         {
            getDevice().getCoreDevice().getDeviceModelExecutor()
                  .invokeAndWait(() -> {
                     getDevice().getModelContext().getModel().endSwitchToPhysicalDevice();
                     return null;
                  });
         }
      }
   }
}
