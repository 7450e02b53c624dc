/*
 * Scan result for an OD series device that keeps device info, connection settings and scan
 * settings in the base class and identifies its connection by the settings' port name.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IODSeriesScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ODSeriesScanSettings;

/**
 * Represents the scan result for a SICK OD series device.
 */
public final class ODSeriesScanResult extends ScanResult<ODSeriesSettings, ODSeriesScanSettings> implements IODSeriesScanResult {

    public ODSeriesScanResult(final IDeviceInfo deviceInfo, final ODSeriesSettings settings, final ODSeriesScanSettings scanSettings) {
        super(deviceInfo, settings, scanSettings);
    }


    /**
     * {@inheritDoc}
     */
	@Override
	public IConnectionID getConnectionId() {
		// Two results on the same port name get the same connection ID regardless of device info.
		return new ConnectionID(getSettings().getPortName());
	}


	/**
	 * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#isODSeries()
	 */
	@Override
	public boolean isODSeries() {
		return true;
	}


	@Override
	public IODSeriesScanResult toODSeriesScanResult() {
		return this;
	}
}
