package de.galrivio.davinci.ui.dialog;

import javafx.stage.Stage;

/**
 * This interface is used by the DialogBuilder.class, to create stages for
 * several replacable technology sets.
 * 
 *
 */
public interface DialogBuilderTrait {
	/**
	 * Creates a dialog object that may be used by the DialogBuilder.class
	 * 
	 * @param data the settings pre-configured by the dialog builder.
	 * @return the dialog created by the dialog builder.
	 */
	public Stage createDialog(DialogBuilderSettings data);

	/**
	 * Shows or hides the stage returned by the most recent createDialog.
	 */
	public void setVisible(boolean visible);

	/**
	 * Controller of the most recently created dialog; build and buildAndWait return it.
	 */
	public Object getController();
}
