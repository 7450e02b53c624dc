package de.galrivio.sopas.idefix.ui.api.dialogbox;

/**
 * idefix UI message box handling interface.
 */
public interface IDFXDialogBoxHandler {

	/**
	 * Handle the occurred message and wait for the selected option.
	 * 
	 * @param dialogBox
	 *            Message box that should be handled.
	 * @return Selected option.
	 */
	DFXDialogOption handleAndWait(DFXDialogBox dialogBox);

}
