package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IIOLinkScanResult;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;

/**
 * Scan result for your PC connected to and IO-Link device
 * 
 * @see IIOLinkScanResult
 */
final class IOLinkScanResult extends ScanResult<IOLinkSettings, IOLinkScanSettings> implements IIOLinkScanResult {


    /**
     * Constructs an instance of IOLinkScanResult
     * 
     * @param deviceInfo    device information
     * @param settings      settings used for connecting to the device
     * @param scanSettings  settings used for scanning for the device
     */
    IOLinkScanResult(IDeviceInfo deviceInfo, IOLinkSettings settings, IOLinkScanSettings scanSettings) {
        // Passes all three arguments to the base class unchanged.
        super(deviceInfo, settings, scanSettings);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IConnectionID getConnectionId() {
        // The id is the IO-Link connection string prefixed with "IO-Link: ", so "X" becomes
        // "IO-Link: X".
        return new ConnectionID("IO-Link: " + getSettings().toIOLinkVariant().getConnectionID().getConnectionString());
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#toIOLinkScanResult
     */
    @Override
    public IIOLinkScanResult toIOLinkScanResult() {
        // Returns this instance, matching isIOLink returning true.
        return this;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#isIOLink
     */
    @Override
    public boolean isIOLink() {
        return true;
    }

}
