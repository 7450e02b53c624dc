package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Task for cancelling the password recovery request on the device.
 */
public class PWRecoveryCancelTask extends LocalTask<Void> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PWRecoveryCancelTask.class);

    private final IETDevice m_device;

    /**
     * Validation handler for {@link PWRecoveryCancelTask}.
     */
    static class CancelValidationHandler implements IValidationHandler {
        private final IMessageBoxHandler m_msgBoxHandler;

        /**
         * Constructor.
         *
         * @param msgBoxHandler The message box handler to use to show questions to user.
         */
        public CancelValidationHandler(final IMessageBoxHandler msgBoxHandler) {
            m_msgBoxHandler = msgBoxHandler;
        }

        /*
         * (non-Javadoc)
         * @see de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler#isValid()
         */
        @Override
        public boolean isValid() throws InterruptedException {
            // Show validation message box for validation
            final MessageBoxContent msgBoxContent =
               MessageBoxContent.QuestionBuilder.create().dialogTitle(RES.getString("PWRecoveryCancelTask.title"))
                  .title(RES.getMessage("PWRecoveryCancelTask.validationhandler.title"))
                  .message(RES.getMessage("PWRecoveryCancelTask.validationhandler.message"))
                  .defaultOption(MessageOption.NO).hideCancel().build();

            // Blocks until the user answers. NO is preselected and no Cancel button is offered, so
            // any answer other than YES declines.
            final MessageOption option = m_msgBoxHandler.handleAndWait(msgBoxContent);

            return (MessageOption.YES == option);
        }
    }

    /**
     * Simple constructor. The brick is NOT cancelable!
     *
     * @param device The sopas device instance.
     * @param resultHandler the result handler.
     * @param msgBoxHandler is the message box handler to use in case of errors.
     */
    public PWRecoveryCancelTask(final IETDevice device, final IResultHandler<Void> resultHandler,
       final IMessageBoxHandler msgBoxHandler) {
        // Passes false for cancelable, but the private constructor ignores the flag anyway.
        this(RES.getString("PWRecoveryCancelTask.title"), false, msgBoxHandler, device, resultHandler);
    }

    /**
     * Constructor.
     *
     * @param title The title of the task to be shown to the user.
     * @param cancelable Ignored; the task is never cancelable.
     * @param msgBoxHandler is the message box handler to use in case of errors.
     * @param device The sopas device instance.
     * @param resultHandler The result handler to use
     */
    private PWRecoveryCancelTask(final String title, final boolean cancelable, final IMessageBoxHandler msgBoxHandler,
       final IETDevice device, final IResultHandler<Void> resultHandler) {
        // The cancelable argument is not forwarded, so the task is always non-cancelable and uses
        // the confirmation dialog as its validation handler.
        super(title, false, new CancelValidationHandler(msgBoxHandler), resultHandler);
        m_device = device;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.one.toolkit.fx.progress.Task#doWork()
     */
    @Override
    protected Void doWork() throws Exception {
        // Give the user some feedback
        final String deviceName = m_device.getIdent().getName();
        final String locationName = m_device.getLocationName();
        final String message = RES.getString("PWRecoveryCancelTask.taskdisplay.message");
        // Progress text has the form "deviceName (locationName): message".
        updateMessage(deviceName + " (" + locationName + "): " + message);

        // Sends the cancel request to the device. Any exception from call() propagates out of
        // doWork.
        m_device.getOperationFactory().createPWRecoveryCancelOperation().call();

        return null;
    }
}
