/*
 * Wraps a device connection behind DeviceInterface: a connect call builds a SopasDeviceInterface
 * from a connection config, and every other operation forwards to it. A failed serial connect can
 * be retried once at 115200 baud, and the adapter records whether the final connection is a
 * first-stage one at that rate. A connect call must come first, because the delegate is only
 * assigned there; of the forwarding methods only isSopasDevice tolerates its absence.
 */
package de.galrivio.deployment.packageloader.fallback;

import java.io.IOException;

public class DeviceAdapter implements DeviceInterface {

	private ConnectionConfig _connectionInfo = null;
	private ProgressView _progress = null;
	/**
	 * Delegate built by connectDeviceWithRetry and replaced on a retry; it stays null until the
	 * first connect.
	 */
	private DeviceInterface _interface = null;
	/**
	 * Outcome of the last connect, read through wasFSLWith115200Baud.
	 */
	private boolean _fslWith115200Baud = false;

	public DeviceAdapter(ConnectionConfig mConnectInfo, ProgressView progress) {
		_connectionInfo = mConnectInfo;
		_progress = progress;
	}

	public void cleanup() {
		_interface.cleanup();		
	}

	public String connectDeviceWithRetry(DynamicCID cid, ConnectionConfig config, boolean retry) throws IOException {
		_interface = new SopasDeviceInterface(config, _progress, cid);
		String res = _interface.connectDevice(cid);
		
		// The retry applies only to serial links, since TCP/IP and USB connections have no baud
		// rate to change. The first delegate is cleaned up before the second one is built.
		if(retry && !_interface.isConnected() && !config.isTCPIP() && !config.isUSB()) {
			ResponseManager.talk("connection not found, retry with 115200 baud", Protocol.Mode.info);
			_interface.cleanup();

			// The rate is set on the passed config object itself. With connectDevice that object
			// is _connectionInfo, so the rate is kept for later connects.
			config.setBaudRate("115200");
			_interface = new SopasDeviceInterface(config, _progress, cid);
			
			res = _interface.connectDevice(cid);
		}
		
		// True whenever the final delegate is connected, in first-stage state and at 115200,
		// whether that rate came from the retry or from the original config.
		_fslWith115200Baud = _interface.isConnected() && _interface.isFirstStageState() && config.getBaudRate().equals("115200");
	
		return res;
	}
	
	public String connectDevice(DynamicCID cid) throws IOException {
		return connectDeviceWithRetry(cid, _connectionInfo, true);
	}

	public boolean loginDevice(String user, String password) {
		return _interface.loginDevice(user, password);
	}

	public boolean abortDownload(int iDevice) {
		return _interface.abortDownload(iDevice);
	}

	public String executeCommand(String type, String in, String datatype, int index, int len) {
		return _interface.executeCommand(type, in, datatype, index, len);
	}

	public boolean executeDownload(int iDevice) {
		return _interface.executeDownload(iDevice);
	}

	public int exit() {
		return _interface.exit();
	}

	public boolean finishDownload(int iDevice) {
		return _interface.finishDownload(iDevice);
	}

	public int init() {
		return _interface.init();
	}

	public boolean isFirstStageState() {
		return _interface.isFirstStageState();
	}

	public int logEnd() {
		return _interface.logEnd();
	}

	public int logErase() {
		return _interface.logErase();
	}

	public int logInfo() {
		return _interface.logInfo();
	}

	public boolean logWrite(String pacData) {
		return _interface.logWrite(pacData);
	}

	public int programConfigData(int iDevice, String pacIdentifier, String pacData) {
		return _interface.programConfigData(iDevice, pacIdentifier, pacData);
	}

	public boolean programData(int iDevice, int iBlockSize, byte[] pacData) {
		return _interface.programData(iDevice, iBlockSize, pacData);
	}

	public String readVariable(String pacVariable) {
		return _interface.readVariable(pacVariable);
	}

	public int rebootDevice() {
		return _interface.rebootDevice();
	}

	public boolean startSecondStageLoader() {
		return _interface.startSecondStageLoader();
	}

	public int statusDownload(int iDevice) {
		return _interface.statusDownload(iDevice);
	}
	
	public boolean wasFSLWith115200Baud() {
		return _fslWith115200Baud;
	}
	
	public boolean isSopasDevice(){
		return _interface != null && _interface.isSopasDevice();
	}
	
	public int getUserLevel() {
		return _interface.getUserLevel();
	}

	@Override
	public boolean isConnected() {
		return _interface.isConnected();
	}
}
