package de.galrivio.sopas.idefix.ui.api.dialogbox;

/**
 * Represents the selected option of a message box. The user has the option to press the OK button, CANCEL button or YES NO buttons.
 */
public enum DFXDialogOption {

	/**
	 * The user pressed the OK button
	 */
	OK,

	/**
	 * The user pressed the YES button
	 */
	YES,

	/**
	 * The user pressed the NO button
	 */
	NO,

	/**
	 * The user pressed the CANCEL button
	 */
	CANCEL

}
