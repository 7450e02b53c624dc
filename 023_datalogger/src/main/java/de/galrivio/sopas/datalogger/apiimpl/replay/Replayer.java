/*
 * Replays a stored recording into a record output on a background worker thread, driven by start,
 * pause, stop, step and seek calls. Replayer keeps at most one ReplayWorker under a monitor,
 * creating it on demand, starting it and parking it paused. When it finds the worker stopped, it
 * keeps the worker's last position and drops it, so the next request builds a fresh worker from
 * that position. Speed and position live on the facade while no worker exists and are handed to
 * each new worker. The worker opens a database connection and data iterator in initialize, writes
 * one record per work cycle and waits the scaled time gap to the next record, then closes
 * everything in cleanup. Position, state and abort changes are posted on the EventBus.
 */
package de.galrivio.sopas.datalogger.apiimpl.replay;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.replay.IReplayer;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;
import de.galrivio.sopas.datalogger.api.replay.ReplayerEvent;
import de.galrivio.sopas.datalogger.apiimpl.common.BusyWaitHelper;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.common.LoggerWorker;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBDataIterator;
import de.galrivio.sopas.eventbus.EventBus;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Replayer implements IReplayer {
	
	/**
	 * BACK is set only by a single step, and work resets the direction to FORWARD after every
	 * single step, so continuous play always runs forward.
	 */
	enum ReplayDirection { BACK, FORWARD };
	
	private static final Logger LOG = Logger.getLogger(Replayer.class.getName());
	private final Recording m_recording;
	private final IRecordOutput m_out;
	
	/**
	 * Guards creating, swapping and dropping m_replayWorker, and taking the position over from a
	 * stopped worker.
	 */
	private Object m_replayWorkerMonitor = new Object();
	private ReplayWorker m_replayWorker;
	private ReplaySpeed m_replaySpeed;
	/**
	 * Position used while no live worker exists; it is copied from a stopped worker and seeded
	 * into the next one.
	 */
	private long m_replayPosition;
	

	public Replayer(Recording recording, IRecordOutput out) {
		m_recording = recording;
		m_out = out;
		m_replaySpeed = ReplaySpeed.FULL;
		m_replayPosition = 0L;
	}
	
	
	/**
	 * With create false this never builds a worker and returns null when none is alive. The thread
	 * is started and waited on outside the monitor, so the wait for the pause does not hold the
	 * lock.
	 */
	private ReplayWorker getReplayWorker(boolean create) {
		ReplayWorker l_replayWorker = null;
		boolean l_needsToBeStarted = false;
		synchronized (m_replayWorkerMonitor) {
			// check if the old worker has stopped:
			// - throw it way and get the stored position
			if (m_replayWorker != null && m_replayWorker.getLoggerState() == LoggerState.STOPPED) {
				m_replayPosition = m_replayWorker.getReplayPosition();
				m_replayWorker = null;
			}
			// create worker if requested
			if (create && m_replayWorker == null) {
				// The worker constructor already calls pause(), so once started the thread settles
				// in the paused state that syncPause waits for.
				m_replayWorker = new ReplayWorker(m_recording, m_out, this);
				m_replayWorker.setPercentageOfRealtimeDelay(m_replaySpeed.getPercentageOfRealtimeDelay());
				m_replayWorker.setReplayPosition(m_replayPosition);
				l_needsToBeStarted = true;
			}
			// return current worker (or null if none currently exist)
			l_replayWorker = m_replayWorker;
		}
		// if it was newly created, immediately start it and place it in the paused state
		if (l_replayWorker != null && l_needsToBeStarted) {
			l_replayWorker.start();
			try {
				l_replayWorker.syncPause();
			} catch (InterruptedException e) {
				LOG.log(Level.WARNING, "Waiting for pause was interrupted!", e);
			}
		}
		return l_replayWorker;
	}

	@Override
	public IRecording getRecording() {
		return m_recording;
	}


	@Override
	public LoggerState getState() {
		// A stopped worker is dropped by getReplayWorker, so after stopReplay this reports
		// NOT_STARTED rather than STOPPED.
		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker == null)
			return LoggerState.NOT_STARTED;
		return l_replayWorker.getLoggerState();
	}


	@Override
	public void startReplay() {
		
		ReplayWorker l_replayWorker = getReplayWorker(true);
		// A worker fresh from getReplayWorker is paused, so this resumes it. An already running
		// worker is left alone. A paused worker at the end of the recording is rewound to 0 first,
		// so play restarts from the beginning.
		if(l_replayWorker.isPaused())
		{
			if (l_replayWorker.isAtReplayEnd()) {
				l_replayWorker.rewind();
			}
			l_replayWorker.resume();
		}
	}


	@Override
	public void pauseReplay() {
		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker != null) {
			try {
				l_replayWorker.syncPause();
			} catch (InterruptedException e) {
				LOG.log(Level.WARNING, "Interrupt while waiting for replayer to pause.", e);
			}
		}
	}


	@Override
	public void stopReplay() {
		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker != null) {
			try {
				l_replayWorker.syncStop();
			} catch (InterruptedException e) {
				LOG.log(Level.WARNING, "Interrupt while waiting for replayer to stop.", e);
			}
		}
	}


	@Override
	public void stepBack() {
		// Creates the worker if needed; since a new worker is paused, the step is not refused for
		// being in play.
		ReplayWorker l_replayWorker = getReplayWorker(true);
		l_replayWorker.stepBack();
	}


	@Override
	public void stepForward() {
		ReplayWorker l_replayWorker = getReplayWorker(true);
		l_replayWorker.stepForward();
	}



	

	@Override
	public ReplaySpeed getReplaySpeed() {
		return m_replaySpeed;
	}


	@Override
	public void setReplaySpeed(ReplaySpeed replaySpeed) {
		// Stored even when no worker exists, so the next worker created picks it up.
		m_replaySpeed = replaySpeed;

		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker != null)
			l_replayWorker.setPercentageOfRealtimeDelay(replaySpeed.getPercentageOfRealtimeDelay());
	}

	

	@Override
	public long getReplayPosition() {
		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker == null) {
			return m_replayPosition;
		} else {
			return l_replayWorker.getReplayPosition();
		}
	
	}

	

	@Override
	public void setReplayPosition(long newReplayPosition) {
		
		
		
		// Without a worker, only the stored value changes, and an event is posted only if it
		// differs. With a worker, the worker seeks and posts.
		ReplayWorker l_replayWorker = getReplayWorker(false);
		if (l_replayWorker == null) {
			if (m_replayPosition != newReplayPosition) {
				m_replayPosition = newReplayPosition;
				EventBus.post(new ReplayerEvent.ReplayPositionChanged(this, newReplayPosition));
			}
		} else {
			l_replayWorker.setReplayPosition(newReplayPosition);
		}
	}


	


	

	

	/**
	 * Thread that owns the database connection and iterator for one replay run and pushes records
	 * to the output. Callers' seeks and steps hand it work through shared fields.
	 */
	private static final class ReplayWorker extends LoggerWorker {
		
		private final Recording m_recording;
		private final IRecordOutput m_out;
		private final IReplayer m_eventSource;
		/**
		 * Waits between records and reports intermediate progress as position events.
		 */
		private final BusyWaitHelper m_wait;

		private IDBConnection m_dbConnection;
		private IDBDataIterator m_dataIterator;
		/**
		 * Serialises iterator moves and reads between the worker's work cycle and seeks from
		 * caller threads.
		 */
		private final Object m_iteratorLock = new Object();

		/**
		 * Volatile because callers set it while the worker thread reads it in work.
		 */
		private volatile int m_percentageOfRealtimeDelay;
		private long m_replayPosition;
		/**
		 * When set, the next work cycle writes one record, then pauses instead of waiting.
		 */
		private volatile boolean m_singleStep;
		private ReplayDirection m_direction;

		public ReplayWorker(Recording recording, IRecordOutput out, IReplayer eventSource) {
			super("Datalogger - ReplayThread");
			m_recording = recording;
			m_out = out;
			m_eventSource = eventSource;
			m_wait = new ProgressWait();
			m_percentageOfRealtimeDelay = 100;
			m_replayPosition = 0L;
			m_direction = ReplayDirection.FORWARD;
			pause();
		}
		
		
		public void stepForward() {
			if(!isPaused())
			{
				return;
			}
			// At the end of the recording, a forward step is refused when the last record has
			// already been written, that is, when m_isOnNextRecord is false.
			if(m_dataIterator.getReplayPosition()==m_recording.getDuration()&&!m_isOnNextRecord)
			{
				return;
			}
			m_direction = ReplayDirection.FORWARD;
			m_singleStep = true;
			this.resume();
			
		}
		
		public void stepBack() {
			if(!isPaused())
			{
				return;
			}
			// Nothing lies before position 0, so a back step there does nothing.
			if(m_dataIterator.getReplayPosition()==0)
			{
				return;
			}
			m_direction = ReplayDirection.BACK;
			m_singleStep = true;
			this.resume();
		}

		public void setPercentageOfRealtimeDelay(int percentageOfRealtimeDelay) {
			m_percentageOfRealtimeDelay = percentageOfRealtimeDelay;
		}

		public long getReplayPosition() {
			return m_replayPosition;
		}

		/**
		 * Before initialize has run, the iterator is null and only the stored position changes;
		 * initialize then seeks to it. Otherwise the iterator seeks, and the current record is
		 * written only if the iterator's position actually moved.
		 */
		public void setReplayPosition(long newReplayPosition) {
			
			if (m_dataIterator != null) {
				try {
					synchronized (m_iteratorLock) {
					long l_oldPosition = m_dataIterator.getReplayPosition();
					long l_newPosition = m_dataIterator.setReplayPosition(newReplayPosition);
					if (l_oldPosition != l_newPosition)
						m_dataIterator.writeTo(m_out);
					// The record at the new position counts as written, so the next forward cycle
					// advances before writing.
					m_isOnNextRecord = false;
					}
				} catch (DataloggerException e) {
					EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, e));
					try {
						syncStop();
					} catch (InterruptedException e1) {
						// ignore
					}
				} catch (SQLException e) {
					LOG.log(Level.SEVERE, "Seek failed, stopping replay stopped.", e);
					EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, wrapSQLException(e)));
					stop();
				}
			}
			synchronized (m_iteratorLock) {
				// The requested value, not the iterator's returned one, is stored and posted.
				if (m_replayPosition != newReplayPosition) {
					m_replayPosition = newReplayPosition;
					EventBus.post(new ReplayerEvent.ReplayPositionChanged(m_eventSource, newReplayPosition));
				}
			}
		}


		/**
		 * Wraps database failures in the replay read error reason used for ReplayAborted events.
		 */
		private DataloggerException wrapSQLException(SQLException e) {
			return new DataloggerException(ErrorReason.REPLAY_ERROR_READING_FROM_DATABASE, e);
		}
		

	
		/**
		 * Tells the output to abandon what it has written; called before stop on failures in work.
		 */
		private void abort() {
			m_out.abortWriting();
		}

		@Override
		protected void loggerStateChanged(LoggerState oldState, LoggerState newState) {
			EventBus.post(new ReplayerEvent.ReplayerStateChanged(m_eventSource, newState));
		}


		public boolean isAtReplayEnd() {
			if(m_recording.getDuration()==m_dataIterator.getReplayPosition())
			{
				return true;
			}
			return false;
		}


		/**
		 * Only acts while paused. After the seek to 0, the flag makes the next forward cycle write
		 * the first record without calling next().
		 */
		public void rewind() {
			if(this.isPaused())
			{
				try {
					m_dataIterator.setReplayPosition(0);
					// The first record has not been written yet, so forward play writes it first.
					m_isOnNextRecord = true;
				} catch (SQLException e) {
					LOG.log(Level.WARNING, "Error rewinding the data iterator. Stopping Worker.", e);
					EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, wrapSQLException(e)));
					stop();
				}
			}
		}
		
		/**
		 * Runs on the worker thread before any work cycle. It seeks to the position seeded by the
		 * facade and prepares the output with the recording's configuration; any failure posts
		 * ReplayAborted and stops the worker.
		 */
		@Override
		protected void initialize() {
			try {
				m_dbConnection = m_recording.getDBFile().getDBConnection(false);
				m_dataIterator = m_dbConnection.getDataIterator(m_recording);
				m_dataIterator.setReplayPosition(m_replayPosition);
				m_out.prepareForWriting(m_recording.getInternalConfiguration());
			} catch (SQLException e) {
				LOG.log(Level.WARNING, "Error initializing the data iterator. Stopping Worker.", e);
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, wrapSQLException(e)));
				stop();
			} catch (DataloggerException e) {
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, e));
				stop();
			}
		}


		/**
		 * True means the iterator sits on a record not yet written; false means it sits on the
		 * record written last. It starts true so the first forward cycle writes the record at the
		 * initial seek.
		 */
		boolean m_isOnNextRecord = true; 
		
		@Override
		protected void work() {
			try {
				long l_replayStart = System.currentTimeMillis();
				long l_replayPosition;
				long l_nextPosition;
				synchronized (m_iteratorLock) {
				
				// Forward: step past an already written record, write the current one, then move
				// on to the next one to learn its timestamp for the wait.
				if(m_direction==ReplayDirection.FORWARD)
				{
					if(!m_isOnNextRecord)
					{
						m_dataIterator.next();
						m_isOnNextRecord=true;
					}
					m_dataIterator.writeTo(m_out);
					l_replayPosition = m_dataIterator.getReplayPosition(); 
					m_replayPosition = l_replayPosition;
					EventBus.post(new ReplayerEvent.ReplayPositionChanged(m_eventSource, l_replayPosition));

					// With no next record the flag turns false, because the iterator still sits on
					// the record just written.
					if (!m_dataIterator.next()) 
					{
						// no next record -> stop worker unless single stepping
						m_isOnNextRecord = false;
						if(!m_singleStep)
						{
							stop();
							return;
						}
					}
				}
				else
				{
					// With records A, B and C, after writing B the iterator sits on C with the
					// flag true. The first previous() goes back to B and the second to A, which is
					// written.
					if(m_isOnNextRecord)
					{
						m_dataIterator.previous();
						m_isOnNextRecord=false;
					}
					if (!m_dataIterator.previous()) 
					{
						// no previous record -> stop worker
						stop();
						return;
					}
					m_dataIterator.writeTo(m_out);
					l_replayPosition = m_dataIterator.getReplayPosition(); 
						m_replayPosition = l_replayPosition;
						EventBus.post(new ReplayerEvent.ReplayPositionChanged(m_eventSource, l_replayPosition));
				}
				// A single step returns right after its one record with no timed wait. The thread
				// pauses again and the direction goes back to FORWARD.
				if(m_singleStep)
				{
					m_singleStep = false;
					m_direction  = ReplayDirection.FORWARD;
					pause();
					return; 
				}
				l_nextPosition = m_dataIterator.getReplayPosition(); 
				}

				// Time gap to the next record scaled by the speed percentage. Positions 1000 and
				// 1250 at 200 give (250 * 200) / 100 = 500.
				long l_nextRecordReplayTime = ((l_nextPosition - l_replayPosition) * m_percentageOfRealtimeDelay)/100;
				
				// wait for the delta between the recordings
				// this takes the current recording time into account
				long l_replayTime = System.currentTimeMillis() - l_replayStart;
				// Time already spent in this cycle is subtracted; if the cycle took longer than
				// the gap, the delay is negative.
				long l_delay = l_nextRecordReplayTime - l_replayTime;
				
				// the replay progress at the end of the record 
				long l_progressOffset = l_replayPosition + l_replayTime; 
				// The progress offset is the current position plus the elapsed time, as the
				// starting point for progress reports during the wait.
				m_wait.waitFor(l_delay, l_progressOffset);
				
			} catch (SQLException e) {
				// Each failure branch posts ReplayAborted, abandons the output and stops the
				// thread.
				LOG.log(Level.WARNING, "Error reading replay data from database.", e);
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, wrapSQLException(e)));
				abort();
				stop();
			} catch (DataloggerException e) {
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, e));
				abort();
				stop();
			} catch (InterruptedException e) {
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, new DataloggerException(ErrorReason.REPLAY_UNEXPECTED_ABORT, e)));
				abort();
				stop();
			}
		}

		/**
		 * finishWriting runs first; the connection is closed even if finishing throws. The finally
		 * block saves the iterator's position so the facade can take it over when it drops this
		 * stopped worker.
		 */
		@Override
		protected void cleanup() {
			try {
				try {
					m_out.finishWriting();  
				} finally {
					m_dbConnection.close();
				}
			} catch (SQLException e) {
				LOG.log(Level.SEVERE, "Error closing DBConnection.", e);
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, wrapSQLException(e)));
				stop(); 
			} catch (DataloggerException e) {
				EventBus.post(new ReplayerEvent.ReplayAborted(m_eventSource, e));
				stop(); 
			} finally {
				m_replayPosition = m_dataIterator.getReplayPosition(); 
				m_dataIterator = null;
				m_dbConnection = null;
			}
		}
		

		/**
		 * Each progress value is posted as a position change from the replayer, so listeners see
		 * motion between records.
		 */
		private final class ProgressWait extends BusyWaitHelper {
			@Override
			protected void progress(long progress) {
				EventBus.post(new ReplayerEvent.ReplayPositionChanged(m_eventSource, progress));
			}
		}


	

	}


	
	
}
