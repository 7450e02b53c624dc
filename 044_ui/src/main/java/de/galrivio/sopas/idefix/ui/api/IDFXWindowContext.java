package de.galrivio.sopas.idefix.ui.api;

import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.ui.api.dialogbox.IDFXDialogBoxHandler;

import java.util.Collection;

import javafx.stage.Stage;

/**
 * A context for an Idefix window used to provide different features
 * which are needed to handle an Idefix window or to set specific handling.
 *
 * @param <T> The type of the related model
 */
public interface IDFXWindowContext<T extends DFXModel> extends IDFXDialogBoxHandler, IDFXToolActionProvider {
	/**
	 * Returns the stage.
	 */
	Stage getStage();

	/**
	 * Returns the model.
	 */
	T getModel();

	/**
	 * Shows the help.
	 */
	void showHelp();
	
	/**
	 * Shows the help for the given topic.
	 * 
	 * @param in_helpTopicId to be shown
	 */
	void showHelp(String in_helpTopicId);

	/**
	 * Returns the bindings handler.
	 */
	IDFXBindings getIDFXBindings();

	/**
	 * Returns the cleanup stack.
	 */
	IDFXCleanupStack getCleanupStack();

	/**
	 * Returns the context menu factory.
	 */
	IDFXContextMenuFactory getContextMenuFactory();

	/**
	 * Adds the items to the data logger.
	 * @param in_items the items to add
	 */
	void addItemsToDataLogger(Collection<String> in_items);
	
	/**
	 * Publish the chosen parameter value so that other plugins can receive the value.
	 * @param in_value the parameter value
	 */
	void shareParameterValue(String in_value);
}
