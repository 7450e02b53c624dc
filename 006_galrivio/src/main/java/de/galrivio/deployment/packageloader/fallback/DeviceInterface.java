/*
 * Operations the download flow needs from a device: connect and login, loader start, per-device
 * config, block transfer with status, abort and finish, device log writes, variable reads, generic
 * commands, reboot and cleanup. DownloadExecuter treats init as successful only at 0 and
 * programConfigData only when non-negative.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.io.IOException;

public interface DeviceInterface {

	int init();

	int exit();

	boolean startSecondStageLoader();

	int programConfigData(int iDevice, String pacIdentifier, String pacData);

	boolean programData(int iDevice, int iBlockSize, byte[] pacData);

	boolean executeDownload(int iDevice);

	int statusDownload(int iDevice);

	boolean abortDownload(int iDevice);

	boolean finishDownload(int iDevice);

	boolean logWrite(String pacData);

	int rebootDevice();

	int logEnd();

	int logErase();

	int logInfo();

	String readVariable(String pacVariable);

	String executeCommand(String type, String in, String datatype,	int index, int len);

	boolean isFirstStageState();

	String connectDevice(DynamicCID cid) throws IOException;

	boolean loginDevice(String user, String password);

	void cleanup();

	boolean isSopasDevice();
	
	public int getUserLevel();

	boolean isConnected();
}
