/*
 * Common base for Cola scan results. It derives the hub address from the device info and marks
 * itself as a Cola result. For each transport (Ethernet, serial, USB) it gives an is-method
 * returning false and a to-method that throws, for subclasses to override in pairs.
 * getSerializedHubAddress lets subclasses append the hub path to their connection ID text.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.scan.results.IColaEthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaSerialScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaUSBScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaScanSettings;

import java.util.Collections;
import java.util.List;

/**
 * Comment:
 * 	Generic cola scan result class that also provides common parameters (hub address)
 */

abstract class ColaScanResult<S extends ColaSettings,T extends ColaScanSettings> extends ScanResult<S,T>  implements IColaScanResult<S,T>
{

	protected ColaScanResult( IDeviceInfo deviceInfo, S setting, T scanSetting )
	{
		super( deviceInfo, setting, scanSetting );
	}

	/**
	 * Returns "" when there is no device info or the hub list is null or empty. Otherwise it
	 * returns a space followed by the serialized hub address, so callers can append it straight to
	 * an address string.
	 */
	protected final String getSerializedHubAddress( )
	{
		if ( getDeviceInfo() != null )
		{
			List<Integer> l_hubAddress = getDeviceInfo( ).getHubAddress( );
			if ( l_hubAddress != null && !l_hubAddress.isEmpty( ) )
			{
				return " " + HubAddress.create( l_hubAddress ).serialize( );
			}
		}
		return "";
	}


	@Override
	public final List<Integer> getHubAddress( )
	{
		// Without device info an empty list is returned; with device info its list is returned
		// unchanged, without the null check getSerializedHubAddress applies.
		if ( getDeviceInfo( ) != null )
		{
			return getDeviceInfo( ).getHubAddress( );
		}
		return Collections.emptyList( );
	}


	@Override
	public final boolean isColaScanResult( )
	{
		return true;
	}


	@Override
	public final IColaScanResult<S,T> toColaScanResult( )
	{
		return this;
	}

	@Override
	public boolean isColaEthernet( )
	{
		return false;
	}

	@Override
	public boolean isColaSerial( )
	{
		return false;
	};

	@Override
	public boolean isColaUSB( )
	{
		return false;
	};

	/**
	 * Throws unless the subclass for that transport overrides it, as ColaEthernetScanResult does
	 * for Ethernet.
	 */
	@Override
	public IColaEthernetScanResult toColaEthernetScanResult( )
	{
		throw new UnsupportedOperationException( );
	};


	@Override
	public IColaSerialScanResult toColaSerialScanResult( )
	{
		throw new UnsupportedOperationException( );
	};

	@Override
	public IColaUSBScanResult toColaUSBScanResult( )
	{
		throw new UnsupportedOperationException( );
	};
}
