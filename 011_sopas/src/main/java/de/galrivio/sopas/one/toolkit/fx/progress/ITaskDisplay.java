/*
 * Mutable JavaFX properties a progress view shows for a task, namely title, message, progress,
 * visibility and the state flags, plus a check for accepting a local task.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.StringProperty;

public interface ITaskDisplay {

	StringProperty titleProperty();

	StringProperty messageProperty();

	DoubleProperty progressProperty();

	BooleanProperty submittedProperty();

	BooleanProperty cancelledProperty();

	BooleanProperty cancelableProperty();

	BooleanProperty visibleProperty();

	public boolean acceptTask(LocalTask<?> etTask);
}
