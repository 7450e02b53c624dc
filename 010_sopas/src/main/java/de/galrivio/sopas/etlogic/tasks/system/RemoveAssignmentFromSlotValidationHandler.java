/*
 * Asks the user a yes/no question naming the slot before the removal task runs, and lets the task
 * go ahead only on YES. isValid blocks the calling thread until the user answers, which is why it
 * may throw InterruptedException.
 */
package de.galrivio.sopas.etlogic.tasks.system;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

public class RemoveAssignmentFromSlotValidationHandler implements IValidationHandler {
    
    // -- Fields --
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(RemoveAssignmentFromSlotValidationHandler.class);

    private final IMessageBoxHandler m_messageBoxHandler;
    private final String             m_slotLabel;
    
    // -- Construction --
    public RemoveAssignmentFromSlotValidationHandler(IMessageBoxHandler messageBoxHandler, String slotLabel) {
        m_messageBoxHandler = messageBoxHandler;
        m_slotLabel         = slotLabel;
    }
    
    // -- Overrides of ValidationHandler --
    @Override
    public boolean isValid() throws InterruptedException {
        // Cancel is hidden and NO is the default, so dismissing with the default answer keeps the
        // assignment.
        MessageBoxContent.QuestionBuilder contentBuilder = MessageBoxContent.QuestionBuilder.create()
            .dialogTitle(RES.getString("RemoveDeviceFromSlotTask.question.dialogtitle"))
            .title(RES.getString("RemoveDeviceFromSlotTask.question.title"))
            .message(RES.getMessage("RemoveDeviceFromSlotTask.question.message", m_slotLabel))
            .hideCancel()
            .defaultOption(MessageOption.NO);
        
        // Blocks until the dialog is closed and returns the chosen option.
        MessageOption shouldDelete = m_messageBoxHandler.handleAndWait(contentBuilder.build());
        
        // Any answer other than YES, including a null result, makes validation fail and the task
        // does not run.
        if (shouldDelete == MessageOption.YES) {
            return true;
        }
        
        return false;
    }
}
