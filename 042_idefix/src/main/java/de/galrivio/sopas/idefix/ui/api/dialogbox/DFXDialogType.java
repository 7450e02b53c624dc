package de.galrivio.sopas.idefix.ui.api.dialogbox;

/**
 * Defines the type of the message box.
 */
public enum DFXDialogType {

	/**
	 * Only QUESTION boxes get a chosen default option, hidden cancel and timeout.
	 */
	INFO, //
	ERROR, //
	WARNING, //
	QUESTION //

}
