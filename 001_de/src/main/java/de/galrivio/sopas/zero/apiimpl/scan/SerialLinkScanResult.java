/*
 * Scan result for a device found over a serial link, typed with serial link settings and scan
 * settings; it marks itself as a serial link result and converts to that interface by returning
 * itself.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.ISerialLinkScanResult;
import de.galrivio.sopas.zero.api.scan.settings.SerialLinkScanSettings;

final class SerialLinkScanResult extends ScanResult <SerialLinkSettings, SerialLinkScanSettings> implements ISerialLinkScanResult
	{
	SerialLinkScanResult(final IDeviceInfo p_deviceInfo, final SerialLinkSettings p_scannedSettings, final SerialLinkScanSettings p_scanSettings)
		{
		super(p_deviceInfo, p_scannedSettings, p_scanSettings);
		}
	
	@Override
	public boolean isSerialLink()
		{
		return true;
		}
	
	@Override
	public ISerialLinkScanResult toSerialLinkScanResult()
		{
		return this;
		}

	/**
	 * The ID is built from the scanned port name alone, with no hub address appended.
	 */
	@Override
	public IConnectionID getConnectionId()
		{
		return new ConnectionID(getSettings().getPortName());
		}

	}
