package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.scl.ICommLogObservable;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IHiperfaceInterceptor;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Runs scans and reports them to every listener added via addScanListener. It also exposes
 * communication logging through ICommLogObservable. changeIPSettings reports a rejected or
 * unanswered change as a negative error code; only stream failures throw IOException.
 */
public interface IScanManager extends ICommLogObservable {
	
	/**
	 * Register a new progress listener to receive notifications about progress, results and errors.
	 * @param listener The progress listener.
	 */
	public void addScanListener(IScanListener listener);
	
	/**
	 * Remove an already registered progress listener.
	 * @param listener The progress listener that was previously registered via {@link #addScanListener(IScanListener)}.
	 */
	public void removeScanListener(IScanListener listener);

	/**
	 * Perform a new scan on the given network parameters. 
	 * @param filter The scan settings to be scanned.
	 * @return The results of the scan.
	 */
	public List<IScanResult<? extends Settings, ? extends ScanSettings>> doScan(List<ScanSettings> filter);
    
    /**
     * Changes the IP settings of a device found by an AutoIP scan.
     * The result contains an error code and a config duration. 
     * If the error code is bigger 0 the config was ok. 
     * The value gives the number of device found. 
     * If the error code is negative config failed. 
     * Use {@link IIPConfigResult#NO_RESPONSE_ERRORCODE} or {@link IIPConfigResult#NOT_ACCEPTED_ERRORCODE} 
     * to know what has happened.
	 * @param currentScanResult AutoIP ScanResult to define the correct device.
	 * @param address The IP address to be set 
	 * @param mask The subnet mask to be set. If null the mask from the originating scan builder is used. 
	 * @param gateway The gateway address to be set. If null the gateway from the originating scan builder is used. <br>
	 * If gateway is expected to be given, null must be used otherwise. <br>
	 * The scan builder cannot provide a gateway if only settings are used without further endpoint configuration. <br>
	 * @return An indication of what the result of this config action was.
	 * @throws IOException If sending the data through the stream fails.
	 */
	public IIPConfigResult changeIPSettings(
			IAutoIPScanResult currentScanResult,
			InetAddress address, 
			InetAddress mask, 
			InetAddress gateway) throws IOException;
	
	/**
	 * Adds an interceptor for Hiperface connections met during scanning.
	 */
	public void addHiperfaceInterceptor(IHiperfaceInterceptor interceptor);
}
