/*
 * Restarts the application. The shared save check runs first. Then online devices are taken
 * offline and their windows closed, and a command line is built for the platform launcher,
 * optionally naming the last entry of the recent-project list. Finally all devices are deleted
 * from the project, the web server is stopped and the new process is launched. The shared result
 * handler closes this instance's stage afterwards. Unlike the exit task, it does not close
 * terminal, compare or multi-device windows itself.
 */
package de.galrivio.sopas.etlogic.tasks.exit;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

public class RestartETTask extends GlobalTask<Void>
{
    private static final Logger LOG = Logger.getLogger(RestartETTask.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RestartETTask.class);

    private final Project m_project;

    private final IWebServer m_webServer;

    private final RecentProjectList m_recentProjectList;

    private final Stage m_stage;

    public RestartETTask(final Stage stage, final Project project, final RecentProjectList recentProjectList)
    {
        super(RES.getString("RestartETTask.title"),
              false,
              new ExitValidationHandler(stage),
              new ExitResultHandler(stage));
        m_stage = stage;
        m_project = project;
        m_recentProjectList = recentProjectList;
        m_webServer = AppContext.getBean("WebServer", IWebServer.class);
    }

    @Override
    protected Void doWork() throws Exception
    {
        // set all online devices to offline
        // close all features
        for (IETDevice device : m_project.getAvailableDevices())
        {
            // go offline
            if (device.getCoreDevice().isOnline())
            {
                // An offline failure is logged with the device label but without the exception,
                // and the loop moves on to the next device.
                try
                {
                    device.getTaskFactory()
                          .createGoOfflineTask(new FXMessageBoxHandler(m_stage), false, false)
                          .doWork();
                }
                catch (Exception e)
                {
                    LOG.severe(new StringBuilder("Error while setting the device offline on exiting SOPAS ET: ").append(device.getLabel()).toString());
                }
            }

            // close all feature windows
            device.getTaskFactory().createCloseDeviceWindowTask().call();
        }

        // restart SOPAS ET
        try
        {
            // restart a new instance of SOPAS ET
            // check, if a current project is loaded
            // if found, start SOPAS ET with the file path of the project

            final ArrayList<String> args = new ArrayList<>();
            // The launcher name stays at the Windows executable unless os.name equals Linux
            // ignoring case. Any other system, for example one reporting Mac OS X, keeps the
            // default.
            String applicationName = "SopasET.exe";
            if (System.getProperty("os.name").equalsIgnoreCase("Linux"))
            {
                applicationName = "./SopasET.sh";
            }
            // The program folder is joined with the launcher name without normalising. With folder
            // /opt/app on Linux, the path is /opt/app/./ followed by the script name, which still
            // resolves to the script.
            args.add(new File(ETFolders.getProgramFolder(), applicationName).getAbsolutePath());
            // add the project to start
            if (!m_project.getDevices().isEmpty() && !m_project.isModified()
                  && !m_recentProjectList.getItems().isEmpty())
            {
                // A project is passed only if it has devices, has no unsaved changes and the
                // recent list is non-empty. Then the last list entry is used; for items [a, b, c]
                // the argument is c. This check runs before the devices are deleted below.
                final String lastSavedProject =
                    m_recentProjectList.getItems().get(m_recentProjectList.getItems().size() - 1);
                args.add(lastSavedProject);
            }

            // delete all devices from project
            try
            {
                DeleteDeviceTask deleteDeviceTask =
                    new DeleteDeviceTask(new ArrayList<>(m_project.getDevices()), new FXMessageBoxHandler(m_stage), true);
                deleteDeviceTask.setProgressInterceptor(this);
                deleteDeviceTask.doWork();
            }
            catch (Exception e)
            {
                // nothing to handle an error here
                LOG.severe("Error while deleting the devices on exiting SOPAS ET");
            }

            // start a new instance of SOPAS ET
            m_webServer.stop();
            // The web server is already stopped at this point. The argument array goes to exec
            // directly, so no shell parses it, and the new process is not waited for. An
            // IOException from launching is only logged, and the task still returns normally.
            final String[] argStrings = new String[args.size()];
            args.toArray(argStrings);
            Runtime.getRuntime().exec(argStrings);
        }
        catch (IOException e)
        {
            LOG.log(Level.WARNING, "Failed to start a new instance of SOPAS ET", e);
        }
        return null;
    }
}
