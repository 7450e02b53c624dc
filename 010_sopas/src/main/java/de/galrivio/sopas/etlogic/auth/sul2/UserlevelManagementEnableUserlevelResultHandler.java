/*
 * Shows the Boolean result of a userlevel enable as a blocking message box: an info box for true,
 * an error box for false and nothing for null. A null result matches the cancel path of
 * UserlevelEnableTask, which returns null when a dialog is closed. An exception from a run that
 * was not cancelled shows the same fixed failure texts. The exception's own text and stack are not
 * added to the box.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;

public class UserlevelManagementEnableUserlevelResultHandler extends UserlevelManagementResultHandler<Boolean> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelManagementEnableUserlevelResultHandler.class);

    public UserlevelManagementEnableUserlevelResultHandler(IMessageBoxHandler messageboxHandler) {
        super(messageboxHandler);
    }

    @Override
    public void handleResult(Boolean result) {
        // A null result means a dialog was cancelled during the enable, so no box appears.
        if (Objects.isNull(result)) {
            return;
        }
        if (result) {
            MessageBoxContent.InfoBuilder l_errorBuilder = MessageBoxContent.InfoBuilder.create().dialogTitle(RES.getString("UserlevelEnableTask.title"))
                    .title(RES.getMessage("UserlevelEnableTask.success.title")).message(RES.getMessage("UserlevelEnableTask.success.message"));
            handleAndWait(l_errorBuilder.build());
        } else {
            MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelEnableTask.title"))
                    .title(RES.getMessage("UserlevelEnableTask.failed.title")).message(RES.getMessage("UserlevelEnableTask.failed.message"));
            handleAndWait(l_errorBuilder.build());
        }
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled task or a null exception ends here without a box.
        if (isCancelled || Objects.isNull(exception)) {
            return;
        }
        // Only the resource texts are used. Unlike the disable handler, the exception is not
        // attached as details.
        MessageBoxContent.ErrorBuilder l_errorBuilder = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelEnableTask.title"))
                .title(RES.getMessage("UserlevelEnableTask.failed.title")).message(RES.getMessage("UserlevelEnableTask.failed.message"));

        handleAndWait(l_errorBuilder.build());
    }
}
