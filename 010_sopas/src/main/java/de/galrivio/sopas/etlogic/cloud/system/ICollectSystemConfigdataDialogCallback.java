package de.galrivio.sopas.etlogic.cloud.system;

/**
 * Returns the system configuration data as a model once it has been collected.
 */
public interface ICollectSystemConfigdataDialogCallback 
{
	/**
	 * Handles the system configuration data and returns it
	 *  
	 * @return the handled data 
	 */
	SystemConfigurationDialogModel handleSystemConfigdata();
	
	
}
