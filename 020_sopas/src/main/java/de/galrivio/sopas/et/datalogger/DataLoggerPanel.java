/*
 * A JavaFX grid panel for recording and replaying logger data: it loads its controls from FXML,
 * sends button, slider, spinner and speed choices to an IDataloggerUIModel, and implements
 * IDataloggerUI so the model can call back to enable controls, move the replay position, show
 * status and ask the user to confirm. Callbacks that may arrive off the FX thread hand their UI
 * work to it, either waiting through runLaterAndWait or not waiting through Platform.runLater.
 * m_playingProperty decides which way the position flows: while it is true, model positions are
 * shown on the slider and spinner, and while it is false, user edits there go to the model. The
 * settings and browse buttons stay disabled while a model operation runs or the global task
 * manager is not idle. The three-argument constructor must be used for a working panel, since only
 * it sets the model and logger.
 */
package de.galrivio.sopas.et.datalogger;

import static de.galrivio.sopas.one.toolkit.fx.FXUtil.runLaterAndWait;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;
import de.galrivio.sopas.datalogger.frontend.common.TimeStampNumberFormat;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUI;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUIModel;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.LocalTimeSpinner;
import de.galrivio.sopas.one.toolkit.fx.control.TimeUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox.ErrorBuilder;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox.QuestionBuilder;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox.WarningBuilder;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * The JavaFX presentation.
 *
 */
public class DataLoggerPanel extends GridPane implements IDataloggerUI {
	/** The resource driver to fetch resources from. */
	private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DataLoggerPanel.class);
	/**
	 * Formats the recording time shown in the warning raised by notifyRecordingTimeReached.
	 */
	private static final TimeStampNumberFormat TIMESTAMP_FORMAT = new TimeStampNumberFormat();
	private static final Logger LOG = Logger.getLogger(DataLoggerPanel.class.getSimpleName());
	/**
	 * Style classes that setRecording adds to and removes from the record image when recording
	 * stops or pauses.
	 */
	private static final String CSS_REC_BUTTON_ON = "rec-button-on";
	private static final String CSS_REC_BUTTON_OFF = "rec-button-off";
	

	/** The current active project */
	private Project m_project;

	/**
	 * Receives every user command; the no-argument constructor leaves it null, so the handlers
	 * need the three-argument constructor.
	 */
	private IDataloggerUIModel m_model;
	private Boolean m_recording = false;
	/**
	 * Non-null while recording runs or is paused, where it makes the record image blink;
	 * confirmStartRecordingWithOfflineDevices skips its question while it is set.
	 */
	private Timer m_recordingTimer;
	
	/**
	 * Holds the negation of the value last passed to setPanelEnabled.
	 */
	private final BooleanProperty m_enabledProperty;
	/**
	 * True during replay: model positions then reach the slider and spinner, and user edits on
	 * them are ignored.
	 */
	private final BooleanProperty m_playingProperty;
	/**
	 * Bound in setBindings to "model operation in progress or global tasks busy"; it drives the
	 * disable state of the settings and browse buttons and is exposed read-only.
	 */
	private final ReadOnlyBooleanWrapper m_disableSettingsOpenButtonProperty;
	/**
	 * Written only through setModelOpInProgress, on the FX thread; setSetFileEnabled(false) makes
	 * it true.
	 */
	private final ReadOnlyBooleanWrapper m_modelOpInProgressProperty;

	/**
	 * Creates the panel and initializes its event listeners.
	 * 
	 * @param logger The Logger implementation to access the wrapped model.
	 */
	public DataLoggerPanel(final Project project, final IDataloggerUIModel model, final IDatalogger logger) {
		// Delegates first so that the FXML controls exist before the tooltips below are attached
		// to them.
		this();
		m_project = project;
		m_model = model;
		// The configuration is later handed to the settings dialog.
		m_config = logger.getConfiguration();
		m_logger = logger;
		
		fileTextField.setTooltip(new Tooltip(RESOURCES.getString("tooltip.fileTextField")));
		browseButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.browseButton")));
		stopButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.stopButton")));
		exportButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.exportButton")));
		settingsButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.settingsButton")));
		pauseButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.pauseButton")));
		nextButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.nextButton")));
		prevButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.prevButton")));
		playButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.playButton")));
		recButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.recButton")));
		speedComboBox.setTooltip(new Tooltip(RESOURCES.getString("tooltip.speedComboBox")));
		timeSpinner.setTooltip(new Tooltip(RESOURCES.getString("tooltip.timeField")));
	}

	/**
	 * Creates the panel, loads the corresponding FXML and initializes most of
	 * its listeners.
	 */
	public DataLoggerPanel()  {
		// Loading has to come first: every @FXML control field stays null until the FXML has been
		// injected. The IOException is rethrown unchecked so callers need not declare it.
		try {
			FXUtil.loadFXML(this, this);
		} catch (IOException exc) {
			throw new RuntimeException("Cannot create about dialog", exc);
		}
		
		// Index 3 of ReplaySpeed.values() is the initial speed. It is selected before the value
		// listener is added below, so the model, which is still unset, is not called here.
		speedComboBox.getItems().addAll(ReplaySpeed.values());
		speedComboBox.selectionModelProperty().get().select(3);
		// Each list cell shows the speed's toString at a preferred width of 100; empty cells get
		// null text so a reused cell does not keep stale text.
		speedComboBox.setCellFactory(new Callback<ListView<ReplaySpeed>, ListCell<ReplaySpeed>>() {
			@Override
			public ListCell<ReplaySpeed> call(ListView<ReplaySpeed> param) {
				final ListCell<ReplaySpeed> l_cell = new ListCell<ReplaySpeed>() {
					{
						super.setPrefWidth(100);
					}

					@Override
					public void updateItem(final ReplaySpeed item, final boolean empty) {
						super.updateItem(item, empty);
						if (item != null) {
							setText(item.toString());
						} else {
							setText(null);
						}
					}
				};
				return l_cell;
			}
		});
		// Only the toString direction is used, to show the chosen speed in the button cell.
		speedComboBox.setConverter(new StringConverter<ReplaySpeed>() {
			
			@Override
			public String toString(final ReplaySpeed item) {
				return item.toString();
			}
			
			@Override
			public ReplaySpeed fromString(final String string) {
				//unused
				return null;
			}
		});
		// Each new speed selection goes straight to the model.
		speedComboBox.valueProperty().addListener(new ChangeListener<ReplaySpeed>() {

			@Override
			public void changed(final ObservableValue ov, final ReplaySpeed oldSpeed, final ReplaySpeed newSpeed) {
				m_model.setReplaySpeed(newSpeed);
			}
		});

		// Set the text fields to "hardcoded" properties:
		fileTextField.setEditable(false);
		// Stays disabled until setRecorderFile puts a path into it.
		fileTextField.setDisable(true);

		m_enabledProperty = new SimpleBooleanProperty();
		m_playingProperty = new SimpleBooleanProperty();
		m_disableSettingsOpenButtonProperty = new ReadOnlyBooleanWrapper();
		m_modelOpInProgressProperty = new ReadOnlyBooleanWrapper();

		// Only drags and clicks, and only while not playing, push the slider value in milliseconds
		// to the model and copy it to the spinner. During replay the model drives the slider
		// through setReplayPosition instead.
		timeSlider.addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {

			@Override
			public void handle(final MouseEvent event) {
				if ((event.getEventType().equals(MouseEvent.MOUSE_DRAGGED) || event.getEventType().equals(
				        MouseEvent.MOUSE_CLICKED))
				        && !m_playingProperty.get()) {
					m_model.setReplayPosition((long) timeSlider.getValue());
					runLaterAndWait(() -> timeSpinner.setTime((long) timeSlider.getValue()));
				}
			}
		});

		// While not playing, a time typed into the spinner moves the slider and the model replay
		// position. The cast expects the spinner's time property to carry Long values.
		timeSpinner.timeProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(final ObservableValue<? extends Number> observable, final Number oldValue,
			        final Number newValue) {
				if (!m_playingProperty.get()) {
					final Long value = (Long) newValue;
					timeSlider.setValue(value);
					m_model.setReplayPosition(value);
				}
			}
		});

		// Runs after the boolean properties above are created, because the bindings depend on
		// them.
		setBindings();
		
		setPanelEnabled(false);	
		
		// The browse tooltip is set here as well as in the three-argument constructor.
		browseButton.setTooltip(new Tooltip(RESOURCES.getString("tooltip.browseButton")));
	}
	
	
	/**
	 * This method sets the bindings of all the images. The images as well as the mouse click action listeners are
	 * disabled as long the buttons are disabled
	 */
	private void setBindings() {
		// Each image follows its button's disable state both ways, so a disabled button also greys
		// out its image.
		browseImage.disableProperty().bindBidirectional((Property<Boolean>) browseButton.disableProperty());
		exportImage.disableProperty().bindBidirectional((Property<Boolean>) exportButton.disableProperty());
		nextImage.disableProperty().bindBidirectional((Property<Boolean>) nextButton.disableProperty());
		pauseImage.disableProperty().bindBidirectional((Property<Boolean>) pauseButton.disableProperty());
		playImage.disableProperty().bindBidirectional((Property<Boolean>) playButton.disableProperty());
		prevImage.disableProperty().bindBidirectional((Property<Boolean>) prevButton.disableProperty());

		settingsImage.disableProperty().bindBidirectional((Property<Boolean>) settingsButton.disableProperty());
		stopImage.disableProperty().bindBidirectional((Property<Boolean>) stopButton.disableProperty());
		recImage.disableProperty().bindBidirectional((Property<Boolean>) recButton.disableProperty());
		
		final GlobalTaskManager l_gtm = (GlobalTaskManager) AppContext.getBean("GlobalTaskManager",
		        IGlobalTaskManager.class);
		// The binding is recomputed when either dependency changes. Example: no model operation
		// and global tasks idle gives false, so the buttons are enabled; if either turns busy it
		// gives true.
		m_disableSettingsOpenButtonProperty.bind(Bindings.createBooleanBinding(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				if (isModelOpInProgress() || l_gtm.isGlobalLocalIdle() == false) {
					return true;
				}
				return false;
			}
		}, m_modelOpInProgressProperty, l_gtm.globalLocalIdleProperty()));
		
		// Once bound, these disable states change only through the binding; calling setDisable on
		// these buttons would throw.
		settingsButton.disableProperty().bind((ObservableValue) m_disableSettingsOpenButtonProperty);
		browseButton.disableProperty().bind((ObservableValue) m_disableSettingsOpenButtonProperty);
	}
	
	

	/**
	 * Do activate/deactivate the panel.
	 * 
	 * @param isEnabled True if the panel should be enabled, false if not.
	 */
	private void setPanelEnabled(final boolean isEnabled) {
		// The stored value is inverted: setPanelEnabled(false) stores true.
		m_enabledProperty.set(!isEnabled);
	}

	@FXML
	public void onStopButtonAction(final ActionEvent event) {
		// Clearing the playing flag lets slider and spinner edits reach the model again.
		m_model.stop();
		m_playingProperty.set(false);
	}

	@FXML
	public void onPauseButtonAction(final ActionEvent event) {
		m_model.pause();
	}

	@FXML
	public void onPrevButtonAction(final ActionEvent event) {
		m_model.stepBack();
	}

	@FXML
	public void onNextButtonAction(final ActionEvent event) {
		m_model.stepForward();
	}

	// Takes online devices offline before replay; jobs whose device fails to go offline are dropped.
	@FXML
	public void onPlayButtonAction(final ActionEvent event) {
		// Each offline operation runs synchronously on the calling thread; a job whose device
		// throws is logged and collected for removal.
		final Collection<ILoggerJob> l_loggerJobs = m_model.getRecording().getConfiguration().getLoggerJobs();
		final Collection<ILoggerJob> l_failedLoggerJobs = new ArrayList<ILoggerJob>();
		for (final ILoggerJob l_job : l_loggerJobs) {
			if (null != l_job.getDevice()) {
				// The device wrapper is found through the Project bean from AppContext, not
				// through m_project.
				final IETDevice l_etDevice = AppContext.getBean("Project", Project.class)
				        .getETDeviceByCoreDevice(l_job.getDevice());
				if (l_etDevice.getModelState() == ModelState.ONLINE) {
					final Callable<Void> l_offlineOperation = l_etDevice.getOperationFactory()
					        .createGoOfflineOperation(l_etDevice.getMessageBoxHandler());
					try {
						l_offlineOperation.call();
					} catch (final Exception e) {
						LOG.warning("Going offline for device: " + l_etDevice + " failed with: " + e.getMessage()
						        + ". Will ignore the job: " + l_job);
						l_failedLoggerJobs.add(l_job);
					}
				}
			}
		}

		// Failed jobs are removed only if the configuration is mutable; otherwise they stay in the
		// replay.
		final ILoggerConfiguration l_configuration = m_model.getRecording().getConfiguration();
		if (l_configuration instanceof IMutableLoggerConfiguration) {
			for (final ILoggerJob l_iLoggerJob : l_failedLoggerJobs) {
				((IMutableLoggerConfiguration) l_configuration).remove(l_iLoggerJob);
			}
		}

		// Replay starts even when some devices failed to go offline.
		m_model.play();
		m_playingProperty.set(true);
	}

	@FXML
	public void onRecButtonAction(final ActionEvent event) {
		m_model.record();
	}

	@FXML
	public void onBrowseButtonAction(final ActionEvent event) {
		// A null result, from a cancelled chooser, leaves the current file untouched.
		final File l_newLocation = FileUtils.saveOrOpenFile(FileUtils.FileChooserMode.OPEN, m_filters, null);
		if (l_newLocation != null) {
			setRecorderFile(l_newLocation);
		}
	}

	@FXML
	public void onSettingsButtonAction(final ActionEvent event) {
		final Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		// showModal blocks until the dialog closes; a null or empty path afterwards keeps the
		// current file.
		final SettingsDialog l_dlg = new SettingsDialog(l_primary.getScene().getWindow(), m_config, m_model);
		l_dlg.showModal();

		if (l_dlg.getFilePath() != null && l_dlg.getFilePath().length() > 0) {
			setRecorderFile(new File(l_dlg.getFilePath()));
		}
	}

	/**
	 * Picks the format from a case-sensitive suffix of the absolute path. Example: "/d/log.xlsx"
	 * does not end with ".xls", so it reaches the XLSX branch; "log.CSV" matches no branch, so the
	 * model is not told, yet the field below still shows the path.
	 */
	public void setRecorderFile(final File l_newLocation) {
		if (l_newLocation.getAbsolutePath().endsWith(".data")) {
			m_model.setFile(l_newLocation, FileFormat.DATABASE);
		} else if (l_newLocation.getAbsolutePath().endsWith(".csv")) {
			m_model.setFile(l_newLocation, FileFormat.CSV);
		} else if (l_newLocation.getAbsolutePath().endsWith(".xls")) {
			m_model.setFile(l_newLocation, FileFormat.XLS);
		} else if (l_newLocation.getAbsolutePath().endsWith(".xlsx")) {
			m_model.setFile(l_newLocation, FileFormat.XLSX);
		} else if (l_newLocation.getAbsolutePath().endsWith(".zip")) {
			m_model.setFile(l_newLocation, FileFormat.ZIP);
		}

		fileTextField.setText(l_newLocation.getAbsolutePath());
		fileTextField.setDisable(false);
	}

	@FXML
	public void onExportButtonAction(final ActionEvent event) {
		final Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
		// Opens the export wizard modally over the primary stage at a fixed size of 800 by 700.
		new Wizard(new ExportWizardContent(new ExportWizardModel(m_logger, m_model.getRecording())), l_primary,
		                "Export", 800, 700, 800, 700).showModal();
	}

	@Override
	public DeviceInfo resolveAmbiguity(final DeviceInfo deviceInfo, final Collection<DeviceInfo> bindingCandidates) {
		// Always binds to the first candidate; an empty collection makes next() throw
		// NoSuchElementException.
		return bindingCandidates.iterator().next();
	}

	@Override
	public boolean confirmStartRecordingWithOfflineDevices(final Collection<DeviceInfo> offlineDeviceInfos) {
		// Asks only when no recording timer exists. A pause keeps the timer, so resuming a paused
		// recording starts without the question.
		if (m_recordingTimer == null) {
			final String l_message = RESOURCES.getMessage("loggerui.record.offlinedevices.message",
			                makeList(offlineDeviceInfos));
			return showConfirmMessage(RESOURCES.getString("loggerui.record.offlinedevices.title"), l_message);
		}
		return true;
	}

	/**
	 * Builds one line per device. Example: short idents A and B give "- A\n- B\n".
	 */
	private String makeList(final Collection<DeviceInfo> deviceInfos) {
		final StringBuilder l_deviceList = new StringBuilder();
		for (final DeviceInfo di : deviceInfos) {
			l_deviceList.append("- ").append(di.getShortIdent()).append("\n");
		}
		return l_deviceList.toString();
	}

	@Override
	public void setSetFileEnabled(final boolean enabled) {
		// A disabled set-file action means a model operation is running, which in turn disables
		// the settings and browse buttons through the binding.
		setModelOpInProgress(!enabled);
	}

	@Override
	public void setFile(final File file) {
		//unused
	}

	@Override
	public void setStatusMessage(final String statusMessage) {
		// Queued without waiting, so the label updates later on the FX thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				DataLoggerPanel.this.fileLabel.setText(statusMessage);
			}
		});
	}

	@Override
	public void setEndTime(final long millis) {

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// The end time sets the label, the slider maximum and the spinner maximum.
				// Example: 90000 ms becomes a spinner maximum of 00:01:30. LocalTime accepts only
				// values under one day.
				DataLoggerPanel.this.endTimeLabel.setText(TimeUtil.millisToString(millis));
				DataLoggerPanel.this.timeSlider.setMax(millis);
				
				timeSpinner.setMax(LocalTime.ofNanoOfDay(TimeUnit.MILLISECONDS.toNanos(millis)));
			}
		});
	}

	@Override
	public void setReplayPosition(final long millis) {
		// Positions from the model are shown only while playing; each update waits until the FX
		// thread has applied it.
		if (m_playingProperty.get()) {
			runLaterAndWait(() -> timeSpinner.setTime(millis));

			runLaterAndWait(() -> timeSlider.valueProperty().setValue(millis));
		}
	}

	@Override
	public void setReplayPositionEnabled(final boolean enabled) {
		// Disabled position controls mean replay is running, so the playing flag is set to the
		// inverse of enabled after both controls are updated.
		runLaterAndWait(() -> timeSlider.disableProperty().setValue(!enabled));
		runLaterAndWait(() -> timeSpinner.disableProperty().setValue(!enabled));
		
		m_playingProperty.set(!enabled);
	}

	@Override
	public void setReplaySpeed(final ReplaySpeed speed) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// If the speed differs, selecting it changes the combo value, so the constructor's
				// listener passes it to the model again.
				DataLoggerPanel.this.speedComboBox.getSelectionModel().select(speed);
			}
		});
	}

	@Override
	public void setReplaySpeedEnabled(final boolean enabled) {
		// Like the other enable setters below, it disables the control when enabled is false and
		// waits until the FX thread has done so.
		runLaterAndWait(() -> speedComboBox.disableProperty().setValue(!enabled));
	}

	@Override
	public void setStopEnabled(final boolean enabled) {
		runLaterAndWait(() -> stopButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setPauseEnabled(final boolean enabled) {
		runLaterAndWait(() -> pauseButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setStepBackEnabled(final boolean enabled) {
		runLaterAndWait(() -> prevButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setPlayEnabled(final boolean enabled) {
		runLaterAndWait(() -> playButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setStepForwardEnabled(final boolean enabled) {
		runLaterAndWait(() -> nextButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setRecordEnabled(final boolean enabled) {
		runLaterAndWait(() -> recButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setRecording(final boolean recording, final boolean recordingPaused) {

		// Recording and not paused: any earlier timer is cancelled and a new one ticks at once and
		// then every 1000 ms. Each tick flips the image's disable state: the first disables it,
		// the second enables it, and so on.
		if (recording && !recordingPaused) {
			final SimpleBooleanProperty on = new SimpleBooleanProperty(true);
			if (m_recordingTimer != null) {
				m_recordingTimer.cancel();
			}
			// A daemon timer does not keep the JVM alive after the application exits.
			m_recordingTimer = new Timer(true);
			m_recordingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							DataLoggerPanel.this.recImage.setDisable(on.get());
							on.set(!on.get());
						}
					});
				}
			}, 0, 1000);
		} else {
			// Stop or pause cancels the blinking; the reference is kept when paused so that
			// resuming skips the offline-device question, and it is cleared when recording stops.
			if (m_recordingTimer != null) {
				m_recordingTimer.cancel();
				if (!recordingPaused) {
					m_recordingTimer = null;
				}
			}

			// Applies the "on" style class and removes the "off" one once blinking has ended.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					DataLoggerPanel.this.recImage.getStyleClass().add(CSS_REC_BUTTON_ON);
					DataLoggerPanel.this.recImage.getStyleClass().remove(CSS_REC_BUTTON_OFF);
				}
			});
		}
		
	}

	@Override
	public void setExportEnabled(final boolean enabled) {
		runLaterAndWait(() -> exportButton.disableProperty().setValue(!enabled));
	}

	@Override
	public void setSettingsEnabled(final boolean enabled) {
		//unused
	}

	@Override
	public void notifyRecordingTimeReached(final long recordingTime) {
		// Text is built on the calling thread; the warning is shown later, modal to this panel.
		final String l_recordingTime = TIMESTAMP_FORMAT.format(recordingTime);
		final String l_title = RESOURCES.getString("loggerui.recordingtime.title");
		final String l_titleInner = RESOURCES.getString("loggerui.recordingtime.title_i");
		final String l_message = RESOURCES.getMessage("loggerui.recordingtime.message", l_recordingTime);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				WarningBuilder.create().dialogTitle(l_title).title(l_titleInner).message(l_message)
				                .owner(DataLoggerPanel.this).build().showModal();
			}

		});
	}

	@Override
	public boolean confirmOpenAndOverwriteUnsupportedFile(final File file) {
		final String l_title = RESOURCES.getString("loggerui.overwrite.unsupported.file.title");
		final String l_message = RESOURCES.getMessage("loggerui.overwrite.unsupported.file.message", file.getPath());
		return showConfirmMessage(l_title, l_message);
	}

	@Override
	public boolean confirmDeleteRecording() {
		final String l_title = RESOURCES.getString("loggerui.overwrite.recording.title");
		final String l_message = RESOURCES.getString("loggerui.overwrite.recording.message");
		return showConfirmMessage(l_title, l_message);
	}

	@Override
	public boolean confirmOverwriteFile(final File file) {
		final String l_title = RESOURCES.getString("loggerui.overwrite.file.title");
		final String l_message = RESOURCES.getMessage("loggerui.overwrite.file.message", file.getPath());
		return showConfirmMessage(l_title, l_message);
	}

	@Override
	public void showError(final DataloggerException dlge) {
		// The message pattern is keyed by the reason's name; the title key is that name plus
		// "_TITLE". Example: reason X looks up "X_TITLE", and if that is missing the generic error
		// titles are used.
		final String l_messagePattern = RESOURCES.getString(dlge.getReason().name());
		final String l_errorMessage = dlge.createMessage(l_messagePattern);
		String l_tit = null;
		try {
			l_tit = RESOURCES.getString(dlge.getReason().name() + "_TITLE");
		} catch (MissingResourceException ex) {
			LOG.fine("Missing resource");
		}
		final String l_title = l_tit;
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (l_title != null) {
				// The exception's cause is passed as the dialog details.
				ErrorBuilder.create().dialogTitle(l_title).title(l_title).details(dlge.getCause())
				                .message(l_errorMessage).owner(DataLoggerPanel.this).build().showModal();
				} else {
					ErrorBuilder.create().dialogTitle(RESOURCES.getString("ERROR_W_TITLE")).title(RESOURCES.getString("ERROR_TITLE")).details(dlge.getCause())
					  .message(l_errorMessage).owner(DataLoggerPanel.this).build().showModal();
				}
			}
		});
	}

	@Override
	public void setBusy(final boolean busy) {
	}

	/**
	 * Built once when the class loads; the list order is the order of the filters in the chooser,
	 * and the last one accepts any suffix.
	 */
	private static final List<ExtensionFilter> m_filters = new ArrayList<ExtensionFilter>();
	static {
		m_filters.add(new ExtensionFilter(RESOURCES.getString("filechooser.dataloggerfile.description"), "*.data"));
		m_filters.add(new ExtensionFilter(RESOURCES.getString("filechooser.csvfile.description"), "*.csv"));
		m_filters.add(new ExtensionFilter(RESOURCES.getString("filechooser.xlsfile.description"), "*.xls"));
		m_filters.add(new ExtensionFilter(RESOURCES.getString("filechooser.xlsxfile.description"), "*.xlsx"));
		m_filters.add(new ExtensionFilter(RESOURCES.getString("filechooser.all.description"), "*.*"));
	}

	/**
	 * Show confirmation message to user.
	 * 
	 * @param title The title of the message
	 * @param message The message
	 * @return true if 'yes' was pressed, false otherwise
	 */
	private boolean showConfirmMessage(final String title, final String message) {
		// Blocks the caller until the user answers on the FX thread, so it must be called off that
		// thread, where await would block the thread that has to run the dialog. If the wait is
		// interrupted, the property's default false is returned.
		final BooleanProperty l_confirm = new SimpleBooleanProperty();
		final CountDownLatch l_latsch = new CountDownLatch(1);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				final MessageBox l_box = QuestionBuilder.create().title(title).dialogTitle(title).message(message)
				                .hideCancel().owner(DataLoggerPanel.this).build();
				// Only YES counts as confirmation; any other option yields false.
				l_confirm.set(l_box.showModal().equals(DialogOption.YES));
				l_latsch.countDown();

			}
		});
		try {
			l_latsch.await();
		} catch (final InterruptedException ex) {
			LOG.fine("Could not await.");
		}

		return l_confirm.get();
	}

	/**
	 * The FXML fields below are injected by loadFXML in the no-argument constructor and are null
	 * before that.
	 */
	@FXML
	private Button browseButton;
	
	@FXML
	private ImageView browseImage;
	
	@FXML
	private TextField fileTextField;
	
	@FXML
	private TextField timeTextfield;

	@FXML
	private ComboBox<ReplaySpeed> speedComboBox;
	
	@FXML
	private Slider timeSlider;
	
	@FXML
	private Label fileLabel;
	
	@FXML
	private Label startTimeLabel;
	
	@FXML
	private Label endTimeLabel;
	
	@FXML
	private Button stopButton;
	
	@FXML
	private ImageView stopImage;
	
	@FXML
	private Button pauseButton;
	
	@FXML
	private ImageView pauseImage;
	
	@FXML
	private Button prevButton;
	
	@FXML
	private ImageView prevImage;
	
	@FXML
	private Button playButton;
	
	@FXML
	private ImageView playImage;
	
	@FXML
	private Button nextButton;
	
	@FXML
	private ImageView nextImage;
	
	@FXML
	private Button recButton;
	
	@FXML
	private ImageView recImage;
	
	@FXML
	private Button settingsButton;
	
	@FXML
	private ImageView settingsImage;
	
	@FXML
	private Button exportButton;
	
	@FXML
	private ImageView exportImage;
	
	@FXML
	private LocalTimeSpinner timeSpinner;

	@Override
	public ReadOnlyBooleanProperty disableSettingsOpenButtonProperty() {
		// Hands out a read-only view so that callers cannot break the binding set up in
		// setBindings.
		return this.m_disableSettingsOpenButtonProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isDisableSettingsOpenButton() {
		return this.m_disableSettingsOpenButtonProperty.get();
	}

	@Override
	public ReadOnlyBooleanProperty modelOpInProgressProperty() {
		return this.m_modelOpInProgressProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isModelOpInProgress() {
		return this.m_modelOpInProgressProperty.get();
	}
	
	@Override
	public void setModelOpInProgress(final boolean isInProgress) {
		// The value is set on the FX thread and the call waits, so the settings and browse binding
		// is up to date when it returns.
		runLaterAndWait(() -> this.m_modelOpInProgressProperty.setValue(isInProgress));
	}
	
	/**
	 * Set only by the three-argument constructor; the export wizard uses the logger.
	 */
	private IMutableLoggerConfiguration m_config;
	private IDatalogger m_logger;
}
