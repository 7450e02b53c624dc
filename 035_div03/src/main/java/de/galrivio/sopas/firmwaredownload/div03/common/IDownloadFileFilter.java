package de.galrivio.sopas.firmwaredownload.div03.common;

public interface IDownloadFileFilter
{
	/**
	 * Extensions are given without a leading dot, matching what setSelectedFilter expects.
	 */
	String FIRMWARE_FILTER = "smf";
	String EDIT_ELEMENT_FILTER = "sme";
	String UDD_FILTER = "smu";
	String CALIBRATION_FILTER = "smc";
	
	/**
	 * The method sets extension that was selected by user
	 * @param aSelectedFilter extension of selected filter 
	 */
	public void setSelectedFilter(String aSelectedFilter);
	
}
