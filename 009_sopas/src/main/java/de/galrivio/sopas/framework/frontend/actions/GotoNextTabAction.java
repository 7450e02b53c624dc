package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.ITabHistoryListener;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.tabhistory.ITabHistoryManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Goto the next tab action
 */
public class GotoNextTabAction extends InternalAction implements ITabHistoryListener
{

    /**
     * Set in initialize and cleared in terminate; outside that span it is null and the action is
     * no longer registered as a listener.
     */
    private ITabHistoryManager m_tabHistoryManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(InternalContext context)
    {
        super.initialize(context);

        // Define the accelerator key
        this.putValue(AbstractAction.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));

        // Retrieve the tab-manager
        ITabViewController l_tabViewController = context.getCommonContext().getLayout().getTabViewController();
        this.m_tabHistoryManager = l_tabViewController.getTabHistoryManager();

        // Register the action and adjust the enabled state of the action itself
        this.m_tabHistoryManager.addTabHistoryListener(this);
        // The listener only reports changes, so the enabled state is seeded here. Otherwise the
        // action keeps Swing's default enabled state until the history first moves.
        this.setEnabled(!m_tabHistoryManager.isAtLastPosition());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void terminate()
    {
        // The null check allows terminate to run more than once, or without a prior initialize.
        if (this.m_tabHistoryManager != null)
        {
            this.m_tabHistoryManager.removeTabHistoryListener(this);
            this.m_tabHistoryManager = null;
        }

        super.terminate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Requires initialize to have run and terminate not yet, because the manager reference is
        // null outside that span.
        this.m_tabHistoryManager.navigateForward();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void isAtFirstPositionChanged(boolean atFirstPosition)
    {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void isAtLastPositionChanged(boolean atLastPosition)
    {
        // Invert the boolean value because the action should be disabled, if we are already at the last position
        this.setEnabled(!atLastPosition);
    }

}
