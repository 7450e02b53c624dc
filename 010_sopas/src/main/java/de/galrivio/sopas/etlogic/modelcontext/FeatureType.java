package de.galrivio.sopas.etlogic.modelcontext;

/**
 * This enumeration class is used to recognize features easier.
 * 
 */

public enum FeatureType {
	
	/**
	 * Functionality to change the password.
	 */
	CHANGE_PASSWORD,
	
	/**
	 * Functionality to save device-configuration as PDF
	 */
	CREATE_PDF,
	
	/**
	 * Functionality to set the factory default.
	 */
	SET_FACTORY_DEFAULTS,
	
	/**
	 * Functionality to set the application defaults.
	 */
	SET_APPLICATION_DEFAULTS,
	
	/**
	 * Functionality to save the configuration permanent to the device.
	 */
	SAVE_PERMANENT,

	/**
	 * Functionality of the device WebUI.
	 */
	WEB_UI


}
