/*
 * Abstract base for the userlevel result handlers. It is both an IResultHandler and an
 * IMessageBoxHandler, and each message box method shown passes straight to the wrapped handler
 * given at construction. Subclasses can therefore call handle and handleAndWait on themselves and
 * only implement the result and exception callbacks.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.util.List;

public abstract class UserlevelManagementResultHandler<T> implements IResultHandler<T>, IMessageBoxHandler {
    /**
     * The handler that shows every box and dialog; this class adds no behaviour of its own.
     */
    private final IMessageBoxHandler m_messageboxHandler;

    public UserlevelManagementResultHandler(IMessageBoxHandler messageboxHandler) {
        m_messageboxHandler = messageboxHandler;
    }

    @Override
    public void handle(MessageBoxContent messageBoxContent) {
        m_messageboxHandler.handle(messageBoxContent);
    }

    @Override
    public MessageOption handleAndWait(MessageBoxContent messageBoxContent) {
        return m_messageboxHandler.handleAndWait(messageBoxContent);
    }

    @Override
    public <TT extends Enum<TT>> TT handleAndWait(DecisionBoxContent<TT> decisionBoxContent) {
        return m_messageboxHandler.handleAndWait(decisionBoxContent);
    }

    @Override
    public Credentials showLoginDialog(IETDevice device) {
        // The credentials entered in the wrapped handler's login dialog are returned unchanged.
        return m_messageboxHandler.showLoginDialog(device);
    }

    @Override
    public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
        return m_messageboxHandler.showSlotsLoginDialog(system, loginResults);
    }

}
