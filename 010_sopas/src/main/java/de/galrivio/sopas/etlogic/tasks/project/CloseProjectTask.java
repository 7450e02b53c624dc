/*
 * Closes the project as a global task. It takes each online available device offline, closes its
 * windows, and then deletes all of the project's devices by running a DeleteDeviceTask inline.
 * Failures while going offline or deleting are logged and swallowed, so closing continues. Any
 * other exception from doWork reaches ResultHandler, which shows an error box unless the task was
 * cancelled. Whether the user is asked first is decided by CloseProjectValidationHandler.
 */
package de.galrivio.sopas.etlogic.tasks.project;

import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowCloser;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * GlobalTask for closing the current project.
 *
 */
public class CloseProjectTask extends GlobalTask<Void> {

    /**
     * Turns task failures into error boxes. A ProjectException shows its localized message, and
     * any other exception is shown as details.
     */
    private static class ResultHandler implements IResultHandler<Void> {

        private final IMessageBoxHandler m_owner;

        private ResultHandler(IMessageBoxHandler owner) {
            m_owner = owner;
        }

        /**
         * Nothing happens on success, since the task returns no value.
         */
        @Override
        public void handleResult(Void result) {
        }

        @Override
        public void handleException(Exception exception, boolean cancelled) {
            // A cancelled run shows no dialog at all.
            if (!cancelled) {
                if (exception instanceof ProjectException) {
                    m_owner.handle(MessageBoxContent.ErrorBuilder.create()
                            .title(RES.getString("CloseProjectException.title"))
                            .message(exception.getLocalizedMessage())
                            .build());
                } else {
                    m_owner.handle(MessageBoxContent.ErrorBuilder.create()
                            .title(RES.getString("CloseProjectException.title"))
                            .details(exception)
                            .build());
                }
            }
        }
    }

    private static final Logger LOG = Logger.getLogger(CloseProjectTask.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CloseProjectTask.class);

    private final Project m_project;
    private final IDeviceWindowCloser m_deviceWindowCloser;
    private final IMessageBoxHandler m_messageBoxHandler;

    /**
     * Constructor.
     *
     * @param project to be closed
     * @param deviceWindowCloser to close device windows
     * @param messageBoxHandler to show message boxes
     */
    public CloseProjectTask(Project project, IDeviceWindowCloser deviceWindowCloser, IMessageBoxHandler messageBoxHandler) {
        // The validation and result handlers are fixed here, so every instance uses the same
        // confirmation and error behavior.
        super(RES.getString("CloseProjectTask.title"), false, new CloseProjectValidationHandler(), new ResultHandler(messageBoxHandler));

        m_project = project;
        m_deviceWindowCloser = deviceWindowCloser;
        m_messageBoxHandler = messageBoxHandler;
    }

    // setting devices offline and closing everything
    @Override
    protected Void doWork() throws Exception {
        // Offline and window closing run per device before any deletion, so no device is deleted
        // while still online through this path.
        for (IETDevice l_device : m_project.getAvailableDevices()) {
            // Assert "going offline" before closing
            if (l_device.getCoreDevice().isOnline()) {
                try {
                    // The offline task runs synchronously through doWork on this task's thread
                    // instead of being scheduled on its own.
                    l_device.getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false).doWork();
                } catch (Exception e) {
                    // Only logged, so one failing device does not stop the loop.
                    LOG.severe("Error while setting the device offline on project close: "
                            + l_device.getLabel());
                    // ignore, device is closed anyway
                }
            }
            // Runs for every available device, whether it was online or not and whether going
            // offline failed.
            m_deviceWindowCloser.close(l_device);
        }

        try {
            // Passes a copy of the project's devices, so later changes to the project's collection
            // do not alter the list the delete task walks.
            DeleteDeviceTask l_deleteDeviceTask = new DeleteDeviceTask(new ArrayList<>(m_project.getDevices()), m_messageBoxHandler, true);
            // Routes the delete task's progress through this task.
            l_deleteDeviceTask.setProgressInterceptor(this);
            l_deleteDeviceTask.doWork();
        } catch (Exception e) {
            // Deletion errors are logged only, so the task still completes normally and
            // ResultHandler reports nothing.
            LOG.severe("Error while deleting the devices from project");
        }

        // Void result. Success is signaled only by returning without an exception.
        return null;
    }
}
