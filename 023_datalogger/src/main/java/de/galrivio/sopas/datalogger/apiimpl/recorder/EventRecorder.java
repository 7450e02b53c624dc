/*
 * Records a sample whenever a watched device variable reports a change, rather than on a timer.
 * Starting registers a listener and an event refresh instruction on every configured variable that
 * provides events, then starts or resumes the worker according to the logger state. Each value
 * change calls triggerSample, which sets a flag under the worker's monitor and wakes it. The
 * worker posts progress on each pass and samples only when the flag was set. Pausing and stopping
 * detach the listeners before waiting for the worker, so no new triggers arrive while it winds
 * down.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderCallback;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.recorder.RecorderEvent;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.eventbus.EventBus;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recorder which polls the recordable elements every time an event takes place.
 *
 */
public class EventRecorder extends AbstractRecorder {

    private static final Logger LOG = Logger.getLogger(EventRecorder.class.getName());

    private DAVariableListener m_variableListener;

    private EventRecordingWorker m_recordingWorker;

    public EventRecorder(LoggerConfiguration config, IRecordOutput out, IRecorderUICallback uiCallback, IRecorderCallback callback) {
        super(config, out, uiCallback, callback);
        assert(config.getRecordingMode() == RecordingMode.BY_EVENT);
        // The listener ignores the source and value: any change on any registered variable simply
        // requests one full sample of all recordable elements.
        m_variableListener = new DAVariableListener() {

            @Override
            public void valueChanged(IDAVariable source, IDANode value) {
                triggerSample();
            }
        };
    }

    @Override
    protected AbstractRecordingWorker createRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback) {
        // Kept in a typed field as well as returned, so triggerSample can reach the event-specific
        // worker without casting.
        m_recordingWorker = new EventRecordingWorker(config, out, callback);
        return m_recordingWorker;
    }

    @Override
    public void startRecording() {
        if (!mayStartRecording())
        {
            return;
        }
        // Listeners are attached before the worker starts or resumes, so changes that arrive
        // during startup are already captured as triggers.
        registerEvents();
        LoggerState l_loggerState = getState();
        switch (l_loggerState)
        {
            case NOT_STARTED:
                getWorker().start();
                break;
            case PAUSED:
                getWorker().resume();
                break;
            default:
                // logger is not in a state which might be started..
                break;
        }
    }

    @Override
    public void pauseRecording() {
        // Detaching first stops new triggers from reaching a worker that is about to pause.
        unregisterEvents();
        try {
            getWorker().syncPause();
        }
        catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Interrupt while waiting for recorder to pause.", e);
        }
    }

    @Override
    public void stopRecording() {
        unregisterEvents();
        try {
            getWorker().syncStop();
        }
        catch (InterruptedException e) {
            LOG.log(Level.WARNING, "Interrupt while waiting for recorder to finish.", e);
        }
    }

    void triggerSample() {
        // Reads the field once into a local so the null check and the call use the same reference.
        EventRecordingWorker l_worker = m_recordingWorker;
        if (l_worker != null) {
            l_worker.triggerSample();
        }
    }

    private void registerEvents() {
        new ConfigVisitorStrategy() {

            @Override
            protected void visit(IDAVariable variable) {
                try {
                    // Variables that cannot provide events are skipped; they get neither a refresh
                    // instruction nor a listener.
                    if (variable.isEventProvided()) {
                        variable.addRefreshInstruction(DARefreshInstruction.EVENT);
                        variable.addVariableListener(m_variableListener);
                    }
                }
                catch (DAInvalidTypeException e) {
                    LOG.log(Level.WARNING, "Error activating refresh for variable " + variable.getName(), e);
                }
            }
        }.visitVariables();
    }

    private void unregisterEvents() {
        new ConfigVisitorStrategy() {

            @Override
            protected void visit(IDAVariable variable) {
                try {
                    if (variable.isEventProvided()) {
                        variable.removeRefreshInstruction(DARefreshInstruction.EVENT);
                        // The same listener instance added in registerEvents is removed here, so
                        // the two must stay symmetric.
                        variable.removeVariableListener(m_variableListener);
                    }
                }
                catch (DAInvalidTypeException e) {
                    LOG.log(Level.WARNING, "Error activating refresh for variable " + variable.getName(), e);
                }
            }
        }.visitVariables();
    }

    private static final class EventRecordingWorker extends AbstractRecordingWorker {

        /**
         * Upper bound in milliseconds on how long one pass waits for a trigger, so progress is
         * posted at least about every 500 ms while idle.
         */
        private static final int PROGRESS_TIMESLICE = 500;

        private Object m_sampleMonitor;
        /**
         * Single pending-sample flag guarded by m_sampleMonitor; several triggers arriving before
         * the worker consumes it collapse into one sample.
         */
        private boolean m_doSample;

        public EventRecordingWorker(LoggerConfiguration config, IRecordOutput out, IRecorderCallback callback) {
            super(config, out, callback);
            m_sampleMonitor = new Object();
        }

        public void triggerSample() {
            // Setting the flag inside the monitor means a trigger sent while the worker is not
            // waiting is still seen on its next check.
            synchronized (m_sampleMonitor) {
                m_doSample = true;
                m_sampleMonitor.notify();
            }
        }

        @Override
        protected void workImpl() throws DataloggerException, InterruptedException {
            stopIfMaxRecordingTimeReached();
            synchronized (m_sampleMonitor) {
                // If a trigger is already pending, the wait is skipped and the sample is taken at
                // once.
                if (!m_doSample) {
                    // wait a reasonable time so we can publish status to whoever is interested..
                    m_sampleMonitor.wait(PROGRESS_TIMESLICE);
                }
                // publish current monitoring status..
                long l_progress = System.currentTimeMillis() - getRecordingStartTime();
                // Progress is elapsed time since recording start, e.g. a start of 1000 and a
                // current time of 3500 gives 2500 ms, posted with the current record count.
                EventBus.post(new RecorderEvent.RecordingProgress(l_progress, getRecordCount()));

                // only sample if wait was actually notified..
                if (!m_doSample) {
                    // Reached on a timeout or a spurious wakeup; the pass ends without sampling.
                    return;
                }
                // consume trigger!
                m_doSample = false;
            }
            // Sampling runs outside the monitor, so triggerSample callers are not blocked while
            // the record is taken.
            sampleAndRecord();
        }

    }

}
