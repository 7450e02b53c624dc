package de.galrivio.sopas.terminalfx.internal.view.common;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageOption;

/**
 * Utility class for message box creation.
 */
public class MessageBoxUtils {

    /**Resources for the Message Box.*/
    public static final ResourceDriver RES = ResourceDriver.getResourceDriver(MessageBoxUtils.class);

    /**
     * Creates an extended builder for the Save Dialog, you still need to add the buttons for the dialog.
     *
     * @return the builder
     */
    public static MessageBoxContent.QuestionBuilder createSaveQuestion() {
        // Only YES is set as the default option. The caller must still add the buttons before the
        // dialog can offer a choice.
        return MessageBoxContent.QuestionBuilder.create()
                .dialogTitle(RES.getString("questions.save.dialogtitle"))
                .title(RES.getString("questions.save.title"))
                .message(RES.getString("questions.save.message"))
                .defaultOption(MessageOption.YES);
    }

}
