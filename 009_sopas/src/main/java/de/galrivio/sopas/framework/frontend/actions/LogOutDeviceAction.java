package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.auth.LogoutTask;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Action for doing the device logout procedure.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_DEVICE </b>The device to use. If not given, the currently active
 * device is used. The value is of type IDeviceObject and optional.</li>
 * </ul>
 * 
 * <ul>
 * <b>out-args:</b>
 * <li>-
 * </ul>
 */
public class LogOutDeviceAction extends BasicAction
{
    /**
     * Completion callback of the logout task. Undo history is discarded only on a normal result,
     * so a failed logout keeps it.
     */
    private class LogOutResultHandler implements IResultHandler<Void>
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public void handleResult(Void result)
        {
            //DiscardAllEdits of UndoAction in Global Undo Manager
            ViewController.getInstance().getUndoManager().discardAllEdits();
            
        }

        /**
         * Also called on cancellation. Only a non-null exception is logged, so a cancel without an
         * exception passes silently.
         */
        public void handleException(Exception exception, boolean isCancelled)
        {
            if(null != exception)
            {
                LOG.log(Level.SEVERE, "Error calling Logout !");
                exception.printStackTrace();
            }
        }
    }

    private static final Logger LOG = Logger.getLogger(LogOutDeviceAction.class.getName());

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        boolean l_success = true;
        IDeviceObject l_device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
        if (null == l_device)
        {
            // Access the active device from the context
            l_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                    .getViewController().getActiveDevice();
        }

        if (null != l_device)
        {
            // Preset to YES, the value that lets the logout go ahead below. The user is asked only
            // when the device is online, out of sync and not at OPERATOR level; in every other
            // case the logout runs without a question.
            int rc = MessageBox.YES;

            // ask the user before unsynchronized changes of a higher user level are discarded
            if (l_device.isOnline() && !l_device.isInSync()
                    && l_device.getAuthenticator().getCurrentUserLevel() != UserLevel.OPERATOR)
            {
                // get parent frame
                rc = MessageBox.showQuestion(AppContext.getBean("ViewControllerHost",
                        ViewControllerHost.class).getViewController().getParentWindow(), 
                       Resources.getMessage("TOOL_MSG_DOWNGRADE_USERLEVEL_1", DeviceUtils.getNameAndLabel(l_device)),
                       false,
                       MessageBox.YES,
                       null,
                "logout.device.downgrade",
                       0);
            }
            
            // Any other answer from the question leaves the device logged in, and execute still
            // returns true.
            if(rc == MessageBox.YES)
            {
                // Run the logout as a task of the global task manager instead of the Swing thread.
                LogoutTask l_logoutTask = 
                    ((CoreDeviceWrapper) l_device).getDelegate().getTaskFactory().createLogoutTask(new LogOutResultHandler());
                IGlobalTaskManager taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                // enqueue only schedules the task. The result arrives later through
                // LogOutResultHandler, so execute returns before the logout has finished.
                taskManager.enqueue((LocalTask) l_logoutTask);
            }
        }
        else
        {
            // Only a missing device makes execute return false.
            l_success = false;
        }

        return l_success;
    }
}
