/*
 * Supplies an observable list of TaskInfo entries for a caller-chosen longFormat flag.
 */
package de.galrivio.davinci.com.tasklist;

import javafx.collections.ObservableList;

public interface TaskListAcceptor {
	public ObservableList<TaskInfo> getTaskList(boolean longFormat);
}
