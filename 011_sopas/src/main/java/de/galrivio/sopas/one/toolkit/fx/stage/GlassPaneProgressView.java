/*
 * Shows task progress over a window by making a glass pane visible and filling a task list from
 * this view's FXML. When a single task display is set, the list is hidden and a detail view bound
 * to that display's title, message and progress takes its place. Changes to the task list are made
 * on the FX application thread, either directly or through Platform.runLater, while pane
 * visibility is handed to FXUtil.runLaterAndWait.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskBase;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

public class GlassPaneProgressView extends AnchorPane implements ITaskProgressDisplay
{
	@FXML
	private DynamicListView<TaskBase<?>> taskList;
	@FXML
	private TaskDisplay taskDisplayContainer;
	@FXML
	private ScrollPane taskListContainer;

	//data for stage
	private final ObservableList<TaskBase<?>> m_tasksToShow;

	private final Window m_owner;
	private final StackPane m_glassPane;
	private final ObjectProperty<ITaskDisplay> m_taskDisplayProperty;

	public GlassPaneProgressView(Window owner, StackPane glassPane) {
		m_owner = owner;
		m_glassPane = glassPane;

		m_tasksToShow = FXCollections.observableArrayList();

		// taskList is used only after FXUtil.loadFXML(this, this), so the loading must come first;
		// a failing load is rethrown unchecked and construction fails.
		try
		{
			FXUtil.loadFXML(this, this);
			taskList.setItemFactory(new ETTaskProgressItemFactory());
			taskList.setItems(m_tasksToShow);
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
		m_taskDisplayProperty = new SimpleObjectProperty<>(null);
		// A null display shows the list and hides the detail view, and a non-null one does the
		// reverse, so the two containers are never shown together.
		FXUtil.bindManagedAndVisible(m_taskDisplayProperty.isNull(), taskListContainer);
		FXUtil.bindManagedAndVisible(m_taskDisplayProperty.isNotNull(), taskDisplayContainer);
	}

	@Override
	public void addTask(final TaskBase<?> task)
	{
		// The glass pane is made visible before the task is queued, even when the add itself is
		// deferred to the FX thread.
		showDisplay();

		if(Platform.isFxApplicationThread())
		{
			addInternal(task);
		} else
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run()
				{
					addInternal(task);
				}
			});
		}

	}
	private void addInternal(TaskBase<?> task)
	{
		// The contains check keeps a task listed once when it is added twice.
		if (!m_tasksToShow.contains(task))
			m_tasksToShow.add(task);

	}
	@Override
	public void removeTask(final TaskBase<?> task)
	{
		if (Platform.isFxApplicationThread())
		{
			// Removing a task that is not listed changes nothing, and the glass pane stays visible
			// either way.
			m_tasksToShow.remove(task);
		}else
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run()
				{
					m_tasksToShow.remove(task);
				}
			});
		}
	}

	@Override
	public void hideDisplay()
	{
		FXUtil.runLaterAndWait(() -> m_glassPane.setVisible(false));
	}

	@Override
	public void showDisplay()
	{
		FXUtil.runLaterAndWait(() -> m_glassPane.setVisible(true));
	}

	@Override
	public Window getOwner()
	{
		return m_owner;
	}

	@Override
	public Window getProgressWindow()
	{
		// No separate window is used, so the progress window is the owner.
		return m_owner;
	}

	@Override
	public void setTaskDisplay(ITaskDisplay taskDisplay)
	{
		m_taskDisplayProperty.set(taskDisplay);
		// Binding to a new display replaces the earlier bindings; unbinding on null leaves the
		// detail properties at their last values.
		if (taskDisplay != null)
		{
			taskDisplayContainer.titleProperty().bind(taskDisplay.titleProperty());
			taskDisplayContainer.messageProperty().bind(taskDisplay.messageProperty());
			taskDisplayContainer.progressProperty().bind(taskDisplay.progressProperty());
		}else
		{
			taskDisplayContainer.titleProperty().unbind();
			taskDisplayContainer.messageProperty().unbind();
			taskDisplayContainer.progressProperty().unbind();
		}
	}
}
