package de.galrivio.svs.api.notyetincluded;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.internal.Device;

import java.util.ArrayList;

/**Class for handling the status messages.
 * */
public class SystemStatus implements ISystemStatus {
	
	/**
	 * Set once by the constructor and kept for the lifetime of this object.
	 */
	private Device m_device;	

	/** Constructor for a SystemStatus.	 
	 * @param device the Device to use.	 
	 */
	public SystemStatus(IDevice device) {
		
		// The cast requires the argument to be a Device; any other IDevice implementation throws
		// ClassCastException here.
		m_device = (Device)device;
		
	}
	
	/** Get all status messages ever send since start up.
	 * @return ArrayList<String>	 
	 */
	@Override
	public ArrayList<String> getAllStatusMessages() {
		return null;
	}

/**get the last status message
 * @param level Status message level of IStatusMessageLevel
* */
	@Override
	public String getLastStatusMessage(String level) {
		return null;
	}

}
