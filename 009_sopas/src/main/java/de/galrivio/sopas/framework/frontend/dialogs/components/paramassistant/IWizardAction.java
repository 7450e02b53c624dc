package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

public interface IWizardAction 
{
	/**
	 * ParamAssistantDirector stops its sequence on any value other than ACTION_OK and passes that
	 * value to performWizardAction.
	 */
	public int ACTION_OK = 0;
	public int ACTION_CANCEL = 1;
	public int ACTION_ABORT = 2;
	
	/**
	 * Get a progress message that briefly describes the action.
	 * @return The progress message.
	 */
	String getProgressMessage();
	
	/**
	 * Returns true if the action may be interrupted.
	 * @return true if the action is interruptible
	 */
	boolean isInterruptible();
	
	/**
	 * Interrupts the action.
	 */
	void interrupt();
	
	
	/**
	 * Returns the action for the wizard. 
	 * @return one of ACTION_OK, ACTION_CANCEL or ACTION_ABORT
	 */
	int getResultAction();
}
