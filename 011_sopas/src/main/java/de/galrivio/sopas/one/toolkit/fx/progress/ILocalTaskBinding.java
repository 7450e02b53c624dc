package de.galrivio.sopas.one.toolkit.fx.progress;

/**
 * Connects a LocalTask to its display. LocalTask binds when its glass pane is activated and
 * unbinds when it is deactivated.
 */
public interface ILocalTaskBinding {

	/**
	 * Will bind the given task to its display.
	 *
	 * @param etTask the task.
	 */
	void bindTask(final LocalTask<?> etTask);

	/**
	 * Will unbind the given task.
	 *
	 * @param etTask the task
	 */
	void unbindTask(final LocalTask<?> etTask);
}
