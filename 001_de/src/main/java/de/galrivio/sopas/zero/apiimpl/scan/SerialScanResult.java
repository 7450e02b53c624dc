/*
 * Scan result for a CoLa device found on a serial port; it reports isColaSerial and converts to
 * IColaSerialScanResult by returning itself.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.zero.api.scan.results.IColaSerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;

final class SerialScanResult extends ColaScanResult <ColaSerialSettings, ColaSerialScanSettings> implements IColaSerialScanResult
	{
	SerialScanResult(final IDeviceInfo p_deviceInfo, final ColaSerialSettings p_settings, final ColaSerialScanSettings p_scanSettings)
		{
		super(p_deviceInfo, p_settings, p_scanSettings);
		}

	
	/**
	 * Port name followed directly by the inherited serialized hub address, with no separator, so
	 * the ID reflects both the port and the hub address.
	 */
	@Override
	public IConnectionID getConnectionId()
		{
		return new ConnectionID(getSettings().getPortName() + getSerializedHubAddress());
		}

	@Override
	public boolean isColaSerial()
		{
		return true;
		}

	@Override
	public IColaSerialScanResult toColaSerialScanResult()
		{
		return this;
		}
	}
