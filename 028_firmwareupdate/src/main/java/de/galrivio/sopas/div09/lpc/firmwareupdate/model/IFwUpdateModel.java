package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.ISickServicePack;

import java.io.File;

/**
 * Data model interface.
 * 
 */
public interface IFwUpdateModel {
	/**
	 * selected file getter
	 * @return selected ssp file
	 */
	File getSelectedFile();
	
	/**
	 * selected file setter
	 * @param file
	 */
	void setSelectedFile(File file);
	
	/**
	 * device getter
	 * @return device to operate on
	 */
	IDeviceAdapter getDevice();
	
	/**
	 * service pack getter
	 * @return service pack
	 */
	ISickServicePack getServicePack();
	
	/**
	 * service pack setter
	 * @param servicePack
	 */
	void setServicePack(ISickServicePack servicePack);
	
	/**
	 * log file setter
	 * @param file file to save log to
	 */
	void setLogFile(File file);

	/**
	 * log file getter
	 * @return file to save log to
	 */
	File getLogFile();
	
	/**
	 * Loads preferences.
	 */
	void loadFromPrefs();

	/**
	 * Stores preferences.
	 */
	void storeToPrefs();

	/**
	 * 
	 * @return password
	 */
	public String getPassword();

	/**
	 * 
	 * @param l_password - set password
	 */
	public void setPassword(String l_password) ;
}
