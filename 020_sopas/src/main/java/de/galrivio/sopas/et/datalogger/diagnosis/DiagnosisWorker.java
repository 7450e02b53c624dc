/*
 * Records device variables for a fixed time on a background thread, then exports the recording as
 * a ZIP file and reports each stage through IDiagnosisProgress. runDiagnosis lets only one run go
 * at a time, using an atomic flag. It stops other datalogger activities, rewrites the project's
 * datalogger configuration and records into a database in a temporary folder. It exports only if
 * recording succeeded and was not cancelled, and always deletes the temporary folder afterwards.
 * Recorder and exporter events arrive over the event bus, and local subscriber classes handle them
 * only while their phase lasts. cancelDiagnosis sets a flag that the exporter polls through
 * isCancelled, and it stops the active recorder through a shared reference.
 */
package de.galrivio.sopas.et.datalogger.diagnosis;

import com.google.common.eventbus.Subscribe;
import com.google.common.io.Files;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.export.ExporterEvent;
import de.galrivio.sopas.datalogger.api.export.ICancelExportCallback;
import de.galrivio.sopas.datalogger.api.export.IExporter;
import de.galrivio.sopas.datalogger.api.recorder.IRecorder;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.recorder.RecorderEvent;
import de.galrivio.sopas.datalogger.frontend.DataloggerUIModel;
import de.galrivio.sopas.datalogger.frontend.common.TimeStampNumberFormat;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.eventbus.RunInFXAT;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class DiagnosisWorker implements ICancelExportCallback {
  
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DiagnosisWorker.class);

  private static final Logger LOG = Logger.getLogger(DiagnosisWorker.class.getName());
  private static final String DIAGNOSIS_DATABASE_NAME = "Diagnosis";
  private static int ms_diagnosisTime = 300000; //5min
  private static final int DIAGNOSIS_SAMPLE_PERIOD = 1000;
    
  static {
    // The property is read once, when the class loads. A value such as 60000 gives one-minute
    // recordings in place of the 300000 default; a non-numeric value is logged and the default
    // kept.
    String l_diagTimeStr = System.getProperty("diagnosisTime");
    if (l_diagTimeStr != null) {
      try {
        int l_diagTime = Integer.parseInt(l_diagTimeStr);
        ms_diagnosisTime = l_diagTime;
      }
      catch(NumberFormatException e) {
        LOG.log(Level.WARNING, "Invalid system property 'diagnosisTime'", e);
      }
    }
  }

  private final Project                    m_project;
  /**
   * Set in runDiagnosis and cleared in the worker thread's finally block, so each worker runs at
   * most one diagnosis at a time.
   */
  private AtomicBoolean                    m_diagnosisRunning;
  private volatile boolean                 m_cancelled;
  /**
   * Holds a recorder only while recordDiagnosisData is recording, so cancelDiagnosis can stop it
   * from another thread.
   */
  private AtomicReference<IRecorder>       m_recorder;
  /**
   * Created lazily by getTempFolder and deleted and reset to null at the end of each run.
   */
  private File                             m_tempFolder = null;

  public DiagnosisWorker(Project project) {
    m_project = project;
    m_diagnosisRunning = new AtomicBoolean(false);
    m_recorder = new AtomicReference<IRecorder>(null);
  }

  /**
   * Overwrites the shared logger configuration: all previously configured variables are removed,
   * then each name the device resolves is added. Unknown names are logged and skipped, so an empty
   * or fully unmatched profile leaves no variables configured.
   */
  private void configure(Map<ICoreDevice, List<String>> diagnosisProfiles) {
    IMutableLoggerConfiguration l_configuration = getDatalogger().getConfiguration();
    l_configuration.setComment(RES.getString("diagnosisworker.recordingcomment"));
    l_configuration.setMaxRecordingTime(ms_diagnosisTime);
    l_configuration.setRecordingMode(RecordingMode.CYCLIC);
    l_configuration.setSamplePeriod(DIAGNOSIS_SAMPLE_PERIOD);

    l_configuration.removeAll();
    for (Map.Entry<ICoreDevice, List<String>> e : diagnosisProfiles.entrySet()) {
      ICoreDevice l_device = e.getKey();
      List<String> l_profile = e.getValue();
      for (String l_varName : l_profile) {
        IDAVariable l_variable = l_device.getVariable(l_varName);
        if (l_variable != null) {
          l_configuration.addVariable(l_device, l_variable);
        }
        else {
          LOG.log(Level.WARNING, new StringBuilder("Variable from Diagnosis profile not found in device: ").append(l_varName).toString());
        }
      }            
    }    
  }
  
  /**
   * Returns at once while the work runs on a new thread, and throws IllegalStateException if a run
   * is already active. The cancel flag is reset before the thread starts, so a cancel from an
   * earlier run does not end this one.
   */
  public void runDiagnosis(final File targetFileName, final Map<ICoreDevice, List<String>> diagnosisProfiles, final IDiagnosisProgress progress) {
    if (!m_diagnosisRunning.compareAndSet(false, true))
      throw new IllegalStateException("Diagnosis is already running.");
    m_cancelled = false;
    
    new Thread() {
      @Override
      public void run() {        
        progress.setWorkActive(true);
                
        DataloggerUIModel l_dataLoggerUIModel = AppContext.getBean("DataLoggerUIModel", DataloggerUIModel.class);
        // Other datalogger activities are stopped before the shared configuration is rewritten
        // underneath them.
        l_dataLoggerUIModel.stopAllActvities();
        
        configure(diagnosisProfiles);
        
        try {          
          IRecording l_recording = recordDiagnosisData(progress);
          // A null recording means recording failed and its error was already reported, so export
          // is skipped then, as it is after a cancel.
          if (l_recording != null && !m_cancelled)
            exportRecording(l_recording, targetFileName, progress);
        }
        finally {
          // Clearing the flag in finally allows a new run even after an unexpected exception.
          // Failing to delete the temporary folder is only logged.
          m_diagnosisRunning.set(false);
          if (m_tempFolder != null) { 
            try {
              FileUtils.deleteDirectory(m_tempFolder);
            }
            catch (IOException e) {
              LOG.log(Level.WARNING, new StringBuilder("Error deleting temporary data folder: ").append(m_tempFolder).toString());
            }
            m_tempFolder = null;
          }
          if (m_cancelled) 
            progress.setMessage(RES.getString("diagnosisworker.diagnosiscancelled"));
          progress.setWorkActive(false);          
        }
      }
    }.start();
  }
     
  public boolean isDiagnosisRunning() {
    return m_diagnosisRunning.get();
  }
  
  /**
   * During recording this ends the recording early. During export the exporter sees the flag
   * through isCancelled, because this worker is passed to it as the cancel callback.
   */
  public void cancelDiagnosis() {
    m_cancelled = true;
    IRecorder l_recorder = m_recorder.get();
    if (l_recorder != null)
      l_recorder.stopRecording();
  }
  
  @Override
  public boolean isCancelled() {
    return m_cancelled;
  }

  /**
   * Blocks until the recorder stops and returns its recording. On a DataloggerException it reports
   * the error to progress and returns null.
   */
  private IRecording recordDiagnosisData(final IDiagnosisProgress progress) {    
    try {
      File l_databaseName = new File(getTempFolder(), DIAGNOSIS_DATABASE_NAME);
      progress.setMessage(RES.getString("diagnosisworker.recordingstart"));
      IRecorder l_recorder = createRecorder(l_databaseName);     
      final long l_recordingTime = l_recorder.getConfiguration().getMaxRecordingTime();     
       
      class RecorderEventSubscriber {
        private final TimeStampNumberFormat m_timestampFormat = new TimeStampNumberFormat();
        private final long m_recordingTime;
        private final IDiagnosisProgress m_progress;
        private final String m_recordingTimeString;
        
        public RecorderEventSubscriber(long recordingTime, IDiagnosisProgress p) {
          m_recordingTime = recordingTime;
          m_progress = p;
          m_recordingTimeString = m_timestampFormat.format(m_recordingTime);
        }
        
        @Subscribe
        @RunInFXAT
        public void onEvent(RecorderEvent event) {
          if (event instanceof RecorderEvent.RecordingError) {
            RecorderEvent.RecordingError l_event = (RecorderEvent.RecordingError) event;
            m_progress.showError(l_event.getReason());
          }
          else if (event instanceof RecorderEvent.RecordingProgress) {
            RecorderEvent.RecordingProgress l_event = (RecorderEvent.RecordingProgress) event;
            long l_recordedTime = l_event.getRecordingTime();
            // Example: 150000 recorded out of 300000 gives 50 percent.
            long l_progressPercentage = (l_recordedTime * 100) / m_recordingTime;
            m_progress.setProgress((int) l_progressPercentage);

            String l_recordedTimeString = m_timestampFormat.format(l_recordedTime);
            
            String l_message = RES.getMessage("diagnosisworker.recordingprogress_2", l_recordedTimeString, m_recordingTimeString);            
            m_progress.setMessage(l_message); 
          }
        }
      }
      RecorderEventSubscriber l_subscriber = new RecorderEventSubscriber(l_recordingTime, progress);
      
      // The recorder is published and the subscriber registered only for the span of the
      // recording. The finally block clears both, so later events and cancels never reach this
      // recorder.
      m_recorder.set(l_recorder);            
      EventBus.register(l_subscriber);      
      try {
        recordSynchron(l_recorder);
        return l_recorder.getRecording();
      }
      finally {
        m_recorder.set(null);
        EventBus.unregister(l_subscriber);
      }     
    }
    catch (DataloggerException e) {
      LOG.log(Level.WARNING, "Error recording the diagnosis data.", e);
      progress.showError(e);
      return null;
    }
  }
  
  /**
   * The callback always confirms, so recording starts without a prompt even when some devices are
   * offline.
   */
  private IRecorder createRecorder(File databaseName) throws DataloggerException {
    IRecorderUICallback l_callback = new IRecorderUICallback() {        
      @Override
      public boolean confirmStartRecordingWithOfflineDevices(Collection<DeviceInfo> offlineDeviceInfos) {
        return true; //record always
      }      
    };      
    return getDatalogger().createRecorder(FileFormat.DATABASE, databaseName, l_callback);
  }
  
  /**
   * Blocks the calling thread until the recorder reports STOPPED or a timeout passes. A maximum
   * recording time that is not positive is rejected, since it sets that timeout.
   */
  private void recordSynchron(final IRecorder recorder) {
    long l_recordingTimeout = recorder.getConfiguration().getMaxRecordingTime();
    if (l_recordingTimeout <= 0) {
      throw new IllegalArgumentException("The recorder is configured without maxRecordingTime.");
    }

    CountDownLatch l_recorderStoppedLatch = new CountDownLatch(1);
    // Allows 2000 ms beyond the recording time, for example 302000 for the default. If no stop is
    // seen by then, the recorder is stopped by force and the wait goes on for up to 2000 ms more.
    long l_latchTimeout = l_recordingTimeout + 2000;

    class StopSubscriber {
      @Subscribe @RunInFXAT
      public void onEvent(RecorderEvent.RecordingStateChanged event) {
        if (event.getState() == LoggerState.STOPPED)
          l_recorderStoppedLatch.countDown();
      }
    };
    StopSubscriber l_stopSubscriber = new StopSubscriber();
    
    EventBus.register(l_stopSubscriber);
    try {      
      recorder.startRecording();
      if (!l_recorderStoppedLatch.await(l_latchTimeout, TimeUnit.MILLISECONDS)) {
        recorder.stopRecording();
        l_recorderStoppedLatch.await(2000, TimeUnit.MILLISECONDS);
      }
    }
    catch (InterruptedException e) {
     // An interrupt ends the wait early; the caller still asks the recorder for whatever recording
     // it holds.
     return;
    }
    finally {
      EventBus.unregister(l_stopSubscriber);
    }
  }

  /**
   * Exports with default split options into a ZIP at targetFileName, forwarding exporter progress
   * percentages and messages. A DataloggerException is reported and logged, not rethrown, and in
   * that case no completion message is shown.
   */
  private void exportRecording(final IRecording recording, final File targetFileName, final IDiagnosisProgress progress) {
    if (recording == null) {
      throw new IllegalArgumentException("Given recording is null.");
    }
    try {
      IExporter l_exporter = getDatalogger().createExporter(recording);
      l_exporter.getSplitOptions().setToDefaults();
      class ExporterEventSubscriber {
        @Subscribe @RunInFXAT
        public void onEvent(ExporterEvent event) {
          switch (event.getKind()) {
          case PROGRESS:
            ExporterEvent.ExportProgress l_exportProgress = (ExporterEvent.ExportProgress)event;
            progress.setProgress(l_exportProgress.getPercentageCompleted());
            break;
          case MESSAGE:
            ExporterEvent.ExportMessage l_exportMessage = (ExporterEvent.ExportMessage)event;
            // The message enum's name is used as the resource key, and its arguments fill the
            // message.
            String l_message = RES.getMessage(l_exportMessage.getMessage().name(), l_exportMessage.getArgs());
            progress.setMessage(l_message);
            break;
          default:
            break;
          }
        }
      };
      ExporterEventSubscriber l_subscriber = new ExporterEventSubscriber();

      EventBus.register(l_subscriber);
      try {
        l_exporter.doExport(targetFileName, FileFormat.ZIP, this);
      }
      finally {
        EventBus.unregister(l_subscriber);
      }

      String l_exportPath = targetFileName.getParentFile().getAbsolutePath();
      progress.setMessage(RES.getMessage("diagnosisworker.diagnosiscomplete_1", l_exportPath));
    }
    catch (DataloggerException e) {
      progress.showError(e);
      LOG.log(Level.WARNING, "Error exporting diagnosis data.", e);
    }
  }

  /**
   * The datalogger belongs to the project, so configuring it changes the project's own logger
   * settings.
   */
  private IDatalogger getDatalogger() {
    return m_project.getDataLogger();
  }
  
  /**
   * The first call in a run creates the directory, and later calls reuse it until runDiagnosis's
   * finally block deletes it.
   */
  private File getTempFolder() {
    if (m_tempFolder == null)
      m_tempFolder = Files.createTempDir();
    return m_tempFolder;
  }
}
