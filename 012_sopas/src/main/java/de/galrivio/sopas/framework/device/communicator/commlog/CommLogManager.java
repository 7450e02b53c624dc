/*
 * Turns communication logging on and off from two user preferences, the active flag and the output
 * file path, and routes data from registered connections into one CommLogRecorder. initialize
 * registers a preference listener and applies the current settings; each later change of either
 * key re-applies them through updateRecordingState, and terminate unregisters and stops. While
 * recording, every observed connection has the recorder set as its only listener, and halts
 * reported by the recorder are posted to the EventBus as CommLogEvent instances.
 */
package de.galrivio.sopas.framework.device.communicator.commlog;

import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.scl.ICommLogObservable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

public class CommLogManager implements ICommLogRecorderCallback {

    private static final Logger LOG = 
            Logger.getLogger(CommLogManager.class.getName());
    
    private static final String KEY_LOG_ACTIVE =
            "Communication/Log/Active";
    
    private static final String KEY_LOG_OUTFILE =
            "Communication/Log/Outfile";
    
    private final PreferenceChangeListener m_listener = 
            new PreferencesObserver();
        
    private final CommLogRecorder m_recorder = 
            new CommLogRecorder(this);
    
    /**
     * Connections registered by addObservable; add and remove are synchronized, while
     * startRecording and stopRecording walk the list to attach or detach the recorder.
     */
    private final List<ICommLogObservable> m_observedConnections =
            new ArrayList<ICommLogObservable>();
    
    public void initialize() {
        LOG.log(Level.INFO, "Initializing CommLogManager.");
        ETPrefs.addUserPreferenceChangeListener(KEY_LOG_ACTIVE, m_listener);
        ETPrefs.addUserPreferenceChangeListener(KEY_LOG_OUTFILE, m_listener);
        // Applies the stored preferences once at startup, since the listener only reacts to later
        // changes.
        updateRecordingState();
    }
    
    public void terminate() {
        LOG.log(Level.INFO, "Terminating CommLogManager.");
        ETPrefs.removeUserPreferenceChangeListener(KEY_LOG_ACTIVE, m_listener);
        ETPrefs.removeUserPreferenceChangeListener(KEY_LOG_OUTFILE, m_listener);
        // Stops only a running recorder; the preference listeners are removed first so no change
        // can restart it meanwhile.
        if (m_recorder.isActive()) {
            stopRecording();
        }
    }

    public void updateRecordingState() {
        boolean l_recordingActive = 
                Boolean.valueOf(ETPrefs.getUserSetting(KEY_LOG_ACTIVE, "False"));
        String l_fileName = ETPrefs.getUserSetting(KEY_LOG_OUTFILE);
        // A missing or empty path posts NoLogfileError and leaves any current recording untouched,
        // whatever the active flag says.
        if (l_fileName == null || l_fileName.isEmpty()) {
            LOG.log(Level.INFO, "Cannot activate recording, there is no Logfile configured.");
            EventBus.post(new CommLogEvent.NoLogfileError());
            return;
        }
        
        File l_outFile = new File(l_fileName);
        
        // Restarts when the flag or the file changed: recording to a.log with the path switched to
        // b.log stops, then starts on b.log; with the flag off and nothing running, getOutFile is
        // null, so the branch is entered but neither step runs.
        if (l_recordingActive != m_recorder.isActive() || !l_outFile.equals(m_recorder.getOutFile())) {
            if (m_recorder.isActive()) {
                stopRecording();
            }
            if (l_recordingActive) {
                startRecording(l_outFile);
            }
        }
    }
    
    private void startRecording(File outFile) {
        LOG.log(Level.INFO, "Starting to record communication data.");
        m_recorder.startRecording(outFile);
        for (ICommLogObservable cs: m_observedConnections) {
            // setListener replaces every listener on the connection, so the recorder becomes its
            // only one.
            cs.setListener(m_recorder);
        }
    }

    private void stopRecording() {
        LOG.log(Level.INFO, "Stopping to record communication data.");
        // Connections are detached before the recorder stops, so no new data is offered while the
        // writer shuts down.
        for (ICommLogObservable cs: m_observedConnections) {
            cs.setListener(null);
        }
        m_recorder.stopRecording();
    }
    
    private class PreferencesObserver implements PreferenceChangeListener {

        @Override
        public void preferenceChange(PreferenceChangeEvent evt) {
            LOG.log(Level.INFO, "Communication Logging preference changed.");
            updateRecordingState();
        }
        
    }

    /**
     * Both halt methods run on the writer thread after the recorder has already shut itself down;
     * the active preference stays on, so the next updateRecordingState starts a new recording.
     */
    @Override
    public void haltDueToError(IOException e) {
        EventBus.post(new CommLogEvent.WriteError(e));
    }

    @Override
    public void haltDueToSizeLimitReached(int lineCount, int maxLineCount) {
        EventBus.post(new CommLogEvent.MaxLinecountExceeded(lineCount, maxLineCount));
    }

    @Override
    public synchronized void addObservable(ICommLogObservable observable) {
        m_observedConnections.add(observable);
        // Decides from the preference, not from whether the recorder runs, so a connection added
        // after a halt still gets the recorder, which ignores its data until recording restarts.
        boolean l_recordingActive = 
            Boolean.valueOf(ETPrefs.getUserSetting(KEY_LOG_ACTIVE, "False"));
        if (l_recordingActive) {
            observable.setListener(m_recorder);
        }
    }

    @Override
    public synchronized boolean removeObservable(ICommLogObservable observable) {
        // Only drops the connection from the list; a recorder already set as its listener stays
        // set.
        return m_observedConnections.remove(observable);
    }
    
}
