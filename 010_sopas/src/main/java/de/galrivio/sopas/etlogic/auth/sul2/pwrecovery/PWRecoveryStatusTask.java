/*
 * Reads the device's current password recovery status as a LocalTask. The public constructor
 * resolves the localized title and chains to the private constructor. doWork posts a progress line
 * of the form "device (location): message", then creates and calls the device's status operation
 * and returns its PasswordRecoveryStatus.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

public class PWRecoveryStatusTask extends LocalTask<PasswordRecoveryStatus>
{
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryStatusTask.class);

    private final IETDevice m_device;

    public PWRecoveryStatusTask(IETDevice device, IResultHandler<PasswordRecoveryStatus> resultHandler,
            IMessageBoxHandler msgBoxHandler)
    {
        this(RES.getString("PWRecoveryStatusTask.title"), device, resultHandler);
    }

    private PWRecoveryStatusTask(String title, IETDevice device,
            IResultHandler<PasswordRecoveryStatus> resultHandler)
    {
        // The title and result handler are passed to LocalTask with the flag false, the same as
        // the start task does.
        super(title, false, resultHandler);
        m_device = device;
    }

    @Override
    protected PasswordRecoveryStatus doWork() throws Exception
    {
        final String deviceName = m_device.getIdent().getName();
        final String locationName = m_device.getLocationName();
        // This progress message takes no parameters, unlike the start task's, which embeds the
        // user level name.
        final String message = RES.getString("PWRecoveryStatusTask.taskdisplay.message");

        updateMessage(deviceName + " (" + locationName + "): " + message);

        // Exceptions from creating or calling the status operation propagate out of doWork
        // unchanged.
        return m_device.getOperationFactory().createPWRecoveryStatusOperation().call();
    }
}
