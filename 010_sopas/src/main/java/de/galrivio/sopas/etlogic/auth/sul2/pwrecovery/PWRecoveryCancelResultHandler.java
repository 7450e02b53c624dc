package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Result handler for the {@link PWRecoveryCancelTask}. Resets the password recovery user interface
 * and notifies the user when an error occurs.
 */
public class PWRecoveryCancelResultHandler extends PWRecoveryResultHandler<Void> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryCancelResultHandler.class);

    private final IPWRecoveryDialogHandler m_pwRecoveryDialogHandler;

    private IPWRecoveryStateHandler m_pwRecoveryStateHandler;

    /**
     * Constructor.
     *
     * @param messageboxHandler The message box handler to use for showing error messages.
     * @param pwRecoveryStateHandler Handler interface for changes to password recovery state (e.g. to
     *            disable repeated password retrieval operations)
     * @param pwRecoveryDialogHandler UI component to hold/remove temporary device code and reset key
     */
    public PWRecoveryCancelResultHandler(final IMessageBoxHandler messageboxHandler,
       final IPWRecoveryDialogHandler pwRecoveryDialogHandler,
       final IPWRecoveryStateHandler pwRecoveryStateHandler) {
        super(messageboxHandler);
        m_pwRecoveryDialogHandler = pwRecoveryDialogHandler;
        m_pwRecoveryStateHandler = pwRecoveryStateHandler;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleResult(java.lang.Object)
     */
    @Override
    public void handleResult(final Void result) {
        // Clears the device code and reset key so the cancelled request's values are not left in
        // the dialog. The state then returns to START for a new request.
        m_pwRecoveryDialogHandler.setDeviceCode("");
        m_pwRecoveryDialogHandler.setResetKey("");
        // ready for the next attempt
        m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.START);
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleException(java.lang.Exception,
     * boolean)
     */
    @Override
    public void handleException(final Exception exception, final boolean isCancelled) {
        // Errors are shown only for a real failure. A user cancel or a null exception leaves state
        // and dialog unchanged.
        if (!isCancelled && (exception != null)) {
            final MessageBoxContent.ErrorBuilder builder =
               MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("PWRecoveryCancelTask.title"))
                  .title(RES.getString("PWRecoveryCancelTask.failed.title"))
                  .message(RES.getString("PWRecoveryCancelTask.failed.message")).details(exception);

            // On failure the state becomes COMPLETE, and unlike the success path the device code
            // and reset key stay in the dialog.
            m_pwRecoveryStateHandler.setPwRecoveryState(IPWRecoveryStateHandler.PwRecoveryState.COMPLETE);

            handle(builder.build());
        }
    }
}
