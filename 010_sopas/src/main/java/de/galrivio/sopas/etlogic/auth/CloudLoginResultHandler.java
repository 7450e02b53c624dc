/*
 * Shows an error message box for a failed cloud login, whether the failure arrives as an
 * unsuccessful ICloudLoginResult or as an exception from the task. A successful result, a null
 * result, a cancelled task and a null exception all produce no dialog. The failure cause is
 * attached to the box as details.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.etlogic.auth.cloud.ICloudLoginResult;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Handler for result and exception of CloudLoginTask.
 * Leads to display of a message box.
 *
 */
final class CloudLoginResultHandler implements IResultHandler<ICloudLoginResult> {

    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(CloudLoginResultHandler.class);

    private final IMessageBoxHandler m_messageBoxHandler;

    CloudLoginResultHandler(IMessageBoxHandler messageBoxHandler) {
        m_messageBoxHandler = messageBoxHandler;
    }
    @Override
    public void handleResult(ICloudLoginResult result) {
        // Success needs no feedback here; only a non-null, unsuccessful result reaches the error
        // box, with the result's throwable as details.
        if(result == null || result.isSuccessful())
            return;

        MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("CloudLoginTask.title"))
                .title(RES.getMessage("cloudlogin.failed.title"))
                .message(RES.getMessage("login.authentication.failed"))
                .details(result.getThrowable())
                .build();
        m_messageBoxHandler.handle(l_msgBoxContent);
    }

    @Override
    public void handleException(Exception exception, boolean cancelled) {
        if( exception == null || cancelled ) {
            return;
        }

        String l_message = RES.getMessage("cloudlogin.general.failed");
        // Timeouts and unresolved host names are reported as connection problems. Every other
        // exception keeps the general text; for example, a plain IOException still gets
        // cloudlogin.general.failed.
        if( exception instanceof SocketTimeoutException ||
            exception instanceof UnknownHostException ) {
            l_message = RES.getMessage("cloudlogin.connection.failed");
        }

        m_messageBoxHandler.handle(
                MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("CloudLoginTask.title"))
                        .title(RES.getMessage("cloudlogin.failed.title"))
                        .message(l_message)
                        .details(exception)
                        .build()
        );
    }
}
