/*
 * Holds the data shared between the UI and the download procedure: a fixed device adapter and
 * task, plus a selected service pack file, the parsed service pack, an optional log file and the
 * last device status, all of which start out null. DownloadProcedure.run throws if the device
 * status is unset, and only writes a log when a log file is set. Only the selected file's path
 * outlives the session, written to the user preferences by storeToPrefs and read back by
 * loadFromPrefs.
 */
package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.div06.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.etlogic.firmwaredownload.FirmwareDownloadTask;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class FwUpdateModel implements IFwUpdateModel {

    /**
     * Preference node that holds the stored selected file path.
     */
    private static final String PREFS_ROOT = "FirmwareDownload/div06/1.0";
    private static final String PREFS_KEY_SELECTED_SSP_FILE = "SelectedSspFile";

    private final IDeviceAdapter m_device;
    private File m_selectedFile;
    private ISickServicePack m_servicePack;
    private File m_logFile;
    private IDeviceStatus m_deviceStatus;
    private FirmwareDownloadTask m_task;
    
    /**
     * Creates the model.
     * 
     * @param device
     *            The DeviceAdapter which shall be used for this Firmware update.
     * @param task
     *            passed task
     */
    public FwUpdateModel(IDeviceAdapter device, FirmwareDownloadTask task) {
        m_device = device;
        m_selectedFile = null;
        m_servicePack = null;
        m_logFile = null;
        m_deviceStatus = null;
        m_task = task;
    }

    /** Getter. */
    public IDeviceAdapter getDevice() {
        return m_device;
    }
    
    /** Getter. */
    public FirmwareDownloadTask getTask() {
        return m_task;
    }

    /** Getter. */
    public File getSelectedFile() {
        return m_selectedFile;
    }

    /** Setter. */
    public void setSelectedFile(File f) {
        m_selectedFile = f;
    }

    /** Getter. */
    public ISickServicePack getServicePack() {
        return m_servicePack;
    }

    /** Setter. */
    public void setServicePack(ISickServicePack pack) {
        m_servicePack = pack;
    }    

    /** Getter. */
    public File getLogFile() {
        return m_logFile;
    }

    /** Setter. */
    public void setLogFile(File file) {
        m_logFile = file;
    }

    /** Getter. */
    public IDeviceStatus getDeviceStatus() {
        return m_deviceStatus;
    }

    /** Setter. */
    public void setDeviceStatus(IDeviceStatus status) {
        m_deviceStatus = status;
    }

    public void loadFromPrefs() {
        Preferences l_prefsBase = ETPrefs.getUserPrefs(PREFS_ROOT);
        String l_strSelectedFile = l_prefsBase.get(PREFS_KEY_SELECTED_SSP_FILE, null);
        // If no path is stored, the selection is reset to null, replacing any file set earlier.
        if (l_strSelectedFile != null) {
            m_selectedFile = new File(l_strSelectedFile);
        } else {
            m_selectedFile = null;
        }
    }

    public void storeToPrefs() {
        Preferences l_prefsBase = ETPrefs.getUserPrefs(PREFS_ROOT);
        // A null selection leaves the stored key in place, so the previously saved path stays in
        // the preferences.
        if (m_selectedFile != null) {
            l_prefsBase.put(PREFS_KEY_SELECTED_SSP_FILE, m_selectedFile.getAbsolutePath());
        }
        try {
            // Any BackingStoreException is swallowed, so the caller is not told when the path
            // could not be persisted.
            l_prefsBase.flush();
        } catch (BackingStoreException e) {
            // intentionlly ignored
        }
    }

}
