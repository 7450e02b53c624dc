/*
 * Handles the result of loading userlevel information, but only the error side. A successful list
 * is ignored here and left to the code that started the task. A non-cancelled exception becomes an
 * error box; a Cola2AuthException adds its message as the details text and its cause as the
 * detail, and any other exception is attached whole.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class UserlevelManagementGetUserlevelInformationResultHandler extends UserlevelManagementResultHandler<List<Cola2UserlevelInformation>> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelManagementGetUserlevelInformationResultHandler.class);

    public UserlevelManagementGetUserlevelInformationResultHandler(IMessageBoxHandler messageboxHandler) {
        super(messageboxHandler);
    }

    @Override
    public void handleResult(List<Cola2UserlevelInformation> result) {
        // the result is not handled here
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // Cancelled runs and missing exceptions show no box.
        if (isCancelled || Objects.isNull(exception)) {
            return;
        }

        MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelManagementGetUserlevelInformationTask.title"))
                .title(RES.getMessage("UserlevelManagementGetUserlevelInformationTask.failed.title"));

        // A Cola2AuthException's message becomes the details text, and its cause, if any, is
        // attached instead of the exception.
        if (exception instanceof Cola2AuthException) {
            l_errorBuilder.message(RES.getMessage("UserlevelManagementGetUserlevelInformationTask.failed.message"));
            l_errorBuilder.detailsTxt(exception.getMessage());
            Optional.ofNullable(exception.getCause()).ifPresent(l_errorBuilder::details);
        }
        else {
            l_errorBuilder.message(RES.getMessage("UserlevelManagementGetUserlevelInformationTask.failed.message")).details(exception);
        }

        // This handler uses handle, while the enable and disable handlers use handleAndWait.
        handle(l_errorBuilder.build());
    }
}
