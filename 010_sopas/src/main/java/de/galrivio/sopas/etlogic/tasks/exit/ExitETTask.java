/*
 * Shuts down the application as a global task. A shared validation handler may ask to save a
 * modified project. doWork then closes the terminal, compare and multi-device windows, takes each
 * online device offline, closes every device's windows, deletes all devices from the project and
 * stops the embedded web server. The shared result handler closes the primary stage on success and
 * on failure. Collaborators are looked up from the application context in the constructor, so
 * those beans must be registered before the task is created.
 */
package de.galrivio.sopas.etlogic.tasks.exit;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.rest.adapter.api.IWebServer;
import de.galrivio.sopas.etlogic.compare.IDeviceCompareWindowManager;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.multideviceview.IMultiDeviceViewCloser;
import de.galrivio.sopas.etlogic.terminal.SopasEtTerminalManager;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

public class ExitETTask extends GlobalTask<Void>
{
    private static final Logger LOG = Logger.getLogger(ExitETTask.class.getName());

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExitETTask.class);

    private final IMessageBoxHandler m_messageBoxHandler;

    private final Project m_project;

    private SopasEtTerminalManager m_terminalManager;

    private IWebServer m_webServer;

    private IDeviceCompareWindowManager m_deviceCompareWindowManager;

    private IMultiDeviceViewCloser m_multiDeviceViewCloser;

    /**
     * Resolves the primary stage and the current project from the application context by bean
     * name, then delegates to the two-argument constructor.
     */
    public ExitETTask()
    {
        this((Stage)AppContext.getBean("PrimaryStage"), (Project)AppContext.getBean("Project"));
    }

    public ExitETTask(final Stage stage, final Project project)
    {
        // The same stage owns the save prompt in the validation handler and is the window the
        // result handler closes.
        super(RES.getString("ExitETTask.title"),
              false,
              new ExitValidationHandler(stage),
              new ExitResultHandler(stage));
        m_messageBoxHandler = new FXMessageBoxHandler(stage);
        m_project = project;
        m_terminalManager = AppContext.getBean("TerminalManager", SopasEtTerminalManager.class);
        m_webServer = AppContext.getBean("WebServer", IWebServer.class);
        m_deviceCompareWindowManager = AppContext.getBean("DeviceCompareWindowManager", IDeviceCompareWindowManager.class);
        m_multiDeviceViewCloser = AppContext.getBean("MultiDeviceViewManager", IMultiDeviceViewCloser.class);
    }

    @Override
    protected Void doWork() throws Exception
    {
        // close all terminal windows
        m_terminalManager.closeAllTerminals();

        // close the device compare window
        m_deviceCompareWindowManager.closeDeviceCompareWindow();

        // close the multi device view window
        m_multiDeviceViewCloser.close();

        // set all online devices to offline
        // close all features
        for (IETDevice device : m_project.getAvailableDevices())
        {
            // go offline
            if (device.getCoreDevice().isOnline())
            {
                // A failure taking one device offline is logged with the device label and stack
                // trace, and the loop continues with the next device so one bad connection does
                // not block the exit.
                try
                {
                    device.getTaskFactory()
                          .createGoOfflineTask(m_messageBoxHandler, false, false)
                          .execute(this);
                }
                catch (Exception e)
                {
                    LOG.log(Level.SEVERE, new StringBuilder("Error while setting the device offline on exiting SOPAS ET: ").append(device.getLabel()).toString(), e);
                }
            }

            // close all feature windows
            device.getTaskFactory().createCloseDeviceWindowTask().call();
        }

        // delete all devices from project
        try
        {
            // The device list is copied, so the delete task works on a fixed snapshot rather than
            // on the project's own collection.
            DeleteDeviceTask deleteDeviceTask = new DeleteDeviceTask(new ArrayList<>(m_project.getDevices()), m_messageBoxHandler, true);
            // Progress from the delete step is routed through this task.
            deleteDeviceTask.setProgressInterceptor(this);
            deleteDeviceTask.doWork();
        }
        catch (Exception e)
        {
            // nothing to handle an error here
            LOG.log(Level.SEVERE, "Error while deleting the devices on exiting SOPAS ET", e);
        }

        // stop the web server
        m_webServer.stop();

        return null;
    }
}
