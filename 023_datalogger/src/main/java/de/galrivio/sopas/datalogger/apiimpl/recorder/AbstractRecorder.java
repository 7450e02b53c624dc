/*
 * Base for recorders that run one background worker, which samples the configured device values,
 * writes each record to an output and posts state, progress and error events on the event bus. The
 * constructor obtains the worker from the subclass factory method, so each subclass supplies its
 * own sampling step through workImpl. The worker's initialize hook prepares the output and notes
 * the start time, and work runs one subclass step. Cleanup finishes the output. Errors in
 * initialize or work abort the output and stop the worker. A visitor helper walks the
 * configuration's jobs or bound variables.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.recorder.IRecorder;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderCallback;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.recorder.RecorderEvent;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.common.IWorker;
import de.galrivio.sopas.datalogger.apiimpl.common.LoggerWorker;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.eventbus.EventBus;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractRecorder implements IRecorder {

  private static final Logger LOG = Logger.getLogger(AbstractRecorder.class.getName());
  private final LoggerConfiguration m_config;
  private final IRecorderUICallback m_uiCallback;
  private final AbstractRecordingWorker m_recordingWorker;
  private final IRecordOutput m_writer;

  
  public AbstractRecorder(LoggerConfiguration config, IRecordOutput out, IRecorderUICallback uiCallback, IRecorderCallback callback) {
    m_config = config;
    m_writer = out;
    m_uiCallback = uiCallback;
    // This call runs inside the base constructor, before any subclass field initializers, so
    // overrides of createRecordingWorker may use only their arguments.
    m_recordingWorker = createRecordingWorker(m_config, out, callback);
  }

  
  protected abstract AbstractRecordingWorker createRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback);

  protected IWorker getWorker() {
    return m_recordingWorker;
  }
  
  /**
   * Collects the device info of each bound job whose device is offline. Returns false only when at
   * least one such device exists and the UI callback declines to start anyway; otherwise it
   * returns true.
   */
  protected boolean mayStartRecording() {
    Collection<DeviceInfo> l_offlineDevices = new HashSet<>();
    new ConfigVisitorStrategy() {
      @Override
      protected void visit(ILoggerJob job) {
        // Unbound jobs are skipped, so getDevice is queried only for bound jobs. The set keeps
        // equal device infos once when several jobs share a device.
        if (job.isBound() && !job.getDevice().isOnline()) {
          l_offlineDevices.add(job.getDeviceInfo());
        }
      }
    }.visitLoggerJobs();
    if (!l_offlineDevices.isEmpty() && !m_uiCallback.confirmStartRecordingWithOfflineDevices(l_offlineDevices)) {
      return false;
    }
    return true;
  }

  @Override
  public ILoggerConfiguration getConfiguration() {
    return m_config;
  }

  @Override
  public LoggerState getState() {
    return m_recordingWorker.getLoggerState();
  }

  @Override
  public IRecording getRecording() {
    return m_writer.getRecording();
  }
  
  /**
   * 
   * @param timeout
   * @return true if the worker was stopped in the time specified by the timeout
   * @throws InterruptedException
   */
  boolean waitUntilStopped(long timeout) throws InterruptedException {
    return m_recordingWorker.waitForStop(timeout);
  }

  /**
   * Worker thread that holds the output, the sampler and the progress counters. Subclasses
   * implement workImpl and usually call sampleAndRecord from it.
   */
  protected abstract static class AbstractRecordingWorker extends LoggerWorker {

    private final LoggerConfiguration m_config;
    private final IRecordOutput m_out;
    private final DataSampler m_sampler;
    /**
     * Wall-clock milliseconds, set in initialize once the output is prepared. It stays 0 if
     * preparation fails.
     */
    private long m_recordingStartTime;

    // only accessed by this thread -> no need for synchronization
    private long m_firstRecordedTimestamp = 0;
    private int m_recordCount = 0;

    public AbstractRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback) {
      super("DataLogger-RecordingWorker");
      m_config = config;
      m_out = out;
      m_sampler = new DataSampler(config, callback);
    }

    public LoggerConfiguration getConfig() {
      return m_config;
    }

    long getRecordingStartTime() {
      return m_recordingStartTime;
    }

    public int getRecordCount() {
      return m_recordCount;
    }


    /**
     * Returns the written record's timestamp, or -1 when the sampler yields no record. A missing
     * record is only logged, while a write failure propagates as DataloggerException to work.
     */
    protected long sampleAndRecord() throws DataloggerException {
      ILogRecord l_logRecord = m_sampler.sampleValues();

      if (l_logRecord == null) {
        LOG.log(Level.WARNING, "Error sampling data.");
        return -1;
      }
      m_out.writeLogRecord(l_logRecord);
      long l_timeStamp = l_logRecord.getTimeStamp();
      reportProgress(l_timeStamp);
      return l_timeStamp;
    }


    /**
     * The first record's timestamp anchors progress. With records at 5000, 5200 and 5400, the
     * third event carries elapsed time 400 and count 3.
     */
    protected void reportProgress(long currentTimestamp) {
      if (m_recordCount == 0) {
        m_firstRecordedTimestamp = currentTimestamp;
      }
      ++m_recordCount;
      long l_recordTimeStamp = currentTimestamp - m_firstRecordedTimestamp;
      EventBus.post(new RecorderEvent.RecordingProgress(l_recordTimeStamp, m_recordCount));
    }

    /**
     * Posts the configured limit before stopping, so listeners learn why recording ended.
     */
    void stopIfMaxRecordingTimeReached() {
      if (isRecordingTimeReached()) {
        EventBus.post(new RecorderEvent.RecordingTimeReached(m_config.getMaxRecordingTime()));
        stop();
        return;
      }      
    }

    /**
     * A maximum of 0 or less means no limit. With a limit of 60000, a start at 1000 and a current
     * time of 61000, the elapsed 60000 reaches the limit and returns true.
     */
    protected boolean isRecordingTimeReached() {
      boolean l_result = false;
      long l_maxRecordingTime = m_config.getMaxRecordingTime();
      if (l_maxRecordingTime > 0) {
        long l_actualRecordingTime = System.currentTimeMillis() - m_recordingStartTime;
        l_result = l_actualRecordingTime >= l_maxRecordingTime;
      }
      return l_result;
    }
    
    @Override
    protected void loggerStateChanged(LoggerState oldState, LoggerState newState) {
      EventBus.post(new RecorderEvent.RecordingStateChanged(newState));
    }


    @Override
    protected void initialize() {
      try {
        m_out.prepareForWriting(m_config);
        // The start time is taken after preparation, so time spent preparing the output does not
        // count toward the maximum recording time.
        m_recordingStartTime = System.currentTimeMillis();
      } catch (DataloggerException e) {
        LOG.log(Level.WARNING, "Error writing to LogOutput.", e);
        EventBus.post(new RecorderEvent.RecordingError(e));
        // The output is aborted before the worker is stopped, so a failed preparation leaves no
        // half-written recording behind.
        m_out.abortWriting();
        stop();
      }
    }

    @Override
    protected void work() {
      // An interrupt is wrapped as RECORD_UNEXPECTED_ABORT, and a write error is passed on as is.
      // Both post an error event, abort the output and stop the worker. Any other throwable is
      // only printed.
      try {
        workImpl();
      } catch (InterruptedException e) {
        LOG.log(Level.WARNING, "Interrupt while waiting for the next record.", e);
        DataloggerException l_wrappedException = new DataloggerException(ErrorReason.RECORD_UNEXPECTED_ABORT, e);
        EventBus.post(new RecorderEvent.RecordingError(l_wrappedException));
        m_out.abortWriting();
        stop();
      } catch (DataloggerException e) {
        LOG.log(Level.WARNING, "Error writing log record.", e);
        EventBus.post(new RecorderEvent.RecordingError(e));
        m_out.abortWriting();
        stop();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }

    /**
     * Performs one recording step; it is called through work, which handles its exceptions.
     */
    protected abstract void workImpl() throws DataloggerException, InterruptedException; 

    @Override
    protected void cleanup() {
      // A failure while finishing is reported as an event but does not abort the output.
      try {
        m_out.finishWriting();
      } catch (DataloggerException e) {
        LOG.log(Level.WARNING, "Error finishing the recording.", e);
        EventBus.post(new RecorderEvent.RecordingError(e));
      }
    }

  } // AbstractRecordingWorker


  /**
   * Inner class reading the enclosing recorder's configuration. Callers override the visit hook
   * they need; both hooks default to doing nothing. visitVariables passes only the variables of
   * bound log items.
   */
  protected abstract class ConfigVisitorStrategy {

    public void visitLoggerJobs() {
      for (ILoggerJob l_job : m_config.getLoggerJobs()) {
        visit(l_job);
      };
    }

    public void visitVariables() {
      for (ILoggerJob l_job : m_config.getLoggerJobs()) {
        for (ILogItem l_item : l_job.getLogItems()) {
          if (l_item.isBound()) {
            visit(l_item.getVariable());
          }
        }
      };
    }

    protected void visit(IDAVariable variable){};
    protected void visit(ILoggerJob job){};
  }

}
