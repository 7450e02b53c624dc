package de.galrivio.sopas.framework.device.view.attachement;

import java.io.File;

/**
 * 
 * Attachments are optional content for a device. Subclasses of
 * {@code DataAttachment} represent a specific type of content. Types can be
 * for instance SPR data or SDV data.
 * 
 * 
 */
public abstract class DataAttachment {

	/**
	 * {@link File} to read the data from.
	 * @return read data from device.
	 */
	public abstract File getDeviceData();
	
	/**
	 * Protected, unlike the SDV and SPR checks, so only subclasses and this package can query it.
	 */
	protected boolean isSpcData() {
		return false;
	}
	
	public boolean isSdvData() {
		return false;
	}
	
	public boolean isSprData() {
		return false;
	}	
	
}
