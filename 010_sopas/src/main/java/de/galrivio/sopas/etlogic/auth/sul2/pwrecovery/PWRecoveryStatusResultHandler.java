/*
 * Maps a password recovery status read from the device onto the shared state handler and dialog
 * handler. An Inactive status sets the state to START and stores the remaining attempt count. An
 * Active status sets COMPLETE, stores the count and shows the challenge as a hex device code. A
 * failed read clears the device code, sets RETRY and shows an error box through the inherited
 * message box forwarding.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.util.HexConverter;

public class PWRecoveryStatusResultHandler extends PWRecoveryResultHandler<PasswordRecoveryStatus>
{
    /**
     * Supplies the localized strings for the failure box, looked up by the PWRecoveryStatusTask.*
     * keys.
     */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryStatusResultHandler.class);
    private final IPWRecoveryDialogHandler m_pwRecoveryDialogHandler;
    private final IPWRecoveryStateHandler m_pwRecoveryStateHandler;

    public PWRecoveryStatusResultHandler(IMessageBoxHandler messageboxHandler, IETDevice device,
            IPWRecoveryDialogHandler pwRecoveryDialogHandler, IPWRecoveryStateHandler pwRecoveryStateHandler)
    {
        super(messageboxHandler);
        m_pwRecoveryDialogHandler = pwRecoveryDialogHandler;
        m_pwRecoveryStateHandler = pwRecoveryStateHandler;
    }

    @Override
    public void handleResult(PasswordRecoveryStatus result)
    {
        // Both recognized statuses store the remaining attempt count; only the Active branch also
        // passes a challenge on to the dialog handler.
        if (result != null && result.getStatus() == PasswordRecoveryStatus.RecoveryStatus.Inactive)
        {
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.START);
            m_pwRecoveryStateHandler.setRemainingAttempts(result.getRemainingAttempts());
        }
        else if (result != null && result.getStatus() == PasswordRecoveryStatus.RecoveryStatus.Active)
        {
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.COMPLETE);
            m_pwRecoveryStateHandler.setRemainingAttempts(result.getRemainingAttempts());
            // The challenge bytes are converted by HexConverter into the hex text that the dialog
            // handler receives as device code.
            m_pwRecoveryDialogHandler.setDeviceCode(HexConverter.bytesToHexString(result.getChallenge()));
        }
        else
        {
            // A null result, or any status other than Inactive and Active, is rejected with an
            // IllegalArgumentException whose text includes the result.
            throw new IllegalArgumentException("Unknow RecoveryStatus: " + result);
        }
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled)
    {
        // Cancellation or a null exception changes nothing; only a real failure clears, resets and
        // reports.
        if (!isCancelled && exception != null)
        {
            MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryStatusTask.title"))
                    .title(RES.getString("PWRecoveryStatusTask.failed.title"))
                    .message(RES.getString("PWRecoveryStatusTask.failed.message"))
                    .details(exception);
            // Setting the device code to an empty string keeps no challenge from an earlier read
            // in the dialog handler once the state becomes RETRY.
            m_pwRecoveryDialogHandler.setDeviceCode("");
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.RETRY);
            // super.handle forwards the built error box to the message box handler passed in at
            // construction.
            super.handle(l_errorBuilder.build());
        }
    }

}
