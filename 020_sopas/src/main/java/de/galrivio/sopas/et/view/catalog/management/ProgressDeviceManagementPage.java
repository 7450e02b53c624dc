package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.AcceptClassTaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskDisplay;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.TaskDisplayRegistry;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;

/**
 * The page which is shown during the management process. The page shows an animated progress bar and the progress messages.
 * The page is driven by the {@link IDeviceManager} currently set in the manager property.
 */
public class ProgressDeviceManagementPage extends DynamicWizardPage implements ISDDUpdateProgressListener {
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProgressDeviceManagementPage.class);

	/** indicates that the given task should not be interrupted */
	private static final boolean DO_NOT_INTERRUPT = false;

	/** property for the content node of this wizard page, will be filled with the controls of the fxml file */
	private final ObjectProperty<Node> m_contentProperty;

	/** property of the device manager to which this page belongs */
	private final ObjectProperty<IDeviceManager> m_managerProperty;

	/**
	 * Kept as the inverse of m_softsensorsUnavailableProperty. Both are written only together,
	 * when the page becomes valid.
	 */
	private final BooleanProperty m_softsensorsAvailableProperty = new SimpleBooleanProperty(false);

	private final BooleanProperty m_softsensorsUnavailableProperty = new SimpleBooleanProperty(true);

	/** summary of messages fed back to the user */
	private final ObservableList<String> m_manageMessages;

	/** task display for the animated progress bar */
	private final ITaskDisplay m_taskDisplay;

	/** manage task which is currently beeing processed */
	private LocalTask<Void> m_currentManageDevicesTask;

	/**  reference to the {@link DeviceCatalog} for which the devices are beeing managed */
	private final DeviceCatalog m_deviceCatalog;

	/** list of progress messages */
	@FXML
	private ListView<String> manageProgress;

	/** HBox container for the {@link ProgressBar} and the cancel Button */
	@FXML
	private HBox progressParent;

	/** animated progress bar */
	@FXML
	private ProgressBar progress;

	/** cancel button of the task */
	@FXML
	private Button cancelTaskButton;

	/** Listener class which scrolls the Listview down to the last added progress message */
	public class ScrollToLastElementListener implements ListChangeListener<String> {
		@Override
		public void onChanged(Change<? extends String> change) {
			// A single change event can hold several sub-changes. next() must be called before
			// reading each one.
			while (change.next()) {
				if (change.wasAdded()) {
						// Scrolls to the end of the added range so the newest message stays in
						// view.
						manageProgress.scrollTo(change.getTo());
				}
			}
		}
	};

	/** Constructor for the {@link ProgressDeviceManagementPage}. Loads the FXML-Pane and initializes JavaFX Controls. */
	public ProgressDeviceManagementPage(DeviceCatalog deviceCatalog, ObjectProperty<IDeviceManager> managerProperty) {
		super(RES.getString("manage.devices.title"));

			m_deviceCatalog = deviceCatalog;

			m_contentProperty = new SimpleObjectProperty<Node>();
			try {
				FXMLLoader l_loader = FXUtil.loadFXML(this);
				m_contentProperty.set(l_loader.getRoot());

				// Assigned inside the try because the catch always rethrows, so every final field
				// is set on the only path that completes.
				m_managerProperty = managerProperty;

				// Only ManageDevicesTask instances drive this display, so other queued tasks do
				// not move this progress bar.
				m_taskDisplay = new AcceptClassTaskDisplay(ManageDevicesTask.class);
				m_manageMessages = FXCollections.observableArrayList();
				manageProgress.setItems(m_manageMessages);
				m_manageMessages.addListener(new ScrollToLastElementListener());

				// The page is invalid while a manage task is submitted, so the wizard cannot move
				// on until the task has ended.
				validProperty().bind(Bindings.not(m_taskDisplay.submittedProperty()));
				progress.progressProperty().bind(m_taskDisplay.progressProperty());
				progressParent.visibleProperty().bind(m_taskDisplay.submittedProperty());

				cancelTaskButton.getStyleClass().setAll("task-cancel-button");

				//when the page becomes valid, check for pending softsensors and update the softsensor properties
				validProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						if (newValue) {
							// The database is queried again each time a task ends, so the result
							// reflects what that task left pending.
							IDeviceDatabase l_deviceDatabase = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
							if (l_deviceDatabase.getPendingSoftsensors().isEmpty()) {
								m_softsensorsAvailableProperty.set(false);
								m_softsensorsUnavailableProperty.set(true);
							} else {
								m_softsensorsAvailableProperty.set(true);
								m_softsensorsUnavailableProperty.set(false);
							}
						}
					}
				});
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
	}

	public ObjectProperty<Node> contentProperty() {
		return m_contentProperty;
	}

	/** Overrides the super method to enqueue the manage tasks to the global task manager and create the task display */
	@Override
	protected void activate(Wizard.Direction dir) {
			// The manager property must be set before this page is shown. Otherwise get() returns
			// null and this line throws.
			titleProperty().set(m_managerProperty.get().getTitle());
			super.activate(dir);

			TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
			// The display is registered before the task is enqueued, so it is already in place
			// when the task is submitted.
			l_taskDisplayRegistry.register(m_taskDisplay);

			// A new task is created on every activation. This page is passed as the progress
			// listener, so the task's messages and cancel checks come back here.
			m_currentManageDevicesTask = m_managerProperty.get().createManageDevicesTask(this, m_deviceCatalog, manageProgress);
			IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
			l_globalTaskManager.enqueue(m_currentManageDevicesTask);
	}

	/** Overrides the super method to cancel all tasks and remove all task displays. */
	@Override
	protected void deactivate(Wizard.Direction dir) {
			// This is still null if the page is deactivated before it was ever activated.
			if (m_currentManageDevicesTask != null) {
				// The running task is only flagged as cancelled, not interrupted.
				m_currentManageDevicesTask.cancel(DO_NOT_INTERRUPT);
			}

			// Cleared so that the next activation starts with an empty message list.
			m_manageMessages.clear();

			TaskDisplayRegistry l_taskDisplayRegistry = AppContext.getBean("TaskDisplayRegistry", TaskDisplayRegistry.class);
			l_taskDisplayRegistry.unregister(m_taskDisplay);
			super.deactivate(dir);
	}

	/** action method of an {@link ActionEvent} when the cancel button is pressed */
	@FXML
	public void onCancelTask(ActionEvent event) {
			// This only sets the flag that isCancelled() reports. The task has to check it to
			// stop. Nothing in this class resets the flag afterwards.
			m_taskDisplay.cancelledProperty().set(true);
	}

	/** Setter method to add a message to {@link #m_manageMessages} */
	public void progress(final String message) {
			// Called from the task's thread. It blocks until the message has been added on the FX
			// thread, which keeps the messages in the order they were sent.
			FXUtil.runLaterAndWait(() -> {
				m_manageMessages.add(message);
			});
	}

	/**
	 * Progress step counts are not shown by this page, so this does nothing.
	 *
	 * @param progressStepCount
	 */
	public void setProgressCountTo(int progressStepCount) {
	}

	/** Progress steps are not shown by this page, so this does nothing. */
	public void stepFinished() {
	}

	/**
	 * Download progress is not shown by this page, so this does nothing.
	 *
	 * @param currentPartReadBytes number of bytes which were read from the current file
	 * @param currentPartLength total size of the current file
	 */
	public void currentDownloadProgress(long currentPartReadBytes, long currentPartLength) {
	}

	/**
	 * Returns whether the user cancelled the task.
	 * @return
	 */
	public boolean isCancelled() {
			// Once the cancel button has been pressed, this stays true for later tasks too,
			// because nothing here sets it back.
			return m_taskDisplay.cancelledProperty().get();
	}

	/** returns the softsensorAvailableProperty */
	public ReadOnlyBooleanProperty softsensorAvailableProperty() {
			return m_softsensorsAvailableProperty;
	}

	/** returns the softsensorUnavailableProperty  */
	public ReadOnlyBooleanProperty softsensorUnavailableProperty() {
			return m_softsensorsUnavailableProperty;
	}
}
