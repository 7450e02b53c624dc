/*
 * Scan result for a Cola device over TCP. IP address and port are read from the TCP settings,
 * while MAC and host address are kept as given to the constructor. The connection ID combines the
 * address, an optional port and the hub address suffix from the Cola base class.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IColaEthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;

import java.net.InetAddress;

/*
 * Comment:
 * 	The cola ethernet scan result as a single result of a cola ethernet scan.
 */
class ColaEthernetScanResult extends ColaScanResult<ColaTCPSettings, ColaEthernetScanSettings> implements IColaEthernetScanResult
{

	private String m_macAddress;
	/**
	 * Separate from getIPAddress, which reads the settings; each is returned as given, with no
	 * check that the two agree.
	 */
	private InetAddress m_hostAddress;

	ColaEthernetScanResult( IDeviceInfo deviceInfo, ColaTCPSettings settings, ColaEthernetScanSettings scanSettings, String macAddress, InetAddress hostAddress )
	{
		super( deviceInfo, settings, scanSettings );
		this.m_macAddress = macAddress;
		this.m_hostAddress = hostAddress;
	}

	public InetAddress getHostAddress()
	{
		return m_hostAddress;
	}

	@Override
	public InetAddress getIPAddress( )
	{
		return getSettings( ).getIpAddress( );
	}

	@Override
	public String getMACAddress( )
	{
		return this.m_macAddress;
	}

	@Override
	public int getPort( )
	{
		return getSettings( ).getPort( );
	}

	@Override
	public final IConnectionID getConnectionId( )
	{
		if ( getPort( ) == -1 )
		{
			return new ConnectionID( getIPAddress( ).getHostAddress( ) + getSerializedHubAddress( ) );
		}
		return new ConnectionID( getIPAddress( ).getHostAddress( ) + ":" + getPort( ) + getSerializedHubAddress( ) );
	}


	@Override
	public IColaEthernetScanResult toColaEthernetScanResult( )
	{
		return this;
	}


	@Override
	public final boolean isColaEthernet( )
	{
		return true;
	}


	@Override
	public boolean isAutoIPResult( )
	{
		// Ethernet Cola results are not Auto IP results here, so toAutoIPResult throws.
		return false;
	}


	@Override
	public IAutoIPScanResult toAutoIPResult( )
	{
		throw new UnsupportedOperationException( );
	}
}
