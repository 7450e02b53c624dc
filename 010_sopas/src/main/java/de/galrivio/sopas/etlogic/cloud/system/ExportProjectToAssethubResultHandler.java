/*
 * Turns the outcome of the project export to Assethub into message boxes through the injected
 * IMessageBoxHandler, with titles and texts taken from the resource bundle. A true result shows an
 * info box, and a real failure shows an error box carrying the exception details. Cancellation and
 * a false result stay silent.
 */
package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Implements IResultHandler, lifecycle event handler for the project export to Assethub task.
 */
class ExportProjectToAssethubResultHandler implements IResultHandler<Boolean> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportProjectToAssethubResultHandler.class);
    private final IMessageBoxHandler m_messageBoxHandler;

    /**
     * Constructor.
     *
     * @param messageBoxHandler for message handling.
     */
    public ExportProjectToAssethubResultHandler(IMessageBoxHandler messageBoxHandler) {
        m_messageBoxHandler = messageBoxHandler;
    }

    /**
     * Only a true result gives feedback, and false shows nothing. The result must not be null,
     * because the if test unboxes it.
     */
    @Override
    public void handleResult(Boolean result) {
        // the result indicates if the operation was a success
        if (result) {
            final MessageBoxContent l_messageBoxContent = MessageBoxContent.InfoBuilder.create()
                    .title(RES.getString("ExportProjectToAssethubResultHandler.success.title"))
                    .message(RES.getString("ExportProjectToAssethubResultHandler.success.message"))
                    .build();
            m_messageBoxHandler.handle(l_messageBoxContent);
        }
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled task or a missing exception shows no box, so cancelling the export is never
        // reported to the user as an error.
        if (!isCancelled && exception != null) {
            final MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
                    .title(RES.getString("ExportProjectToAssethubResultHandler.failed.title"))
                    .message(RES.getString("ExportProjectToAssethubResultHandler.failed.message"))
                    .details(exception)
                    .build();
            m_messageBoxHandler.handle(l_messageBoxContent);
        }
    }
}
