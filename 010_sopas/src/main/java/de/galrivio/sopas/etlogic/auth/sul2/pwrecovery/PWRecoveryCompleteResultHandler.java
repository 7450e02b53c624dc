/*
 * Turns the outcome of the task that finishes password recovery into a message box and updates the
 * shared recovery state. On success it resets the state to START and shows an info box naming the
 * user level and the device. On failure, unless the task was cancelled or the exception is null,
 * it looks at the exception's cause. A Cola2AuthException is sorted by its exact message text into
 * timelock, not accepted or unexpected, a DAConnectionException gives a connection message, and
 * anything else gives an unexpected-error message with details. The state handler also keeps the
 * count of remaining attempts.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Executed as result handler for PWRecoveryCompleteTask that finishes the password recovery change process.
 */
public class PWRecoveryCompleteResultHandler extends PWRecoveryResultHandler<Void> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryCompleteResultHandler.class);

    private final IETDevice m_device;
    
    private final String m_userlevelName;

    private final IPWRecoveryStateHandler m_pwRecoveryStateHandler;
    
    public PWRecoveryCompleteResultHandler(IETDevice device, IMessageBoxHandler messageboxHandler, String userlevelName,
            IPWRecoveryStateHandler pwRecoveryStateHandler) {
        super(messageboxHandler);
        
        m_device = device;
        m_userlevelName = userlevelName;
        m_pwRecoveryStateHandler = pwRecoveryStateHandler;
    }
    
    
    @Override
    public void handleResult(Void result) {
        // Setting START before the box is built means the state is already reset when the info box
        // is handed on.
        m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.START);

        final MessageBoxContent.InfoBuilder l_builder = MessageBoxContent.InfoBuilder.create()
                .dialogTitle(RES.getString("PWRecoveryCompleteTask.title"))
                .title(RES.getString("PWRecoveryComplete.success.title"))
                .message(RES.getMessage("PWRecoveryComplete.success.message", m_userlevelName, 
                        m_device.getIdent().getName()));
        handle(l_builder.build());
    }
    

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled task or a null exception shows no dialog and leaves the recovery state
        // unchanged.
        if (!isCancelled && exception != null) {
            final MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("PWRecoveryCompleteTask.title"))
                    .title(RES.getString("PWRecoveryComplete.failed.title"));
            // Only the cause is checked, not the exception itself, so a Cola2AuthException passed
            // in directly falls through to the final unexpected-error branch.
            if (exception.getCause() instanceof Cola2AuthException) {
                final String l_errorMessage = exception.getCause().getMessage();
                // The device error is recognised by an exact comparison of the full message text,
                // so any change in wording, case or punctuation sends it to the unexpected-error
                // branch instead.
                if("The timelock is currently active. Try again later.".equals(l_errorMessage)) {
                    // timelock active
                    l_builder.message(RES.getString("PWRecoveryComplete.failed.timelock.message"))
                    .detailsTxt(RES.getString("PWRecoveryComplete.failed.timelock.detailstxt"));
                } else if("The getChallenge request was not accepted".equals(l_errorMessage) ||
                    "Not accepted".equals(l_errorMessage)) {
                    // challenge or reset not accepted
                    final int l_remainingAttempts = m_pwRecoveryStateHandler.decreaseRemainingAttempts();

                    // A returned count of zero or less ends the flow: the state goes back to
                    // START, and the early return skips the COMPLETE assignment below; for
                    // example, with one attempt left the decrease returns 0 and this branch runs.
                    if(l_remainingAttempts<=0) {
                        l_builder.message(RES.getString("PWRecoveryComplete.failed.attemptsexceeded.message"));
                        m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.START);

                        handle(l_builder.build());
                        return;
                    }

                    // Otherwise the remaining count is put into the message, for example 2 when
                    // two attempts are left after this failure.
                    l_builder.message(RES.getMessage("PWRecoveryComplete.failed.challengenotaccepted.message", l_remainingAttempts));
                } else {
                    l_builder.message(RES.getString("PWRecoveryComplete.failed.unexpectederror.message"))
                            .details(exception.getCause());
                }
            } else if (exception.getCause() instanceof DAConnectionException) {
                // connection error
                l_builder.message(RES.getString("PWRecoveryComplete.failed.connectionerror.message"));
            } else {
                // unexpected error
                l_builder.message(RES.getString("PWRecoveryComplete.failed.unexpectederror.message"))
                        .details(exception);
            }
                        
            // Every failure except exhausted attempts ends here with state COMPLETE, whereas
            // success and exhausted attempts set START.
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.COMPLETE);
            
            handle(l_builder.build());
        }
    }

}
