package de.galrivio.sopas.etlogic.tasks.proxy;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;

/**
 * ResultHandler for proxy configuration tasks which shows an error dialog if something went wrong during task in the application's GUI mode.
 *
 */
class ConfigureProxyResultHandler implements IResultHandler<Void> {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ConfigureProxyResultHandler.class);

    private final IMessageBoxHandler m_msgBoxHandler;

    /**
     * Constructor of ConfigureProxyResultHandler.
     *
     * @param proxyService of the local application
     * @param msgBoxHandler handler for user dialogs in GUI mode
     */
    public ConfigureProxyResultHandler(IProxyService proxyService, IMessageBoxHandler msgBoxHandler) {
        super();
        // A null handler fails at construction rather than when an error is reported.
        m_msgBoxHandler = Objects.requireNonNull(msgBoxHandler, "msgBoxHandler must not be null");
    }

    @Override
    public void handleResult(Void result) {
        // no result to be handled
    }

    @Override
    public void handleException(Exception exception, boolean cancelled) {
        // A null exception leaves nothing to report.
        if (exception == null) {
            return;
        }

        MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("SetCustomProxyTask.title"))
                .title(RES.getString("SetCustomProxyTask.error.title"))
                .message(RES.getString("SetCustomProxyTask.error.message"))
                .details(exception)
                .build();

        // Waits for the dialog to be handled before returning.
        m_msgBoxHandler.handleAndWait(l_messageBoxContent);
    }

}
