/*
 * Scan result for a Cola2 device on USB. It overrides the USB pair of the Cola2 base, so the USB
 * test is true and the conversion returns itself, and it keeps an optional discovery result as its
 * sensor.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.zero.api.scan.results.ICola2USBScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

final class Cola2USBScanResult extends Cola2ScanResult<Cola2USBSettings, Cola2USBScanSettings> implements ICola2USBScanResult
{

	private IDiscoveryResult m_sensor;

	Cola2USBScanResult( IDeviceInfo deviceInfo, IDiscoveryResult sensor, Cola2USBSettings settings, Cola2USBScanSettings scanSettings )
	{
		super( deviceInfo, settings, scanSettings );
		m_sensor= sensor;
	}

	/**
	 * This constructor leaves m_sensor null, so getSensor returns null for such results.
	 */
	Cola2USBScanResult( IDeviceInfo deviceInfo, Cola2USBSettings settings, Cola2USBScanSettings scanSettings )
	{
		super( deviceInfo, settings, scanSettings );
	}


	@Override
	public IConnectionID getConnectionId( )
	{
		// Every USB result shows the same text "USB"; the random UUID inside each ConnectionID
		// still keeps two IDs unequal.
		return new ConnectionID( "USB" );
	}


	@Override
	public ICola2USBScanResult toCola2USBScanResult( )
	{
		return this;
	}

	@Override
	public boolean isCola2USB( )
	{
		return true;
	}

	@Override
	public IDiscoveryResult getSensor( )
	{
		return m_sensor;
	}
}
