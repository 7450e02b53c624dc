package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.framework.frontend.actions.BasicAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * This is an asynchronous action director used to execute asynchronous tasks. A
 * typical case is a modal dialog asks for user input and then the
 * ParamAssistantDirector performs several task. The {@link #launch(Action[])}
 * method takes several {@link javax.swing.Action}'s and performs them one after
 * another. If there is a delay of more than 1.5 seconds, the progress bar
 * becomes visible. The call back interface is {@link IParamAssistantDirectorCallback}
 * .
 * @see Action
 * 
 */

public class ParamAssistantDirector extends AsyncDirector
{
	private final static Logger LOG = Logger.getLogger(ParamAssistantDirector.class.getName());
	private final IParamAssistantDirectorCallback m_dialog;
	/**
	 * 1500 ms before the progress component is shown.
	 */
	private final static long GRACE_PERIOD = 1500;

	public ParamAssistantDirector(IParamAssistantDirectorCallback dialog)
	{
		super(GRACE_PERIOD);
		m_dialog = dialog;
	}

	protected void onStart()
	{
		// Stays true from onStart until onComplete.
		m_running = true;
		m_dialog.updateButtonStates();
	}

	protected void onDelay()
	{
		m_dialog.setProgressVisible(true);
		m_dialog.updateButtonStates();

	}

	protected void onComplete()
	{
		m_running = false;
		// Clears the shown action before hiding, so the next run starts without a stale entry.
		m_dialog.updateProgress(null);
		m_dialog.setProgressVisible(false);
		m_dialog.updateButtonStates();

	}

	/**
	 * launches the calling sequence.
	 * 
	 * @param p_actions
	 *            the actions to be performed
	 * @param p_memento
	 *            passed to {@link IParamAssistantDirectorCallback#performWizardAction(int, Object)}
	 */
	public void launch(final Action[] p_actions, final Object p_memento)
	{
		launch(new Runnable()
		{
			public void run()
			{

				// Resets the flag at the start of every run, so an interrupt requested before this
				// point is discarded.
				setInterrupted(false);

				int l_result = IWizardAction.ACTION_OK;
				for (int i = 0; i < p_actions.length; i++)
				{
					// Checked before each action, so the running action always finishes. The first
					// non-OK result skips all remaining actions.
					if (isInterrupted() || l_result != IWizardAction.ACTION_OK)
					{
						break;
					}
					l_result = processAction(p_actions[i]);
				}

				// A non-OK result takes precedence over an interrupt. An interrupt with all
				// results OK is reported as CANCEL. A normal completion calls nothing.
				if (l_result != IWizardAction.ACTION_OK)
				{
					m_dialog.performWizardAction(l_result, p_memento);
				}
				else
				{
					// on interrupt, we just call the 'cancel' action
					if (isInterrupted())
					{
						m_dialog.performWizardAction(IWizardAction.ACTION_CANCEL, p_memento);
					}
				}
			}
		});
	}

	/**
	 * processes the action. This method assumes, that the action is enabled.
	 * @param p_action the action to be performed
	 * @return the result action. This is 'OK' on all good cases but can be
	 *         different in wizard based actions.
	 * 
	 */
	private int processAction(Action p_action)
	{
		int l_result = IWizardAction.ACTION_OK;
		// Progress shows this action before it runs and is cleared afterwards, even after an
		// exception, because the catch returns normally.
		setCurrentAction(p_action);
		try
		{
			if (p_action instanceof BasicAction)
			{
				// A false return is only logged. The sequence continues unless an IWizardAction
				// result says otherwise.
				boolean l_success = ((BasicAction) p_action).execute();
				if (!l_success)
				{
					LOG.log(Level.WARNING, "Error executing action " + p_action.getClass().getName() + " (the action returned 'false').");
				}
			}
			else
			{
				// Non-BasicAction actions receive a null event.
				p_action.actionPerformed(null);
			}
			if (p_action instanceof IWizardAction)
			{
				l_result = ((IWizardAction) p_action).getResultAction();
			}
			// Only reached when no exception occurred. An exception skips terminate.
			if(p_action instanceof IInternalAction)
			{
				((IInternalAction)p_action).terminate();
			}
		}
		catch (Exception e)
		{
			LOG.log(Level.SEVERE, "Error executing action", e);
			m_dialog.showError("Unexpected Error:\n" + e.toString());
			// Any exception becomes ABORT, which ends the sequence and is reported to the dialog.
			l_result = IWizardAction.ACTION_ABORT;
		}
		setCurrentAction(null);
		return l_result;
	}

	public synchronized void setInterrupted(boolean p_interrupted)
	{
		// Only a change has an effect, so repeated calls neither re-interrupt the action nor
		// refresh the buttons again.
		if (m_interrupted != p_interrupted)
		{
			m_interrupted = p_interrupted;

			if (isInterrupted())
			{
				// Only the current action is told to stop, and only if it is interruptible.
				// Otherwise the loop stops at its next check.
				Action l_theAction = m_currentAction;
				if (l_theAction instanceof IWizardAction)
				{
					IWizardAction l_wizAction = (IWizardAction) l_theAction;
					if (l_wizAction.isInterruptible())
					{
						l_wizAction.interrupt();
					}
				}
			}
			m_dialog.updateButtonStates();
		}
	}

	public synchronized boolean isInterrupted()
	{
		return m_interrupted;
	}

	public Action getCurrentAction()
	{
		return m_currentAction;
	}

	private void setCurrentAction(Action p_currentAction)
	{
		m_currentAction = p_currentAction;
		m_dialog.updateProgress(p_currentAction);
	}

	public boolean isRunning()
	{
		return m_running;
	}

	public void launch(final Action[] p_actions)
	{
		launch(p_actions, null);
	}

	Action m_currentAction;
	boolean m_interrupted;
	boolean m_running;
}
