/*
 * Shows the Boolean result of a userlevel disable as a blocking message box: an info box for true,
 * an error box for false and nothing for null. Exceptions become an error box unless the task was
 * cancelled. A Cola2AuthException shows its message as the details text with its cause attached;
 * any other exception is attached whole.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;
import java.util.Optional;

public class UserlevelManagementDisableUserlevelResultHandler extends UserlevelManagementResultHandler<Boolean> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelManagementDisableUserlevelResultHandler.class);

    public UserlevelManagementDisableUserlevelResultHandler(IMessageBoxHandler messageboxHandler) {
        super(messageboxHandler);
    }

    @Override
    public void handleResult(Boolean result) {
        // A null result stands for a cancelled run, so no box is shown.
        if (Objects.isNull(result)) {
            return;
        }

        if (result) {
            MessageBoxContent.InfoBuilder l_errorBuilder = MessageBoxContent.InfoBuilder.create().dialogTitle(RES.getString("UserlevelDisableTask.title"))
                    .title(RES.getMessage("UserlevelDisableTask.success.title")).message(RES.getMessage("UserlevelDisableTask.success.message"));
            handleAndWait(l_errorBuilder.build());
        } else {
            MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelDisableTask.title"))
                    .title(RES.getMessage("UserlevelDisableTask.failed.title")).message(RES.getMessage("UserlevelDisableTask.failed.message"));
            handleAndWait(l_errorBuilder.build());
        }

    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled task or a missing exception shows nothing, so a cancel does not look like an
        // error.
        if (isCancelled || Objects.isNull(exception)) {
            return;
        }
        MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelDisableTask.title"))
                .title(RES.getMessage("UserlevelDisableTask.failed.title"));

        // For Cola2AuthException the readable message goes into the details text. Its cause, if
        // there is one, becomes the attached detail in place of the exception itself.
        if (exception instanceof Cola2AuthException) {
            l_errorBuilder.message(RES.getMessage("UserlevelDisableTask.failed.message"));
            l_errorBuilder.detailsTxt(exception.getMessage());
            Optional.ofNullable(exception.getCause()).ifPresent(l_errorBuilder::details);
        }
        else {
            // Any other exception is attached whole as the box's details.
            l_errorBuilder.message(RES.getMessage("UserlevelDisableTask.failed.message")).details(exception);
        }

        handleAndWait(l_errorBuilder.build());
    }
}
