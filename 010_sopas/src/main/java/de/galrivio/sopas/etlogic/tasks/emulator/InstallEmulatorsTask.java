/*
 * Background task that installs emulators for a list of device idents. It reports a progress
 * message first, then hands the whole list to the device database in one call.
 */
package de.galrivio.sopas.etlogic.tasks.emulator;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.ETGlobalTask;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

public class InstallEmulatorsTask extends ETGlobalTask<Void>
{
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(InstallEmulatorsTask.class);

   /**
    * Looked up from the application context each time a task instance is created.
    */
   private final IDeviceDatabase m_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);

   private final List<Ident> m_idents;

   public InstallEmulatorsTask(List<Ident> idents, IResultHandler<Void> installEmulatorsResultHandler)
   {
      super(RES.getString("InstallEmulatorsTask.title"), false, installEmulatorsResultHandler);

      m_idents = idents;
   }

   public InstallEmulatorsTask(List<Ident> idents)
   {
      // Passes null as the result handler.
      this(idents, null);
   }

   @Override
   protected Void doWork() throws Exception
   {
      // do actual work
      updateMessage(RES.getMessage("InstallEmulatorsTask.message.installing.trusted"));

      m_deviceDatabase.installSoftsensors(m_idents);

      // The task produces no value; returning normally signals completion.
      return null;
   }
}
