/*
 * Background task that runs one manager's execute call while the device catalog's updates are
 * paused. It echoes every progress message into the progress wizard page. SoftsensorInstaller
 * builds it, and the progress page enqueues it in the global task manager.
 */
package de.galrivio.sopas.et.view.catalog.management.softsensors;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

public class ManageSoftsensorsTask extends LocalTask<Void>
{
   private final ProgressSoftsensorManagementPage m_manageSoftsensorsPage;
   private final ISoftsensorManager m_softsensorManager;
   private final DeviceCatalog m_deviceCatalog;
   private final IMessageBoxHandler m_msgBoxHandler;

   public ManageSoftsensorsTask(ProgressSoftsensorManagementPage aManageSoftsensorsPage,
                                DeviceCatalog aDeviceCatalog,
                                ISoftsensorManager aSoftsensorManager,
                                String aTitle,
                                IResultHandler<Void> aResultHandler,
                                IMessageBoxHandler aMessageBoxHandler)
   {
      super(aTitle, aResultHandler);
      m_manageSoftsensorsPage = aManageSoftsensorsPage;
      m_deviceCatalog = aDeviceCatalog;
      m_softsensorManager = aSoftsensorManager;
      m_msgBoxHandler = aMessageBoxHandler;
   }

   @Override
   protected Void doWork() throws Exception
   {
      // Updates stay off for the whole of execute. The finally block turns them back on and tells
      // the project the database changed, even when execute throws; the exception still propagates
      // out of doWork afterwards.
      m_deviceCatalog.deactivateUpdate();
      try
      {
         m_softsensorManager.execute(this, m_msgBoxHandler);
      }
      finally
      {
         m_deviceCatalog.activateUpdate();
         Project project = AppContext.getBean("Project", Project.class);
         project.databaseUpdated();
      }
      return null;
   }

   @Override
   public void updateMessage(String aMessage)
   {
      // The page's message list gets the text first, then the base task's own message.
      m_manageSoftsensorsPage.progress(aMessage);
      super.updateMessage(aMessage);
   }

}
