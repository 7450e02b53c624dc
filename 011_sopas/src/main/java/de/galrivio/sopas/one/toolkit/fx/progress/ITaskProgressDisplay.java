package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.stage.Window;

/**
 * Display used for tasks switched away from their local glass pane. LocalTaskExecutor adds a
 * LocalTask when switching it to global and removes it after the task has run.
 */
public interface ITaskProgressDisplay {

	/**
	 * Adds a given task to the progress display.
	 *
	 * @param taskToAdd the task to add
	 */
	void addTask(final TaskBase<?> taskToAdd);

	/**
	 * Removes a given task from the progress display.
	 *
	 * @param taskToRemove the task to remove
	 */
	void removeTask(final TaskBase<?> taskToRemove);

	/**
	 * Hides the display.
	 */
	void hideDisplay();

	/**
	 * Shows the display.
	 */
	void showDisplay();

	Window getOwner();

	/**
	 * Retrieves the {@link Window} which is used to display the progress of the tasks which are subscribed here.
	 *
	 * @return the window used to display progress of tasks.
	 */
	Window getProgressWindow();

	void setTaskDisplay(ITaskDisplay taskDisplay);
}
