/*
 * Reports a failed cloud logout as an error message box with the exception attached as details; a
 * successful logout, a cancelled task and a null exception show nothing.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class CloudLogoutResultHandler implements IResultHandler<Void> {

    /**
     * Uses this class's own bundle for the dialog title and the cloudlogout.failed texts.
     */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(CloudLogoutResultHandler.class);
    private final IMessageBoxHandler m_messageBoxHandler;

    public CloudLogoutResultHandler(IMessageBoxHandler messageBoxHandler) {
        m_messageBoxHandler = messageBoxHandler;
    }


    @Override
    public void handleResult(Void result) {
        // nothing to do on successful logout
    }

    @Override
    public void handleException(Exception exception, boolean cancelled) {
        // Cancellation or an absent exception is treated as nothing to report.
        if( exception == null || cancelled ) {
            return;
        }
        m_messageBoxHandler.handle(
                MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("CloudLogoutTask.title"))
                        .title(RES.getString("cloudlogout.failed.title"))
                        .message(RES.getString("cloudlogout.failed.message"))
                        .details(exception)
                        .build()
        );
    }

}
