/*
 * Reacts to the outcome of a started password recovery by updating the shared state handler and
 * dialog handler. On success the state becomes COMPLETE and the remaining attempt count is stored.
 * The device's challenge bytes are then given to the dialog as a hex device code. On failure the
 * state falls back to START and an error message box is shown through the inherited forwarding to
 * the message box handler.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.util.HexConverter;

/**
 * Result handler for the {@link PWRecoveryStartTask} task
 * 
 */
public class PWRecoveryStartResultHandler extends PWRecoveryResultHandler<PWRecoveryStartResult>
{
    /**
     * Supplies the localized dialog title, heading and message for the failure box, looked up by
     * the PWRecoveryStartTask.* keys.
     */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryStartResultHandler.class);
    private final IPWRecoveryDialogHandler m_pwRecoveryDialogHandler;
    private final IPWRecoveryStateHandler m_pwRecoveryStateHandler;

    public PWRecoveryStartResultHandler(IMessageBoxHandler messageboxHandler,
            IPWRecoveryDialogHandler pwRecoveryDialogHandler, IPWRecoveryStateHandler pwRecoveryStateHandler)
    {
        super(messageboxHandler);
        m_pwRecoveryDialogHandler = pwRecoveryDialogHandler;
        m_pwRecoveryStateHandler = pwRecoveryStateHandler;
    }

    @Override
    public void handleResult(PWRecoveryStartResult result)
    {
        m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.COMPLETE);
        m_pwRecoveryStateHandler.setRemainingAttempts(result.getRemainingAttempts());
        // The raw challenge byte array is converted by HexConverter into a hex string before the
        // dialog handler receives it.
        m_pwRecoveryDialogHandler.setDeviceCode(HexConverter.bytesToHexString(result.getChallenge()));
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled)
    {
        // A cancelled task or a null exception leaves state and dialog untouched; only an actual
        // failure resets the state and reports it.
        if (!isCancelled && exception != null)
        {
            MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryStartTask.title"))
                    .title(RES.getString("PWRecoveryStartTask.failed.title"))
                    .message(RES.getString("PWRecoveryStartTask.failed.message"))
                    .details(exception);

            // The state is reset to START before handle is called, so it is already in place when
            // the error box is requested.
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.START);
            handle(l_errorBuilder.build());
        }
    }

}
