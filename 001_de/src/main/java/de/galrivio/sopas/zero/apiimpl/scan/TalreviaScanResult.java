/*
 * Base for Talrevia scan results. It marks every subclass as Talrevia, returns itself as a
 * Talrevia result, and supplies a fallback connection ID with fixed text.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.zero.api.scan.results.ITalreviaScanResult;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaScanSettings;

public abstract class TalreviaScanResult extends ScanResult<TalreviaSettings, TalreviaScanSettings> implements ITalreviaScanResult
{

	/**
	 * Abstract base class to all talrevia sensors.
	 */
	public TalreviaScanResult( IDeviceInfo deviceInfo, TalreviaSettings settings, TalreviaScanSettings scanSettings )
	{
		super(deviceInfo, settings, scanSettings);
	}

	@Override
	public boolean isTalrevia( )
	{
		return true;
	}


	@Override
	public TalreviaScanResult toTalreviaScanResult( )
	{
		return this;
	}


	@Override
	public ConnectionID getConnectionId( )
	{
		return new ConnectionID( "Do not forget to overwrite the getConnectionID method..." );
	}


}
