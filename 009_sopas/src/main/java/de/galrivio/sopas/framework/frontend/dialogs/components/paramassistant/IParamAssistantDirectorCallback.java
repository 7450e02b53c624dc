package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import javax.swing.Action;

/**
 * All methods are called from the director or delay thread, not from the Swing event thread.
 */
public interface IParamAssistantDirectorCallback
{
	/**
	 * Method called by the director to notify button states
	 * changed.
	 */
	void updateButtonStates();


	/**
	 * Sets the progress component visible or invisible.
	 * @param visible
	 */
	void setProgressVisible(boolean visible);

	/**
	 * Updates the progress by indicating that this is the current action.
	 * @param theAction this is the action to be presented, or null if
	 * no action is running
	 */
	void updateProgress(Action theAction);

	/**
	 * This method performs some actions like show the overview page.
	 * @param resultAction the result type. 
	 * @param memento the memento that was passed to 
	 * {@link ParamAssistantDirector#launch(javax.swing.Action[], Object) } 
	 * of {@link AsyncDirector#launch(Runnable)  } 
	 * or null.
	 * 
	 */
	void performWizardAction(int resultAction, Object memento);
	
	/**
	 * Show a message to the user.
	 * @param message the message to be displayed.
	 */
	void showError(String message);
	

}
