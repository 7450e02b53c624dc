/*
 * Records the uploaded device number, and any value other than -1 marks an application-only
 * download.
 */
package de.galrivio.deployment.packageloader.fallback;

public class ExeResponse {
	public boolean bOnlyAppDownloaded = false;
	public int iDeviceWhichWasUploaded = -1;
	public ExeResponse(int appDevice){
		bOnlyAppDownloaded = (appDevice != -1);
		iDeviceWhichWasUploaded = appDevice;
	}
}
