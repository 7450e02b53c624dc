/*
 * Scan result for a Hiperface device; it reports itself as Hiperface and returns itself on
 * conversion.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IHiperfaceScanResult;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;

final class HiperfaceScanResult extends ScanResult<HiperfaceSettings, HiperfaceScanSettings> implements IHiperfaceScanResult
{

	HiperfaceScanResult( IDeviceInfo deviceInfo, HiperfaceSettings setting, HiperfaceScanSettings scanSetting )
	{
		super( deviceInfo, setting, scanSetting );
	}


	@Override
	public IConnectionID getConnectionId( )
	{
		// The display text is the same fixed string for every result; only the UUID in each
		// ConnectionID tells two IDs apart.
		return new ConnectionID( "PGT08S" );
	}


	@Override
	public boolean isHiperface( )
	{
		return true;
	}


	@Override
	public IHiperfaceScanResult toHiperfaceScanResult( )
	{
		return this;
	}
}
