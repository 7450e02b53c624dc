/*
 * Runs the device operation that starts password recovery as a LocalTask, yielding a
 * PWRecoveryStartResult with the challenge and remaining attempts. The public constructor looks up
 * the localized task title and chains to the private one. doWork first posts a progress line
 * naming the device, its location and the user level, then creates and calls the device's start
 * operation.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * 
 * {@link LocalTask} that starts the password recovery process on the device and retrieves the corresponding device
 * code.
 * 
 */
public class PWRecoveryStartTask extends LocalTask<PWRecoveryStartResult>
{
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryStartTask.class);

    private final IETDevice m_device;
    private final String m_userlevelName;

    public PWRecoveryStartTask(IETDevice device, IResultHandler<PWRecoveryStartResult> resultHandler,
            IMessageBoxHandler msgBoxHandler, final String userlevelName)
    {
        this(RES.getString("PWRecoveryStartTask.title"), device, resultHandler, userlevelName);
    }

    private PWRecoveryStartTask(String title, IETDevice device,
            IResultHandler<PWRecoveryStartResult> resultHandler,
            final String userlevelName)
    {
        // The resolved title and the given result handler are handed to LocalTask together with
        // the flag false.
        super(title, false, resultHandler);
        m_device = device;
        m_userlevelName = userlevelName;
    }

    @Override
    protected PWRecoveryStartResult doWork() throws Exception
    {
        final String deviceName = m_device.getIdent().getName();
        final String locationName = m_device.getLocationName();
        // The localized message takes m_userlevelName as its parameter, so the progress text names
        // the user level whose password is being recovered.
        final String message = RES.getMessage("PWRecoveryStartTask.taskdisplay.message", m_userlevelName);

        // Progress text has the form "name (location): message", e.g. device name "Sensor1" at
        // location "Hall" gives "Sensor1 (Hall): " followed by the localized message.
        updateMessage(deviceName + " (" + locationName + "): " + message);

        // Any exception from creating or calling the operation propagates out of doWork, as its
        // throws clause allows.
        return m_device.getOperationFactory().createPWRecoveryStartOperation().call();
    }
}
