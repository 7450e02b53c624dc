/*
 * Scan result for a CoLa device found over USB; it reports isColaUSB and converts to
 * IColaUSBScanResult by returning itself.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.zero.api.scan.results.IColaUSBScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;

final class USBScanResult extends ColaScanResult <ColaUSBSettings, ColaUSBScanSettings> implements IColaUSBScanResult
	{
	USBScanResult(final IDeviceInfo p_deviceInfo, final ColaUSBSettings p_settings, final ColaUSBScanSettings p_scanSettings)
		{
		super(p_deviceInfo, p_settings, p_scanSettings);
		}
	

	/**
	 * Unlike the serial result, no port name is used: the ID is the fixed text USB followed by the
	 * inherited serialized hub address, so USB results differ only by hub address.
	 */
	@Override
	public IConnectionID getConnectionId()
		{
		String l_usbAsString = "USB" + getSerializedHubAddress();
		return new ConnectionID(l_usbAsString);
		}

	@Override
	public boolean isColaUSB()
		{
		return true;
		}

	@Override
	public IColaUSBScanResult toColaUSBScanResult()
		{
		return this;
		}
	}
