/*
 * Presentation model that sits between a datalogger backend and one bound view. It holds the
 * current file, file format, recording, replayer and recorder, and pushes values, enabled states
 * and status text to the view. View requests that may block (choosing a file, record, play, pause,
 * stop, stepping, seeking) are queued on a single-thread executor, so they run one at a time in
 * submission order. Recorder and replayer report back through two event bus handlers, marked to
 * run on the FX application thread, which refresh the view. A configuration listener re-evaluates
 * the buttons when the logger jobs change. initialize must come before any queued call, because it
 * creates the executor; terminate stops activity, unbinds the view and shuts the executor down.
 */
package de.galrivio.sopas.datalogger.frontend;

import com.google.common.eventbus.Subscribe;

import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.recorder.IRecorder;
import de.galrivio.sopas.datalogger.api.recorder.RecorderEvent;
import de.galrivio.sopas.datalogger.api.replay.IReplayer;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;
import de.galrivio.sopas.datalogger.api.replay.ReplayerEvent;
import de.galrivio.sopas.datalogger.frontend.common.TimeStampNumberFormat;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUI;
import de.galrivio.sopas.datalogger.frontend.interfaces.IDataloggerUIModel;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInFXAT;
import de.galrivio.sopas.resources.ResourceDriver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DataloggerUIModel implements IDataloggerUIModel {

	/**
	 * Supplies the localized status texts, looked up by key either as plain strings or as messages
	 * formatted with arguments.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DataloggerUIModel.class);

	/**
	 * Backend that supplies the configuration and creates recordings, recorders and replayers;
	 * fixed for the lifetime of the model.
	 */
	private final IDatalogger m_logger;

	/** Handles events from recorder. */
	private final RecorderEventHandler m_recorderSubscriber = new RecorderEventHandler();

	/** Handles events from replayer. */
	private final ReplayerEventHandler m_replayerSubscriber = new ReplayerEventHandler();

	/** Current view. */
	private IDataloggerUI m_ui;

	/**
	 * Executes long running methods of the data model in a background thread to
	 * keep the application responsive.
	 */
	private ExecutorService m_executor;

	/** Current input file or output file if recorder is active. */
	private File m_file;

	/** Current format of the input file or output file if recorder is active. */
	private FileFormat m_outputFormat;

	/**
	 * Current recording from input file or set of recordings read from the
	 * recording currently being produced.
	 */
	private IRecording m_recording;

	/** Replays the content of {@link #m_recording}. */
	private IReplayer m_replayer;

	/** Records to output file. */
	private IRecorder m_recorder;

	/**
	 * Created once and kept, so that unregisterConfigUpdates removes the same instance that was
	 * added.
	 */
	private PropertyChangeListener m_configListener;


	public DataloggerUIModel(IDatalogger logger) {
		m_logger = logger;
	}



	/**
	 * Starts the background executor, binds the given view and listens for
	 * configuration changes.
	 *
	 * @param ui
	 *            new associated view
	 */
	@Override
	public void initialize(IDataloggerUI ui) {
		// A single thread means queued operations never overlap and run in the order they were
		// submitted; any method that queues work needs this executor to exist first.
		m_executor = Executors.newSingleThreadExecutor();
		bindTo(ui);
		registerConfigUpdates();
	}



	@Override
	public void terminate() {
		// Removing the listener first keeps configuration changes during shutdown from touching
		// the view while it is being detached.
		unregisterConfigUpdates();
		if (isPlayActive()) {
			m_replayer.stopReplay();
		}
		if (isRecordActive()) {
			m_recorder.stopRecording();
		}
		// With the view unbound, the update and message helpers return early, so activity that is
		// still finishing no longer reaches the view.
		bindTo(null);

		// shutdown lets operations that are already queued finish but accepts no new ones.
		m_executor.shutdown();
		m_executor = null;
	}



	private void registerConfigUpdates() {
		if (m_configListener == null) {
			m_configListener = new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// This repeats the property filter given at registration, so only changes to
					// the logger jobs trigger a button refresh.
					if ("HasLoggerJobs".equals(evt.getPropertyName())) {
						updateButtonStates();
					}
				}
			};
		}

		IMutableLoggerConfiguration l_configuration = m_logger.getConfiguration();
		l_configuration.addPropertyChangeListener("HasLoggerJobs", m_configListener);
	}



	private void unregisterConfigUpdates() {
		IMutableLoggerConfiguration l_configuration = m_logger.getConfiguration();
		l_configuration.removePropertyChangeListener("HasLoggerJobs",
				m_configListener);
	}



	private void bindTo(IDataloggerUI ui) {
		// A null view only clears the field; nothing is pushed anywhere.
		m_ui = ui;

		if (m_ui != null) {
			updateUI();
			// Every bind resets the status line to the no-file message, whatever m_file holds.
			getUI().setStatusMessage(RES.getString("uimodel.status.nofile"));
		}
	}



	private IDataloggerUI getUI() {
		return m_ui;
	}



	private void updateUI() {
		// Values are set first, then the enabled states of controls, then the buttons, which
		// depend on the same model state.
		updateControlValues();
		updateControlStates();
		updateButtonStates();
	}



	/**
	 * Sets the current values in the bound view.
	 */
	private void updateControlValues() {
		IRecording l_recording = m_recording;

		IDataloggerUI l_ui = getUI();

		if (l_ui == null) {
			return;
		}

		l_ui.setFile(m_file);

		// Without a replayer, position and speed fall back to 0 and FULL, the same as when there
		// is no recording at all.
		if (l_recording != null) {
			l_ui.setEndTime(l_recording.getDuration());
			if (m_replayer != null) {
				l_ui.setReplaySpeed(m_replayer.getReplaySpeed());
				l_ui.setReplayPosition(m_replayer.getReplayPosition());
			} else {
				l_ui.setReplayPosition(0L);
				l_ui.setReplaySpeed(ReplaySpeed.FULL);
			}
		} else {
			l_ui.setEndTime(0L);
			l_ui.setReplayPosition(0L);
			l_ui.setReplaySpeed(ReplaySpeed.FULL);
		}
	}



	/**
	 * Updates the enabled/disabled status of controls in the view.
	 */
	private void updateControlStates() {
		IDataloggerUI l_ui = getUI();

		if (l_ui == null) {
			return;
		}

		IRecording l_recording = getRecording();
		if (l_recording != null) {
			// The end time is set here as well, so a refresh of the control states alone keeps it
			// in step with the recording.
			l_ui.setEndTime(l_recording.getDuration());

			if (isPlayActive()) {
				// During an active replay the position control can only be moved while paused;
				// while running it stays disabled.
				boolean l_canChangeReplay = (m_replayer.getState() == LoggerState.PAUSED);
				l_ui.setReplayPositionEnabled(l_canChangeReplay);
				l_ui.setReplaySpeedEnabled(true);
			} else {
				l_ui.setReplayPositionEnabled(true);
				l_ui.setReplaySpeedEnabled(true);
			}
		} else {
			l_ui.setReplayPositionEnabled(false);
			l_ui.setReplaySpeedEnabled(false);
		}
	}



	/**
	 * Updates the button states according to model and current mode of
	 * operation.
	 */
	private void updateButtonStates() {
		IDataloggerUI l_ui = getUI();

		if (l_ui == null) {
			return;
		}
		// Example: a replay paused at position 0 of a non-empty recording enables play, step
		// forward and stop, and disables pause and step back.
		boolean l_playActive = isPlayActive();
		boolean l_playPaused = l_playActive && (m_replayer.getState() == LoggerState.PAUSED);
		boolean l_recordActive = isRecordActive();
		boolean l_recordPaused = l_recordActive && (m_recorder.getState() == LoggerState.PAUSED);
		// Recording needs at least one configured logger job, besides a file and a format.
		boolean l_hasLoggerJobs = (m_logger.getConfiguration().getLoggerJobs().size() > 0);
		// A file counts as set only when both the file and its format are stored; setFileImpl
		// always assigns them together.
		boolean l_fileSet = (m_file != null) && (m_outputFormat != null);
		boolean l_hasRecording = getRecording() != null;

		boolean l_isAtReplayEnd = false;
		boolean l_isAtReplayStart = false;
		if (m_replayer != null) {
			// Start and end are detected by exact equality with 0 and with the recording duration
			// in milliseconds.
			l_isAtReplayStart = (m_replayer.getReplayPosition() == 0L);
			l_isAtReplayEnd = (m_replayer.getReplayPosition() == m_recording.getDuration());

		}

		l_ui.setSetFileEnabled(!l_recordActive && !l_playActive);
		l_ui.setStopEnabled(l_playActive || l_recordActive);
		l_ui.setPauseEnabled((l_playActive && !l_playPaused) || (l_recordActive && !l_recordPaused));
		l_ui.setPlayEnabled(!l_recordActive && (!l_playActive || l_playPaused) && l_hasRecording);
		l_ui.setStepForwardEnabled(
				!l_recordActive && (!l_playActive || l_playPaused) && l_hasRecording && !l_isAtReplayEnd);
		l_ui.setStepBackEnabled(
				!l_recordActive && (!l_playActive || l_playPaused) && l_hasRecording && !l_isAtReplayStart);
		// Record also stays enabled while recording is paused, because recordImpl resumes a
		// recorder that is not running.
		l_ui.setRecordEnabled((!l_recordActive || l_recordPaused) && !l_playActive && l_fileSet && l_hasLoggerJobs);
		l_ui.setRecording(l_recordActive, l_recordPaused);
		l_ui.setExportEnabled(!l_recordActive && !l_playActive && l_hasRecording);
		l_ui.setSettingsEnabled(l_fileSet && !l_playActive && !l_recordActive);
	}



	/**
	 * Only RUNNING and PAUSED count as active; a stopped recorder that has not yet been disposed
	 * counts as inactive.
	 */
	private boolean isRecordActive() {
		if (m_recorder != null) {
			if ((m_recorder.getState() == LoggerState.RUNNING) || (m_recorder.getState() == LoggerState.PAUSED)) {
				return true;
			}
		}
		return false;
	}



	private boolean isPlayActive() {
		if (m_replayer != null) {
			if ((m_replayer.getState() == LoggerState.RUNNING) || (m_replayer.getState() == LoggerState.PAUSED)) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Null-safe equality: two nulls are equal, so setFileImpl(null) does nothing when no file is
	 * set.
	 */
	private boolean isSameFile(File file1, File file2) {
		if (file1 == null) {
			if (file2 == null) {
				return true;
			} else {
				return false;
			}
		}
		return file1.equals(file2);
	}



	/**
	 * Background operations may finish after the view is unbound, so errors and messages are
	 * dropped when there is no view.
	 */
	private void uiShowError(DataloggerException error) {
		IDataloggerUI l_ui = getUI();
		if (l_ui != null) {
			l_ui.showError(error);
		}
	}



	private void uiSetStatusMessage(String message) {
		IDataloggerUI l_ui = getUI();
		if (l_ui != null) {
			l_ui.setStatusMessage(message);
		}
	}



	@Override
	public IRecording getRecording() {
		return m_recording;
	}



	/**
	 * Stores set of recordings and updates view.
	 *
	 * @param recording
	 *            replay source
	 */
	private void setRecording(IRecording recording) {
		// Compared by identity: passing the current instance again changes nothing and does not
		// refresh the view.
		if (m_recording != recording) {
			if (m_replayer != null) {
				// The old replayer is stopped and its event handler unregistered before the new
				// recording is stored, so events from the old replay stop reaching the view.
				m_replayer.stopReplay();
				EventBus.unregister(m_replayerSubscriber); // unsubscribe
				// subscriber
				m_replayer = null;
			}
			m_recording = recording;
			if (m_recording != null) {
				// The handler is registered before the replayer is created, so it is already in
				// place once the replayer exists.
				EventBus.register(m_replayerSubscriber); // (re)new subscriber
				m_replayer = m_logger.createReplayer(m_recording);
			}
			updateUI();
		}
	}



	@Override
	public void setFile(File file, FileFormat format) {
		// Opening a file may take long, so it runs in the background with the busy indicator
		// shown.
		m_executor.execute(new BusyOperation() {

			@Override
			protected void doRun() {
				setFileImpl(file, format);
			}
		});
	}



	private void setFileImpl(File file, FileFormat format) {
		// The format is not compared: choosing the same file again with another format changes
		// nothing.
		if (isSameFile(m_file, file) == true) {
			return;
		}
		// The current recording and replayer are released first, even if the new file later fails
		// to open.
		setRecording(null);

		if (file == null) {
			m_file = null;
			m_outputFormat = null;
			uiSetStatusMessage(RES.getString("uimodel.status.nofile"));

			updateUI();
			return;
		}

		// Open database file for replay or continue recording?
		if (format == FileFormat.DATABASE) {
			try {
				// Is a new file prepared or empty file?
				boolean l_fileExists = (file.exists() && file.isFile());
				long l_fileLength = file.length();
				// Example: a path that does not exist, or an existing file of length 0, is treated
				// as a new file and is not opened.
				boolean l_isNewOrEmptyFile = (!l_fileExists) || (l_fileLength == 0L);

				IRecording l_recording = null;

				if (l_isNewOrEmptyFile == false) {
					// Open existing database file for replaying
					uiSetStatusMessage(RES.getString("uimodel.status.file.opening"));

					// A null result means the file could not be read as a recording; the branch
					// below then asks whether to overwrite it.
					l_recording = m_logger.openRecording(file, getUI());
				}
				setRecording(l_recording);

				if (l_recording != null) {
					// The loaded recording's configuration replaces the logger's, which can change
					// the logger jobs and with it the record button.
					m_logger.setConfiguration(l_recording.getConfiguration());
					m_file = file;
					m_outputFormat = format;
					uiSetStatusMessage(RES.getString("uimodel.status.file.loaded"));
				} else if (l_isNewOrEmptyFile || getUI().confirmOpenAndOverwriteUnsupportedFile(file)) {
					// Create new file for recording
					m_file = file;
					m_outputFormat = format;
					uiSetStatusMessage(RES.getString("uimodel.status.file.new"));
				}
			} catch (DataloggerException e) {
				// On failure the file fields are not changed; only the status line and an error
				// dialog report it.
				uiSetStatusMessage(RES.getString("uimodel.status.nofile"));
				uiShowError(e);
			}
			updateUI();
		} else {
			// Prepare export to a legacy file format
			m_file = file;
			m_outputFormat = format;
			uiSetStatusMessage(RES.getMessage("uimodel.status.file.export", m_outputFormat.name()));
			updateUI();
		}
	}



	@Override
	public void setReplayPosition(long milliSeconds) {
		if (m_replayer != null) {
			// A plain Runnable, so seeking shows no busy indicator; it still waits behind any
			// queued operations, and m_replayer is read when the task runs, not when it is
			// submitted.
			m_executor.execute(new Runnable() {

				@Override
				public void run() {
					m_replayer.setReplayPosition(milliSeconds);
				}
			});
		}
	}



	@Override
	public void setReplaySpeed(ReplaySpeed speed) {
		if (m_replayer != null) {
			// Unlike the other replay controls, the speed is applied directly on the calling
			// thread.
			m_replayer.setReplaySpeed(speed);
		}

	}



	/**
	 * Stores the recorded recordings and disposes the recorder.
	 *
	 * @precondition m_recorder != null
	 */
	void getRecordingAndDisposeRecorder() {
		// This is called both from stopImpl on the executor thread and from the recorder handler
		// on STOPPED. The lock lets only the first caller take the recording and clear m_recorder;
		// a second caller finds null and returns.
		IRecording l_recording;
		synchronized (this) {
			if ((m_recorder == null) || (m_recorder.getState() != LoggerState.STOPPED)) {
				return;
			}
			l_recording = m_recorder.getRecording();
			m_recorder = null;
		}
		// Unregistering and handing the recording over as the new replay source happen outside the
		// lock.
		EventBus.unregister(m_recorderSubscriber);
		setRecording(l_recording);
	}



	/**
	 * Ensures that all activities are stopped when terminating the application.
	 */
	@Override
	public void stopAllActvities() {
		// The latch lets the caller wait for stopImpl to finish. It returns when that is done or
		// after at most five seconds, whichever comes first.
		final CountDownLatch l_activitiesStoppedLatch = new CountDownLatch(1);
		m_executor.execute(new BusyOperation() {

			@Override
			public void doRun() {
				stopImpl();
				l_activitiesStoppedLatch.countDown();
			}
		});

		try {
			l_activitiesStoppedLatch.await(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e1) {
		}
	}



	@Override
	public void stop() {
		// Assertions are checked only when they are enabled; the queued stopImpl checks each
		// activity itself.
		assert isRecordActive() || isPlayActive();

		m_executor.execute(new BusyOperation() {

			@Override
			public void doRun() {
				stopImpl();
			}
		});
	}



	private void stopImpl() {
		if (m_recorder != null) {
			if (m_recorder.getState() != LoggerState.STOPPED) {
				// After stopping, the finished recording becomes the replay source through
				// getRecordingAndDisposeRecorder.
				m_recorder.stopRecording();
				getRecordingAndDisposeRecorder();
			}
		}
		if (m_replayer != null) {
			if (m_replayer.getState() != LoggerState.STOPPED) {
				m_replayer.stopReplay();
			}
		}
		updateUI();
	}



	@Override
	public void pause() {
		assert isRecordActive() || isPlayActive();

		m_executor.execute(new BusyOperation() {

			@Override
			protected void doRun() {
				// Both objects are paused if present, without checking which one is active.
				if (m_recorder != null) {
					m_recorder.pauseRecording();
				}
				if (m_replayer != null) {
					m_replayer.pauseReplay();
				}
				updateButtonStates();
				updateControlStates();
			}
		});
	}



	@Override
	public void stepBack() {
		if (m_replayer != null) {
			// The busy indicator is shown only if the replayer is not paused; its state is read on
			// the calling thread when the step is submitted.
			boolean l_showBusyUi = m_replayer.getState() != LoggerState.PAUSED;
			m_executor.execute(new BusyOperation(l_showBusyUi) {

				@Override
				public void doRun() {
					m_replayer.stepBack();
					updateControlStates();
				}
			});
		}
	}



	@Override
	public void play() {
		// The runtime null check below still guards the call when assertions are disabled.
		assert m_recorder == null;
		assert m_replayer != null;

		if (m_replayer != null) {
			boolean l_showBusyUi = m_replayer.getState() != LoggerState.PAUSED;
			m_executor.execute(new BusyOperation(l_showBusyUi) {

				@Override
				protected void doRun() {
					// The buttons are refreshed right away on the executor thread; state events
					// refresh them again later on the FX thread.
					m_replayer.startReplay();
					updateButtonStates();
					updateControlStates();
				}
			});
		}
	}



	@Override
	public void stepForward() {
		if (m_replayer != null) {
			boolean l_showBusyUi = m_replayer.getState() != LoggerState.PAUSED;
			m_executor.execute(new BusyOperation(l_showBusyUi) {

				@Override
				public void doRun() {
					m_replayer.stepForward();
					updateControlStates();
				}
			});
		}
	}



	/**
	 * Starts the recording process to the current file.
	 *
	 * @precondition m_file != null
	 */
	@Override
	public void record() {
		assert m_file != null;

		// Resuming a paused recorder skips the busy indicator; creating a new recorder shows it.
		boolean l_showBusyUi = (m_recorder == null) || (m_recorder.getState() != LoggerState.PAUSED);
		m_executor.execute(new BusyOperation(l_showBusyUi) {

			@Override
			protected void doRun() {
				recordImpl();
			}
		});
	}



	private void recordImpl() {

		// A new recorder is created only if there is none or the last one has stopped; a paused
		// recorder skips this block and is resumed below.
		if ((m_recorder == null) || (m_recorder.getState() == LoggerState.STOPPED)) {
			// An existing recording, whether loaded or produced earlier, must be discarded first;
			// the user must confirm this, and without a view it is discarded without asking.
			if (getRecording() != null) {
				// Adapt current recording to new recording
				IDataloggerUI l_ui = getUI();
				if (l_ui != null) {
					if (!getUI().confirmDeleteRecording()) {
						return; // user aborted record to current file
					}
				}
				setRecording(null);
			}
			// Does the file exist already and should be overwritten?
			if ((m_outputFormat != FileFormat.DATABASE) && m_file.exists()) {
				// File exists and recording format is an export format
				IDataloggerUI l_ui = getUI();
				if (l_ui != null) {
					if (m_file.exists()) {
						if (!l_ui.confirmOverwriteFile(m_file)) {
							return; // user decided to not overwrite file
						}
					}
				}
			}
			updateUI(); // Refresh the view before the recorder is created
			try {
				// The handler is registered before the recorder is created. If creation throws,
				// the error is shown and m_recorder keeps its previous value.
				EventBus.register(m_recorderSubscriber);
				m_recorder = m_logger.createRecorder(m_outputFormat, m_file, getUI());
			} catch (DataloggerException e) {
				uiShowError(e);
			}
		}

		// This starts a new recorder or resumes a paused one; a running recorder is left alone.
		if ((m_recorder != null) && (m_recorder.getState() != LoggerState.RUNNING)) {
			m_recorder.startRecording();
		}

	}



	@Override
	public void exportToFile() {
		// TODO: Implement exportToFile?
	}



	@Override
	public void showSettings() {
		// TODO: Implement showSettings?
	}



	/**
	 * Wraps a queued operation so the busy indicator is switched on before doRun and, through
	 * finally, switched off again even if doRun throws.
	 */
	private abstract class BusyOperation implements Runnable {

		private boolean m_useBusyUi;



		public BusyOperation() {
			// The default shows the busy indicator.
			this(true);
		}



		public BusyOperation(boolean useBusyUi) {
			m_useBusyUi = useBusyUi;
		}



		@Override
		public final void run() {
			// The view is read when the task starts; if none is bound, doRun runs without any
			// indicator.
			IDataloggerUI l_ui = getUI();

			if (l_ui != null) {
				if (m_useBusyUi) {
					l_ui.setBusy(true);
					try {
						doRun();
					} finally {
						l_ui.setBusy(false);
					}
				} else {
					doRun();
				}
			} else {
				doRun();
			}
		}



		protected abstract void doRun();
	}

	/**
	 * Handles recorder events.
	 */
	class RecorderEventHandler {

		/**
		 * Formats the elapsed recording time shown in the progress message.
		 */
		private TimeStampNumberFormat m_timeStampFormat = new TimeStampNumberFormat();



		/**
		 * Processes recorder events.
		 *
		 * @param event
		 *            The recorder event.
		 */
		@Subscribe
		@RunInFXAT
		public void onEvent(RecorderEvent event) {
			IDataloggerUI l_ui = getUI();

			// Events that arrive while no view is bound are ignored.
			if (l_ui == null) {
				return;
			}
			// Dispatch event type and handle event.
			if (event instanceof RecorderEvent.RecordingStateChanged) {
				updateControlStates();
				updateButtonStates();
				LoggerState l_state = ((RecorderEvent.RecordingStateChanged) event).getState();

				switch (l_state) {

				case PAUSED:
					l_ui.setStatusMessage(RES.getString("uimodel.status.recording.paused"));
					break;
				case STOPPED:
					// STOPPED clears the busy indicator that the RecordingTimeReached and
					// RecordingError branches set, then hands the recording over; the lock in
					// getRecordingAndDisposeRecorder ensures this happens once, even when stopImpl
					// also calls it.
					l_ui.setBusy(false);
					l_ui.setStatusMessage(RES.getString("uimodel.status.recording.stopped"));
					getRecordingAndDisposeRecorder();
					break;
				default:
					break;
				}
			} else if (event instanceof RecorderEvent.RecordingTimeReached) {
				long l_recordingTime = ((RecorderEvent.RecordingTimeReached) event).getScheduledRecordingTime();

				// The busy indicator stays on until a later STOPPED state event clears it.
				l_ui.setBusy(true);
				l_ui.notifyRecordingTimeReached(l_recordingTime);
			} else if (event instanceof RecorderEvent.RecordingError) {
				DataloggerException l_reason = ((RecorderEvent.RecordingError) event).getReason();

				l_ui.setBusy(true);
				l_ui.showError(l_reason);
			} else if (event instanceof RecorderEvent.RecordingProgress) {
				RecorderEvent.RecordingProgress l_recordingProgress = (RecorderEvent.RecordingProgress) event;
				long l_recordCount = l_recordingProgress.getRecordCount();
				long l_recordingTime = l_recordingProgress.getRecordingTime();
				// The progress message receives the formatted time and the number of records, in
				// that order.
				String l_timeString = m_timeStampFormat.format(l_recordingTime);
				String l_message = RES.getMessage("uimodel.status.record.progress",
						new Object[] { l_timeString, l_recordCount });

				l_ui.setStatusMessage(l_message);
			}
		}
	}

	/**
	 * Handles replayer events.
	 */
	class ReplayerEventHandler {

		/**
		 * Short date and medium time in the default locale, used to show replay positions as
		 * wall-clock times.
		 */
		private DateFormat m_dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);



		private String getAbsoluteReplayPosition(IReplayer replayer) {
			return getAbsoluteReplayPosition(replayer, replayer.getReplayPosition());
		}



		private String getAbsoluteReplayPosition(IReplayer replayer, long replayPosition) {
			// The absolute time is the recording's start date plus the offset in milliseconds.
			// Example: a start at 10:00:00 and a position of 90000 give 10:01:30.
			long l_replayStart = replayer.getRecording().getStartDate().getTime();
			return m_dateTimeFormat.format(new Date(l_replayStart + replayPosition));
		}



		/**
		 * Processes replayer events.
		 *
		 * @param event
		 *            event from replayer
		 */
		@Subscribe
		@RunInFXAT
		public void onEvent(ReplayerEvent event) {
			IDataloggerUI l_ui = getUI();

			if (l_ui == null) {
				return;
			}

			// Dispatch event type and handle event.
			if (event instanceof ReplayerEvent.ReplayerStateChanged) {
				updateControlStates();
				updateButtonStates();
				LoggerState l_state = ((ReplayerEvent.ReplayerStateChanged) event).getState();

				switch (l_state) {

				case PAUSED:
					l_ui.setStatusMessage(RES.getMessage("uimodel.status.replay.paused",
							getAbsoluteReplayPosition(event.getReplayer())));
					break;
				case STOPPED:
					l_ui.setStatusMessage(RES.getMessage("uimodel.status.replay.stopped",
							getAbsoluteReplayPosition(event.getReplayer())));
					break;
				default:
					break;
				}
			} else if (event instanceof ReplayerEvent.ReplayPositionChanged) {
				ReplayerEvent.ReplayPositionChanged l_event = (ReplayerEvent.ReplayPositionChanged) event;
				l_ui.setReplayPosition(l_event.getReplayPosition());
				String l_absoluteReplayPosition = getAbsoluteReplayPosition(event.getReplayer(),
						l_event.getReplayPosition());
				// RUNNING gives a progress message; any other state, such as after a seek or a
				// step while paused, gives a seek message.
				if (event.getReplayer().getState() == LoggerState.RUNNING) {
					l_ui.setStatusMessage(RES.getMessage("uimodel.status.replay.progress", l_absoluteReplayPosition));
				} else {
					l_ui.setStatusMessage(RES.getMessage("uimodel.status.replay.seek", l_absoluteReplayPosition));
				}
				// The step buttons depend on whether the position is at the start or end, so they
				// are re-evaluated on every move.
				updateButtonStates();
			} else if (event instanceof ReplayerEvent.ReplaySpeedChanged) {
				ReplaySpeed l_replaySpeed = ((ReplayerEvent.ReplaySpeedChanged) event).getReplaySpeed();
				l_ui.setReplaySpeed(l_replaySpeed);
			} else if (event instanceof ReplayerEvent.ReplayAborted) {
				ReplayerEvent.ReplayAborted l_event = (ReplayerEvent.ReplayAborted) event;
				l_ui.showError(l_event.getReason());
			}
		}
	}

	@Override
	public File getFile() {
		// After a declined or failed file change, this still returns the previous file.
		return m_file;	
	}

}
