/*
 * Result record for one operation: manager and device error codes, extra info text, an app-only
 * flag, and the indices of the uploaded device and the failing device. isError treats any nonzero
 * code or any non-empty text as an error.
 */
package de.galrivio.div05.firmwaredownload;

public class ExeResponse {

	public int iManagerError;
	public int iDeviceError;
	public String sAdditionalInfo;
	public boolean bOnlyAppDownloaded;
	public int iDeviceWhichWasUploaded;
	public int iErrorDevice;

	public ExeResponse() {
	  COMMON_INIT();
	}

	private void COMMON_INIT() {
      sAdditionalInfo = "";
      bOnlyAppDownloaded = false;
      // Both device indices start at -1 instead of 0.
      iDeviceWhichWasUploaded = -1;
      iErrorDevice = -1;
	}

	/**
	 * Overrides the inherited method for cloning.
	 * @return the clone.
	 */
	public Object clone() {
  	    // Builds a new object through typesafeClone instead of calling super.clone, so no
  	    // Cloneable support is needed.
  	    return typesafeClone();
	}

	/**
	 * Typsichere Methode zum klonen.
	 * @return das geklonte Objekt.
	 */
	public ExeResponse typesafeClone() {
      ExeResponse ret = new ExeResponse();
  	  ret.iManagerError = iManagerError;
  	  ret.iDeviceError = iDeviceError;
  	  // The String reference is shared, which works because Strings are immutable.
  	  ret.sAdditionalInfo = sAdditionalInfo;
  	  ret.iDeviceWhichWasUploaded = iDeviceWhichWasUploaded;
  	  ret.bOnlyAppDownloaded = bOnlyAppDownloaded;
      ret.iErrorDevice = iErrorDevice;
	  return ret;
	}

	public boolean isError() {
		// Codes 0 and 0 with "" give false, while codes 0 and 0 with "timeout" give true. A null
		// sAdditionalInfo throws NullPointerException here.
		if ( (iManagerError == 0) && (iDeviceError == 0) &&
             (sAdditionalInfo.length() <= 0) ) {
			return false;
		}

		return true;
	}

}
