/*
 * Abstract base for the password recovery result handlers. Subclasses supply handleResult and
 * handleException from IResultHandler. All five IMessageBoxHandler methods here pass their
 * arguments unchanged to the handler given at construction and return its result. Subclasses show
 * their error dialogs through this forwarding by calling handle.
 */
package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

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
import java.util.Objects;

/**
 * Base class for password recovery result handlers that delegates all message box handling to a given handler.
 */
public abstract class PWRecoveryResultHandler<T> implements IResultHandler<T>, IMessageBoxHandler
{
    private final IMessageBoxHandler m_messageBoxHandler;

    public PWRecoveryResultHandler(IMessageBoxHandler messageBoxHandler)
    {
        // Fails fast with a NullPointerException carrying the text "messageBoxHandler is null", so
        // none of the forwarding methods below can hit a null delegate.
        m_messageBoxHandler = Objects.requireNonNull(messageBoxHandler, "messageBoxHandler is null");
    }

    @Override
    public void handle(MessageBoxContent messageBoxContent)
    {
        m_messageBoxHandler.handle(messageBoxContent);
    }

    @Override
    public MessageOption handleAndWait(MessageBoxContent messageBoxContent)
    {
        return m_messageBoxHandler.handleAndWait(messageBoxContent);
    }

    /**
     * The enum type TT passes straight through, so the caller gets back whichever constant of its
     * own decision enum the delegate returns.
     */
    @Override
    public <TT extends Enum<TT>> TT handleAndWait(DecisionBoxContent<TT> decisionBoxContent)
    {
        return m_messageBoxHandler.handleAndWait(decisionBoxContent);
    }

    @Override
    public Credentials showLoginDialog(IETDevice device)
    {
        return m_messageBoxHandler.showLoginDialog(device);
    }

    @Override
    public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults)
    {
        return m_messageBoxHandler.showSlotsLoginDialog(system, loginResults);
    }

}
