package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Data model implementation. 
 *
 */
public final class FwUpdateModel implements IFwUpdateModel {
	/** preferences root node name */
	private static final String PREFS_ROOT = "div06/firmwareupdate/1.0";
	/** preference file entry (last selected *.ssp file) */
	private static final String KEY_SELECTED_FILE = "SelectedFile";
	
	/** LD device adapter */
	private final IDeviceAdapter m_device;	
	/** current ssp file */
	private File m_selectedFile;
	/** parsed ssp file */
	private ISickServicePack m_servicePack;
	/** selected log file */
	private File m_logFile;
	
	/**
	 * Held in memory only. Neither loadFromPrefs nor storeToPrefs touches it.
	 */
	private String m_password;
	
	/**
	 * Constructs FirmwareUpdateModel.
	 * @param device SOPAS device to update
	 */
	public FwUpdateModel(IDeviceAdapter device) {
		m_device = device;
		m_selectedFile = null;
		// getServicePack returns null until setServicePack is called.
		m_servicePack = null;
	}

	public String getPassword()
	{
		return m_password;
	}

	public void setPassword(String l_password)
	{
		this.m_password = l_password;
	}
	
	/**
	 * device adapter getter
	 * @return device adapter
	 */
	public IDeviceAdapter getDevice() {
		return m_device;
	}
	
	/**
	 * selected file getter
	 * @return selected ssp file
	 */
	public File getSelectedFile() {
		return m_selectedFile;
	}
	
	/**
	 * selected file setter
	 * @param file
	 */
	public void setSelectedFile(File file) {
		m_selectedFile = file;
	}
	
	/**
	 * service pack getter
	 * @return parsed ssp file
	 */
	public ISickServicePack getServicePack() {
		return m_servicePack;
	}
	
	/**
	 * service pack setter
	 * @param servicePack
	 */
	public void setServicePack(ISickServicePack servicePack) {
		m_servicePack = servicePack;
	}
	
	/**
	 * Loads preferences.
	 */
	public void loadFromPrefs() {
		Preferences l_prefsBase = ETPrefs.getUserPrefs(PREFS_ROOT);
		
		// get last selected file
		String l_strSelectedFile = l_prefsBase.get(KEY_SELECTED_FILE, null);
		// A missing entry resets any previously set file to null.
		if (null != l_strSelectedFile) {
			m_selectedFile = new File(l_strSelectedFile);
		} else {
			m_selectedFile = null;
		}
	}
	
	/**
	 * Stores preferences.
	 */
	public void storeToPrefs() {
		Preferences l_prefsBase = ETPrefs.getUserPrefs(PREFS_ROOT);
		
		// store last selected file
		if (null != m_selectedFile) {
			// With no file selected, the previously stored path is left in place, not removed.
			l_prefsBase.put(KEY_SELECTED_FILE, m_selectedFile.getAbsolutePath());
		}
		
		try {
			// A failed flush is ignored, so the path may not be persisted.
			l_prefsBase.flush();
		} catch (BackingStoreException ex) {
			; //NOP
		}
	}

	/**
	 * log file setter
	 * @param file file to save log to
	 */
	public void setLogFile(File file) {
		m_logFile = file;
	}

	/**
	 * log file getter
	 * @return file to save log to
	 */
	public File getLogFile() {
		return m_logFile;
	}
}
