/*
 * Copies the slotConfig variable from each assigned controller slot's core device model to the
 * connected device. doWork walks the system slots and opens a separate connection for each
 * qualifying slot, using SlotConfigDescriptionProvider so that the connection describes only the
 * slotConfig variable type. It reads the value on the device model's executor, writes it through
 * the connection's root device, then disconnects. Failures go to
 * DownloadSlotConfigVariableResultHandler, and the task result is always null.
 */
package de.galrivio.sopas.etlogic.tasks.download;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;

import java.util.concurrent.Callable;

public class DownloadSlotConfigVariableTask extends DeviceTask<Void>
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadSlotConfigVariableTask.class);
  private final IETSystem m_system;

  public DownloadSlotConfigVariableTask(IETSystem system)
  {
    super(system,
          RES.getString("DownloadSlotConfigVariableTask.title"),
          false,
          new DownloadSlotConfigVariableResultHandler(system.getMessageBoxHandler()));
    m_system = system;
  }

  @Override
  protected Void doWork() throws Exception
  {
    for (IETSystemSlot l_slot : m_system.getSystemSlots())
    {
      // Slots that are not controllers or not assigned are skipped; if none qualify, no connection
      // is opened and the task simply returns null.
      if (l_slot.isController() && l_slot.isAssigned())
      {
        final ICoreDevice l_controllerCoreDevice;
        IConnection l_connection = null;

        try
        {
          // The cast assumes each qualifying slot is an ETSlotModelContext; any other
          // implementation throws ClassCastException, which ends the loop before the remaining
          // slots.
          ETSlotModelContext l_slotCtx = (ETSlotModelContext)l_slot;
          l_controllerCoreDevice = l_slotCtx.getCoreDevice();
          Settings l_settings = l_slotCtx.getSettings();

          // The connection uses the slot's own settings and a description built from the
          // controller core device, so its root device exposes the slotConfig variable written
          // below.
          l_connection = new ConnectionFactory(new SlotConfigDescriptionProvider(l_controllerCoreDevice)).createConnection(l_settings,
                                                                                                                          false,
                                                                                                                          false);
          l_connection.connect();

          final IDADevice l_device = l_connection.getRootDevice();

          // invokeAndWait runs the read and write on the core device's model executor and blocks
          // doWork until the copy has finished, so slots are handled strictly one after another.
          l_controllerCoreDevice.getDeviceModelExecutor().invokeAndWait(new Callable<Void>()
          {
            @Override
            public Void call() throws Exception
            {
              IDANode l_slotConfig = l_controllerCoreDevice.getVariable("slotConfig").read();
              l_device.getVariable("slotConfig").write(l_slotConfig);
              return null;
            }
          });
        }
        finally
        {
          // The null check covers failures before createConnection returned; once a connection
          // exists it is disconnected even if connect or the copy failed, and the exception then
          // stops the remaining slots.
          if (l_connection != null)
          {
            l_connection.disconnect();
          }
        }
      }
    }

    return null;
  }
}
