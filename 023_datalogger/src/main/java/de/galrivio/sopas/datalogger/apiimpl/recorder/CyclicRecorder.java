/*
 * Recorder that samples at the fixed period given in the configuration. Starting checks for
 * offline devices, adds a cyclic refresh instruction to every bound variable, and then starts or
 * resumes the worker. Pausing and stopping wait for the worker and then remove that instruction
 * again. Each worker step samples and writes one record, checks the maximum recording time, and
 * waits until the next sample is due while posting progress.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderCallback;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.recorder.RecorderEvent;
import de.galrivio.sopas.datalogger.apiimpl.common.BusyWaitHelper;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.eventbus.EventBus;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CyclicRecorder extends AbstractRecorder {

  private static final Logger LOG = Logger.getLogger(CyclicRecorder.class.getName());
  private final DARefreshInstruction m_refreshInstruction;

  public CyclicRecorder(LoggerConfiguration config, IRecordOutput out, IRecorderUICallback uiCallback, IRecorderCallback callback) {
    super(config, out, uiCallback, callback);
    assert (config.getRecordingMode() == RecordingMode.CYCLIC);
    // One instance is kept, so the object added on start is the same one removed on pause or stop.
    // This field is still null while the base constructor runs.
    m_refreshInstruction = DARefreshInstruction.getCyclicInstance(config.getSamplePeriod());
  }

  @Override
  protected AbstractRecordingWorker createRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback) {
    return new CyclicRecordingWorker(config, out, callback);
  }

  @Override
  public void startRecording() {
    if (!mayStartRecording()) {
      return;
    }
    // Refresh is activated before the state is checked, so it is added even for states where the
    // switch below does nothing.
    activateRefresh();
    LoggerState l_loggerState = getState();
    switch (l_loggerState) {
      case NOT_STARTED:
        getWorker().start();
        break;
      case PAUSED:
        getWorker().resume();
        break;
      // A stopped or running worker is left alone; a stopped worker is not restarted here.
      case STOPPED:
        // fallthrough
      case RUNNING:
        // fallthrough
      default:
      break;

    }
  }

  @Override
  public void pauseRecording() {
    try {
      getWorker().syncPause();
      assert (getState() == LoggerState.PAUSED);
    } catch (InterruptedException e) {
      LOG.log(Level.WARNING, "Interrupt while waiting for recorder to pause.", e);
      return;
    } finally {
      // The finally block runs after an interrupt as well, so refresh is removed even when the
      // pause was not confirmed.
      deactivateRefresh();
    }
  }

  @Override
  public void stopRecording() {
    try {
      getWorker().syncStop();
      assert (getState() == LoggerState.STOPPED);
    } catch (InterruptedException e) {
      LOG.log(Level.WARNING, "Interrupt while waiting for recorder to finish.", e);
      return;
    } finally {
      deactivateRefresh();
    }
  }

  private void activateRefresh() {
    new ConfigVisitorStrategy() {
      @Override
      protected void visit(IDAVariable variable) {
        try {
          variable.addRefreshInstruction(m_refreshInstruction);
        } catch (DAInvalidTypeException e) {
          LOG.log(Level.SEVERE, new StringBuilder("Error activating refresh for variable ").append(variable.getName()).toString(), e);
        }
      }
    }.visitVariables();
  }

  private void deactivateRefresh() {
    new ConfigVisitorStrategy() {
      @Override
      protected void visit(IDAVariable variable) {
        try {
          variable.removeRefreshInstruction(m_refreshInstruction);
        } catch (DAInvalidTypeException e) {
          LOG.log(Level.WARNING, new StringBuilder("Error deactivating refresh for variable ").append(variable.getName()).toString(), e);
        }
      }
    }.visitVariables();
  }

  protected static class CyclicRecordingWorker extends AbstractRecordingWorker {

    private final BusyWaitHelper m_wait = new ProgressWait();
    private int m_samplePeriod;

    public CyclicRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback) {
      super(config, out, callback);
      m_samplePeriod = config.getSamplePeriod();
    }

    @Override
    public void syncStop() throws InterruptedException {
      // The stop flag is set first, and the pending wait is then interrupted so the worker does
      // not sleep out the rest of the sample period. After that, the base class waits for the
      // stop.
      stop();
      m_wait.interruptWaiting();
      super.syncStop();
    }

    @Override
    protected void workImpl() throws DataloggerException, InterruptedException {
      long l_recordedTimestamp = sampleAndRecord();
      stopIfMaxRecordingTimeReached();
      // A failed sample returns -1, so the wait is skipped and the next sample is attempted
      // immediately.
      if (l_recordedTimestamp > 0) {
        long l_currentTime = System.currentTimeMillis();
        // For a record at 10000 with a period of 500 and a current time of 10120, the next sample
        // is due in 380 ms. The timing is measured from the record's timestamp, not from when this
        // step began.
        long l_timeUntilNextSample = l_recordedTimestamp + m_samplePeriod - l_currentTime;
        // The elapsed recording time, handed to the wait so the progress it reports continues from
        // here.
        long l_progressOffset = l_currentTime - getRecordingStartTime();
        m_wait.waitFor(l_timeUntilNextSample, l_progressOffset);
      }
    }

    private final class ProgressWait extends BusyWaitHelper {

      @Override
      protected void progress(long progress) {
        // Pairs the wait helper's progress value with the current record count, so progress keeps
        // updating between samples.
        EventBus.post(new RecorderEvent.RecordingProgress(progress, CyclicRecordingWorker.this.getRecordCount()));
      }

    }

  } // CyclicRecordingWorker


}
