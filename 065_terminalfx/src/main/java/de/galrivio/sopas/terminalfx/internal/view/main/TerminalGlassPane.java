package de.galrivio.sopas.terminalfx.internal.view.main;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.terminalfx.internal.common.TerminalTask;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * ITaskDisplay implementation for the {@code TerminalMainWindow}.
 */
public class TerminalGlassPane implements ITaskDisplay {
	/**
	 * These are plain state holders, and nothing in this class changes them. Callers and bound
	 * views read and write them.
	 */
	private final StringProperty m_taskTitle = new SimpleStringProperty(null);
	private final StringProperty m_message = new SimpleStringProperty(null);
	/**
	 * Starts at 0. The documented range of 0.0 to 1.0 is not enforced here.
	 */
	private final DoubleProperty m_progress = new SimpleDoubleProperty(0);
	/**
	 * TerminalMainWindow binds the glass pane node's managed and visible state to this flag.
	 */
	private final BooleanProperty m_submitted = new SimpleBooleanProperty(false);
	private final BooleanProperty m_cancelled = new SimpleBooleanProperty(false);
	private final BooleanProperty m_cancelable = new SimpleBooleanProperty(false);
	private final BooleanProperty m_visible = new SimpleBooleanProperty(false);

	/**
	 * Gets the string property of the execution progress title text.
	 * 
	 * @return the title property
	 */
	public StringProperty titleProperty() {
		return m_taskTitle;
	}

	/**
	 * Gets the string property of the execution progress message text.
	 * 
	 * @return the message property
	 */
	public StringProperty messageProperty() {
		return m_message;
	}

	/**
	 * Gets the double property of the execution progress (between 0.0 and 1.0).
	 * 
	 * @return the double property
	 */
	public DoubleProperty progressProperty() {
		return m_progress;
	}

	/**
	 * Gets the boolean property if a task was submitted for execution.
	 * 
	 * @return the boolean property
	 */
	public BooleanProperty submittedProperty() {
		return m_submitted;
	}

	/**
	 * Gets the boolean property if a task was cancelled.
	 * 
	 * @return the boolean property
	 */
	public BooleanProperty cancelledProperty() {
		return m_cancelled;
	}

	/**
	 * Gets the boolean property if a task is cancelable or not.
	 * 
	 * @return the boolean property
	 */
	public BooleanProperty cancelableProperty() {
		return m_cancelable;
	}

	/**
	 * Gets the boolean property if the ITaskDisplay is visible or not.
	 * 
	 * @return the boolean property
	 */
	public BooleanProperty visibleProperty() {
		return m_visible;
	}

	/** {@inheritDoc} */
	@Override
	public boolean acceptTask(final LocalTask<?> task) {
		// Only TerminalTask instances are accepted. Every other LocalTask, and null, is rejected.
		return task instanceof TerminalTask;
	}

}
