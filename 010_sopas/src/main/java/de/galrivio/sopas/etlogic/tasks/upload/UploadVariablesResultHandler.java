/*
 * Reports the outcome of a variable upload to the user and to the published message log. The
 * result maps a key to the failed items under it and each item's exception. An empty map counts as
 * success and publishes a confirmation. Otherwise one line per failed item goes into a published
 * warning and into the details of a warning box. A non-cancelled exception produces an error box
 * and a severe message carrying the exception. Every text is formatted with the device's name.
 */
package de.galrivio.sopas.etlogic.tasks.upload;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.publisher.EtPublisher;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.WarningBuilder;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage.MessageLevel;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Map;
import java.util.Map.Entry;

class UploadVariablesResultHandler implements IResultHandler<Map<String, Map<IDACidItem, Exception>>>{
    
    // -- Fields --
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UploadVariablesResultHandler.class);

    private final IMessageBoxHandler m_messageBoxHandler;
    private final IETDevice          m_device;
    
    // -- Construction --
    UploadVariablesResultHandler(final IMessageBoxHandler messageBoxHandler, final IETDevice device) {
        m_messageBoxHandler = messageBoxHandler;
        m_device            = device;
    }
    
    // -- Overrides of IResultHandler --
    @Override
    public void handleResult(Map<String, Map<IDACidItem, Exception>> result) {
        // Success is judged only by the map being empty; a key whose inner map is empty still
        // leads to the warning path.
        if (!result.isEmpty()) {

            ICompoundMessage warning = publishMessage(MessageLevel.WARNING, 
                    "UploadVariablesTask.warning.message.short");

            StringBuffer detailsText = new StringBuffer();
            
            int problemCount = 0;
            
            for (Entry<String, Map<IDACidItem, Exception>> deviceEntry : result.entrySet()) {
                // Counts failed items across all keys, not the number of keys: two keys with 2 and
                // 3 failures give 5.
                problemCount += deviceEntry.getValue().size();
                for (Entry<IDACidItem, Exception> errorEntry : deviceEntry.getValue().entrySet()) {
                    StringBuilder builder = new StringBuilder();
                    
                    // Entries under an empty key get no prefix: key "sub", item "speed", exception
                    // "timeout" gives "sub.speed: timeout", while an empty key gives "speed:
                    // timeout".
                    if (!deviceEntry.getKey().isEmpty()) {
                        builder.append(deviceEntry.getKey());
                        builder.append(".");
                    }
                    
                    builder.append(errorEntry.getKey().getName());
                    builder.append(": ");
                    builder.append(errorEntry.getValue().getMessage());
                    
                    detailsText.append(builder.toString()).append("\n");
                    
                    // log message
                    warning.addWarning(builder.toString());
                }
            }
            
            WarningBuilder builder = MessageBoxContent.WarningBuilder.create();
            
            builder.dialogTitle(RES.getString("UploadVariablesTask.title"));

            // If every inner map was empty the count stays 0 and no title is set on the warning
            // box.
            if (problemCount == 1) {
                builder.title(RES.getString("UploadVariablesTask.warning.title.1"));
            } else if (problemCount > 1) {
                builder.title(RES.getMessage("UploadVariablesTask.warning.title.n", problemCount));
            }

            builder.message(getMessage("UploadVariablesTask.warning.message"));
            builder.detailsTxt(detailsText.toString());

            m_messageBoxHandler.handle(builder.build());
        } else {
            publishMessage(MessageLevel.CONFIRM, "UploadVariablesResultHandler.messages.success");
        }
    }

    @Override
    public void handleException(Exception exception, boolean isCancelled) {
        // A cancelled upload or a null exception shows nothing and publishes nothing.
        if (!isCancelled && exception != null) {
            MessageBoxContent message = MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("UploadVariablesTask.title"))
                    .title(RES.getString("UploadVariablesTask.error.title"))
                    .message(getMessage("UploadVariablesTask.error.message"))
                    .details(exception)
                    .build();

            publishMessage(MessageLevel.SEVERE, "UploadVariablesTask.error.message").addError(exception);

            m_messageBoxHandler.handle(message);
        }
    }
    
    // -- Helpers --
    private String getMessage(final String strKey) {
        // Every resource text gets the device's identity name as its message argument.
        return RES.getMessage(strKey, m_device.getIdent().getName()); 
    }

    private ICompoundMessage publishMessage(final MessageLevel level, final String strKey) {
        // The publisher is looked up from the application context on each call rather than held in
        // a field.
        final EtPublisher etPublisher = (EtPublisher) AppContext.getBean("EtPublisher");
        return etPublisher.publish(level, getMessage(strKey), UploadVariablesResultHandler.class);
    }
    
}
