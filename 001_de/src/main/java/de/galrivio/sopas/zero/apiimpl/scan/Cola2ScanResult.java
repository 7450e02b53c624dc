/*
 * Base for Cola2 scan results. It answers true to the Cola2 test and returns itself as a Cola2
 * result. For each transport (Ethernet, serial, USB) it pairs an is-method returning false with a
 * to-method that throws. A transport subclass overrides both methods of its pair, so callers
 * should check the is-method before converting.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2SerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2USBScanResult;
import de.galrivio.sopas.zero.api.scan.settings.Cola2ScanSettings;

/**
 * Base class to all cola2 devices.
 */
abstract class Cola2ScanResult<S extends Cola2Settings, T extends Cola2ScanSettings> extends ScanResult<S, T> implements ICola2ScanResult<S, T>
{
	protected Cola2ScanResult( IDeviceInfo deviceInfo, S setting, T scanSetting )
	{
		super( deviceInfo, setting, scanSetting );
	}


	/**
	 * Final, so every subclass counts as a Cola2 result.
	 */
	@Override
	public final boolean isCola2ScanResult( )
	{
		return true;
	}


	@Override
	public final ICola2ScanResult<S, T> toCola2ScanResult( )
	{
		return this;
	}

	@Override
	public boolean isCola2Ethernet( )
	{
		return false;
	}

	@Override
	public boolean isCola2Serial( )
	{
		return false;
	};

	@Override
	public boolean isCola2USB( )
	{
		return false;
	};

	/**
	 * Throws unless a subclass overrides it; the matching isCola2Ethernet returns false here, as
	 * the serial and USB pairs do.
	 */
	@Override
	public ICola2EthernetScanResult toCola2EthernetScanResult( )
	{
		throw new UnsupportedOperationException( );
	};

	@Override
	public ICola2SerialScanResult toCola2SerialScanResult( )
	{
		throw new UnsupportedOperationException( );
	};

	@Override
	public ICola2USBScanResult toCola2USBScanResult( )
	{
		throw new UnsupportedOperationException( );
	};
}
