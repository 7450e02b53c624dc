package de.galrivio.sopas.etlogic.tasks.deletedevice;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensor;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ConnectionObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task for deleting a list of devices.
 *
 */
public class DeleteDeviceTask extends GlobalTask<Void> {

  //===============================================================
  // STATIC ====================================================

  /** The class logger. */
  private static final Logger LOG =
      Logger.getLogger(DeleteDeviceTask.class.getName());

  /** The class resource driver. */
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(DeleteDeviceTask.class);

  //================================================================
  // MEMBERS ====================================================

  /** The devices to remove. */
  private final List<IETDevice> m_devices;

  /** The message box handler. */
  private final IMessageBoxHandler m_messageBoxHandler;
  
  //==================================================================
  // CONSTRUCTORS =================================================

  /**
   * Creates a new delete task for given devices with a validation handler.
   * 
   * @param a_devices the devices
   * @param a_messageBoxHandler the message box handler
   */
  public DeleteDeviceTask(
      List<IETDevice> a_devices,
      IMessageBoxHandler a_messageBoxHandler) {
    this(a_devices, a_messageBoxHandler, false);
  }

  /**
   * Creates a new delete task for given devices.
   * 
   * @param a_devices the devices
   * @param a_messageBoxHandler the message box handler
   * @param a_forceDeletion whether the deletion is done without asking the user
   */
  public DeleteDeviceTask(
      List<IETDevice> a_devices, 
      IMessageBoxHandler a_messageBoxHandler,
      boolean a_forceDeletion) {
    // The title and validation handler are built from the caller's list before the copy below
    // exists, so they see exactly the devices passed in. An empty list is rejected before any work
    // runs.
    super(
        getTitle(a_devices),
        getValidationHandler(a_devices, a_messageBoxHandler, a_forceDeletion), 
        new ResultHandler());
    m_messageBoxHandler = a_messageBoxHandler;
    // The task works on its own copy. Later changes to the caller's list do not affect the run,
    // and the clear() at the end of doWork leaves the caller's list untouched.
    m_devices = new ArrayList<IETDevice>(a_devices);
  }

  //=============================================================
  // BUSINESS =================================================

  /**
   * {@inheritDoc}
   */
  @Override
  public Void doWork() throws Exception {
    // Devices with an open window are skipped, not deleted. They are collected here and reported
    // together in one warning after the loop.
    List<IETDevice> l_nonRemovableDevices = new ArrayList<>();
    // removing devices
    for (IETDevice l_device : m_devices) {
      // Abort clause.
      if (isCancelled()) { // NOPMD(LawOfDemeter)
        // Cancellation stops before the next device. Devices already handled stay removed, and
        // only skipped devices found so far appear in the warning.
        break;
      }
      
      // check if the device window is open
      if(l_device.isDeviceWindowOpen()){
        l_nonRemovableDevices.add(l_device);
        continue;
      }

      // offline
      if (l_device.isSystem()) { // NOPMD(LawOfDemeter)
        // Systems take their own path, so the availability handling below is skipped for them. The
        // soft sensor and project removal still run. An exception from doSystemDelete leaves
        // doWork, so the remaining devices are not removed and no warning is shown.
        doSystemDelete(l_device.toSystem());
      } else if (l_device.isAvailable()) { // NOPMD(LawOfDemeter)
        if (l_device.getModelState().equals(ModelState.ONLINE)) { // NOPMD(LawOfDemeter)
          // Passed as false so that a user cancelling the go-offline step does not stop the
          // deletion.
          boolean l_forwardUserCancellation = false;
          // doWork will go offline
          try {
            boolean l_notifyUser = false;
            l_device.getTaskFactory()
                .createGoOfflineTask(m_messageBoxHandler, l_notifyUser, l_forwardUserCancellation)
                .doWork();
          } catch (Exception e) {
            // A failure to go offline is only logged. The device is still removed from the
            // project.
            LOG.severe(
                "Error while setting the device offline on deletion: " + l_device.getLabel());
          }
        } else if (l_device.getModelState().equals(ModelState.CHECK_CONNECTION)) {
          // A running connection check is interrupted before going offline. A false result is only
          // logged, and goOffline still runs.
          if (l_device.getCoreDevice().getCommunicator() != null) {

              ConnectionObserver l_connectionObserver = l_device.getCoreDevice().getCommunicator()
                  .getConnectionObserver();
              
              if(l_connectionObserver != null){
                boolean l_interruptCheckConnection = l_connectionObserver.interruptCheckConnection();
                if (l_interruptCheckConnection == false) {
                  LOG.severe("Something went wrong "
                      + "during interrupting the check connection state.");
                }
              }
              l_device.getCoreDevice().getCommunicator().goOffline();
          }
        }

        // Communication settings are cleared only while a communicator exists.
        if (l_device.getCoreDevice().getCommunicator() != null) {
          l_device.clearCommunicationSettings();
        }
        // A device still in COMMUNICATION_SET after the settings are cleared is moved back to
        // CONFIGURED.
        if (l_device.getModelState() == ModelState.COMMUNICATION_SET) {
          l_device.getModelContext().getStateMachine().triggerTransition(ModelState.CONFIGURED);
        }
      }

      // delete emulator if one is attached
      if (l_device.softSensorProperty().get() != null) {
        SoftSensor l_softSensor = l_device.softSensorProperty().get();
        // The property is cleared before the sensor is stopped, so the device no longer refers to
        // it even if stopping fails.
        l_device.softSensorProperty().set(null);
        try {
          // ask for soft sensor manager
          ISoftSensorManager l_softSensorManager =
                            (ISoftSensorManager) AppContext
                            .getBean("SoftSensorManager", SoftSensorManager.class);
          // inform soft sensor manager about deletion of connected device
          l_softSensorManager.stopSoftSensor(l_softSensor);
        } catch (Exception e) {
          LOG.severe("Error while shutting down the emulator: " + l_softSensor.getIdent());
        }
      }
      
      // remove device from project
      try {
        Project l_project = AppContext
              .getBean("Project", Project.class);
        // A failure here is logged with its exception and the loop goes on with the next device.
        // This device is not listed in the warning.
        l_project.removeDevice(l_device);
      } catch (Exception e) {
        LOG.log(Level.SEVERE,
                "Exception while removing a device. It is likely "
                + "that error originates in driver.", e);
      }
    }
    // Only the task's own copy is cleared, so a second doWork call removes nothing.
    m_devices.clear();
    // Show information message, if some not removable device where identified.
    if (l_nonRemovableDevices.size() > 0) {
      // Message layout: resource text, a blank line, then one label per line.
      StringBuffer l_message = new StringBuffer();
      l_message.append(RES.getString("DeleteDeviceTask.message.devicesnotremoved"));
      l_message.append("\n\n");
      for (IETDevice l_device : l_nonRemovableDevices) {
        l_message.append(l_device.getLabel());
        l_message.append("\n");
      }
      MessageBoxContent.WarningBuilder l_messageOptionsBuilder = MessageBoxContent.WarningBuilder.create()
          .title(RES.getString("DeleteDeviceTask.title.devicesnotremoved"))
          .dialogTitle(RES.getString("DeleteDeviceTask.title.devicesnotremoved"))
          .message(l_message.toString());
      m_messageBoxHandler.handle(l_messageOptionsBuilder.build());
    }
    return null;
  }

  /**
   * Deletes the given system
   * @param a_system the system to delete
   * @throws Exception if clearing the communication settings fails
   */
  private void doSystemDelete(IETSystem a_system) throws Exception {
    // A system without a model context only gets its communication settings cleared.
    if (a_system.hasModelContext()) {
      // clear sctd
      a_system.getModelContext().getModel().getSystemConfigTodos().clear();
      a_system.deleteSystemConfigTodoListener();
      
      if (a_system.getModelContext().getStateMachine().getCurrentState().equals(ModelState.ONLINE)) {
        // A user cancellation of going offline is ignored, as for single devices.
        boolean l_forwardUserCancellation = false;
        try {
          boolean l_notifyUser = false;
          // doWork will go offline, here a possible user cancellation is ignored.
          a_system.getTaskFactory()
              .createGoOfflineTask(m_messageBoxHandler, l_notifyUser, l_forwardUserCancellation)
              .doWork();
        } catch (Exception e) {
          LOG.severe("Error while setting the device offline on deletion: " + a_system.getLabel());
        }
      }
      
      // remove assignments from slots
      for (IDFXSystemSlot l_slot : a_system.getSystemSlots(a_slot -> a_slot.isAssigned())) {
        // Each slot is handled on its own, so one failing slot does not stop the others from being
        // reset to CONFIGURED.
        try {
          ETSlotModelContext l_slotModelCxt = (ETSlotModelContext) l_slot;
          l_slotModelCxt.clearCommunicationSettings();
          l_slotModelCxt.getStateMachine().triggerTransition(ModelState.CONFIGURED);
        } catch (Exception e) {
          LOG.severe("Error while removing assignment for system slot "
                  + "on deletion: " + l_slot.getId());
        }
      }
    }
    
    // Runs for every system, with or without a model context. This may throw out of doWork.
    a_system.clearCommunicationSettings();
    
  }

  //===============================================================
  // HELPERS ====================================================

  /**
   * Creates the task title depending on the number of devices.
   * 
   * @param a_devices the devices
   * 
   * @return the task title
   */
  private static String getTitle(List<IETDevice> a_devices) {
    // Example: 3 devices give the multi title with 3. Zero or one device gives the single title.
    return (a_devices.size() > 1)
        ? RES.getMessage(
            "DeleteDeviceTask.multi.title", a_devices.size())
        : RES.getString("DeleteDeviceTask.single.title");
  }

  /**
   * Creates a validation handler depending on the devices. If the list
   * of devices is empty a reject validation handler is created. If the deletion
   * is forced an accept validation handler is created. For a single device
   * a single delete validation handler is created. For multiple devices a multi delete
   * validation handler is created.
   * 
   * @param a_devices the devices.
   * @param a_messageBoxHandler the message box handler.
   * @param a_forceDeletion whether the validation should be skipped.
   * 
   * @return the validation handler.
   */
  private static IValidationHandler getValidationHandler(
      List<IETDevice> a_devices,
      IMessageBoxHandler a_messageBoxHandler, 
      boolean a_forceDeletion) {
    // This check comes before the force flag, so an empty list is rejected even when deletion is
    // forced.
    if (a_devices.isEmpty()) {
      return new IValidationHandler.RejectValidationHandler();
    }
    
    if (a_forceDeletion) {
      return new IValidationHandler.AcceptValidationHander();
    }
    
    // The single and multi handlers differ in their default answer: NO for single, YES for multi.
    if (a_devices.size() == 1) {
      return new SingleDeleteValidationHandler(
          a_messageBoxHandler,
          a_devices.get(0));
    } else {
      return new MulitDeleteValidationHandler(
          a_messageBoxHandler,
          a_devices);
    }
  }
}
