/*
 * Background task that runs the last step of password recovery. It first shows a progress line
 * naming the device, its location and the user level. It then asks the device's operation factory
 * for a completion operation built from the response bytes and calls it. The task returns no
 * value, and any exception from the operation propagates out of doWork.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Task executed in order to finish the password recovery change process. Executes PWRecoveryCompleteOperation.
 */
public class PWRecoveryCompleteTask extends LocalTask<Void> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryCompleteTask.class);

    private final IETDevice m_device;
    
    private final String m_userlevelName;
    
    private final byte[] m_response;
    
    public PWRecoveryCompleteTask(IETDevice device, IResultHandler<Void> resultHandler, String userlevelName, byte[] response) {
        // The title is read from the same resource key that the completion result handler uses for
        // its dialog titles.
        this(RES.getString("PWRecoveryCompleteTask.title"), device, resultHandler, userlevelName, response);
    }

    private PWRecoveryCompleteTask(String title, IETDevice device, IResultHandler<Void> resultHandler, String userlevelName, byte[] response) {
        super(title, false, resultHandler);
        m_device = device;
        m_userlevelName = userlevelName;
        m_response = response;
    }
    
    @Override
    protected Void doWork() throws Exception {
        // build and send update message for progress dialog
        final String l_deviceName = m_device.getIdent().getName();
        final String l_locationName = m_device.getLocationName();
        final String l_message = RES.getMessage("PWRecoveryCompleteTask.taskdisplay.message", m_userlevelName);
        // Example: device name X, location Hall 2 and message M give the progress text "X (Hall
        // 2): M".
        updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

        //call the operation to finish the password recovery process
        m_device.getOperationFactory().createPWRecoveryCompleteOperation(m_response).call();
        
        return null;
    }
    
}
