package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.datalogger.api.export.ExportFilenameBuilder;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;

/**
 * Model for the diagnostic data download wizard.
 *
 */
public class DiagnosisWizardModel {
    private static final String DEFAULT_PROFILE = "default";
    private final DiagnosisWorker m_diagnosisWorker;
    private final Map<ICoreDevice, List<String>> m_diagnosisProfilesByDevice;
    private final Map<IETDevice, List<String>> m_diagnosisProfilesByETDevice;
    private File m_targetFileName;

    /**
     * With this constructor the model has no devices and a worker without a project. The target is
     * "Diagnosis", relative to the working directory.
     */
    DiagnosisWizardModel() {
        m_diagnosisWorker = new DiagnosisWorker(null);
        m_diagnosisProfilesByDevice = new LinkedHashMap<ICoreDevice, List<String>>();
        m_diagnosisProfilesByETDevice = new LinkedHashMap<IETDevice, List<String>>();
        m_targetFileName = new File("Diagnosis");
    }

    /**
     * Create a new diagnosis model for the devices of the given project.
     *
     * @param project
     *            The project whose devices are checked for a diagnosis profile.
     * @param worker
     *            The worker thread that runs the diagnosis data download.
     */
    public DiagnosisWizardModel(Project project, DiagnosisWorker worker) {
        // Linked maps keep the project's device order, so the device list and the file name
        // proposal follow that order.
        m_diagnosisProfilesByDevice = new LinkedHashMap<ICoreDevice, List<String>>();
        m_diagnosisProfilesByETDevice = new LinkedHashMap<IETDevice, List<String>>();
        m_diagnosisWorker = worker;
        for (IETDevice d : project.getAvailableDevices()) {
            // Only devices with a non-empty "default" diagnosis profile take part; other devices
            // are skipped.
            List<String> l_diagnosisProfile = getDiagnosisProfile(d, DEFAULT_PROFILE);
            if (l_diagnosisProfile != null && !l_diagnosisProfile.isEmpty()) {
                // Both maps hold the same profile list. If two ET devices share a core device, the
                // core-keyed map keeps only the last profile put.
                m_diagnosisProfilesByDevice.put(d.getCoreDevice(), l_diagnosisProfile);
                m_diagnosisProfilesByETDevice.put(d, l_diagnosisProfile);
            }
        }
        Set<ICoreDevice> l_diagnosisDevices = m_diagnosisProfilesByDevice.keySet();
        String l_proposedFileName = ExportFilenameBuilder
                .createFileNameProposalFromDevices(l_diagnosisDevices);
        // Only the folder of the last target is reused; the file name is always proposed again
        // from the devices. If the stored path has no parent, the File constructor gets a null
        // parent and the target is just the proposed name.
        String l_lastFileName = ETPrefs.getUserSetting("Diagnosis/TargetFile", null);
        File l_outputPath;
        if (l_lastFileName != null) {
            l_outputPath = new File(l_lastFileName).getParentFile();
        } else {
            l_outputPath = ETFolders.getUserDocumentsFolder();
        }
        m_targetFileName = new File(l_outputPath, l_proposedFileName);
    }

    private List<String> getDiagnosisProfile(IETDevice device, String profileName) {
        // A device without a profile table yields null, which the caller treats like an empty
        // profile.
        Map<String, List<String>> l_allProfiles = device.getUI().getVidInfo().getDiagnosisProfiles();
        if (l_allProfiles != null) {
            return l_allProfiles.get(profileName);
        }
        return null;
    }

    public File getTargetFileName() {
        return m_targetFileName;
    }

    public void setTargetFileName(File file) {
        m_targetFileName = file;
    }

    /**
     * Returns all configured devices.
     *
     * @return All devices that are configured for diagnosis data download.
     */
    public IDADevice[] getDiagnosisDevices() {
        return m_diagnosisProfilesByDevice.keySet().toArray(new IDADevice[0]);
    }

    /**
     * Returns all configured devices.
     *
     * @return All devices that are configured for diagnosis data download.
     */
    public IETDevice[] getDiagnosisETDevices() {
        return m_diagnosisProfilesByETDevice.keySet().toArray(new IETDevice[0]);
    }

    public boolean isDiagnosisRunning() {
        return m_diagnosisWorker.isDiagnosisRunning();
    }

    /**
     * Cancels the running diagnosis data download. Does nothing if no
     * diagnostics are running currently.
     */
    public void cancelDiagnosis() {
        m_diagnosisWorker.cancelDiagnosis();
    }

    /**
     * Starts the whole diagnosis process. All diagnostic data is downloaded
     * from all devices and saved in the given file.
     *
     * @param progress
     *            Must not be null. The callbacks will be called during the
     *            whole progress from the worker thread, so if the callbacks
     *            modify some UI objects, do it on the FX application thread.
     */
    public void startDiagnosis(final IDiagnosisProgress progress) {
        // The path is stored before the download starts, so the next wizard proposes this folder
        // even if the download fails.
        ETPrefs.setUserSetting("Diagnosis/TargetFile", m_targetFileName.getPath());
        // The download call is posted to the FX application thread. The target file is read when
        // the runnable runs, not when this method is called.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                m_diagnosisWorker.runDiagnosis(m_targetFileName, m_diagnosisProfilesByDevice,
                        progress);
            }
        });
    }
}
