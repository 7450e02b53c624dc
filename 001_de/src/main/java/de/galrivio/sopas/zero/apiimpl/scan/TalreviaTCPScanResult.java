/*
 * Talrevia scan result for a TCP connection; its connection ID and reachability are both read from
 * the Talrevia TCP view of the device info.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.talrevia.TalreviaSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaScanSettings;

public class TalreviaTCPScanResult extends TalreviaScanResult
{

	public TalreviaTCPScanResult( IDeviceInfo deviceInfo, TalreviaSettings settings, TalreviaScanSettings scanSettings )
	{
		super(deviceInfo, settings, scanSettings);
	}

	@Override
	public boolean isTalrevia( )
	{
		return true;
	}


	/**
	 * Narrows the return type to this subclass.
	 */
	@Override
	public TalreviaTCPScanResult toTalreviaScanResult( )
	{
		return this;
	}


	@Override
	public ConnectionID getConnectionId( )
	{
		// Example: host name "host1" and port 4000 give "host1:4000". getHostName may do a reverse
		// name lookup when the address was made without a name, and both conversions require
		// device info that is Talrevia TCP info.
		return new ConnectionID( m_deviceInfo.toTalreviaDeviceInfo( ).toTalreviaTCPDeviceInfo( ).getIPAddress( ).getHostName( ) + ":" + m_deviceInfo.toTalreviaDeviceInfo( ).toTalreviaTCPDeviceInfo( ).getPort( ) );
	}


	@Override
	public boolean isTCPScanResult( )
	{
		return true;
	}


	public boolean isReachable( )
	{
		// Reachability is read from the Talrevia TCP device info on every call rather than being
		// stored.
		return getDeviceInfo( ).toTalreviaDeviceInfo( ).toTalreviaTCPDeviceInfo( ).isReachable( );
	}

}
