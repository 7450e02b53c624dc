/*
 * Wraps a device reached over HTTP into a scan result that also answers the Auto IP and Cola2
 * discovery questions. The constructor builds the HTTP settings and a one-address HTTP scan
 * setting from the address and port. It then fixes the reachability status and a device ident.
 * Host address, netmask, gateway and reachability come from the optional discovery result. MAC and
 * IP come from the optional sensor, while serial number, firmware and location prefer the device
 * info. createDiscoveryScanSettings turns the Cola2 Ethernet settings passed in into a follow-up
 * discovery scan.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Cola2HttpScanResult extends ScanResult<HttpSettings, HttpScanSettings> implements IHttpScanResult
{

	/**
	 * Address the HTTP result was found at; used in the connection ID and as the fallback when no
	 * discovery result or sensor is present.
	 */
	private final InetAddress							m_ipAddress;
	/**
	 * Set only in the constructor from isReachable(), so it records reachability at creation time,
	 * while isReachable() asks the discovery result again on every call.
	 */
	private IAutoIPScanResult.AutoIPStatus				m_status;
	private final int									m_webserverPort;
	/**
	 * May be null; the constructor and several getters then fall back to the device info or the
	 * constructor's address.
	 */
	private final Cola2EthernetScanResult				m_sensor;
	private final IDeviceIdent							m_deviceIdent;
	/**
	 * May be null; when present it supplies host address, netmask, gateway and reachability.
	 */
	private IColaDiscoveryResult						m_colaDiscoveryResult;
	/**
	 * Source of every value copied in createDiscoveryScanSettings, which needs it to be non-null.
	 */
	private Cola2EthernetScanSettings					m_newScanSettings;

	Cola2HttpScanResult ( Cola2EthernetScanResult sensor, IDeviceInfo deviceInfo, InetAddress ipAddress, int webserverPort, Cola2EthernetScanSettings newScanSettings, IColaDiscoveryResult colaDiscoveryResult )
	{
		super( deviceInfo, new HttpSettings.Builder( ipAddress, webserverPort ).build( ),
				new HttpScanSettings.Builder( Collections.singletonList( ipAddress ) ).webserverPort( webserverPort ).build( ) );
		m_sensor = sensor;
		this.m_ipAddress = ipAddress;
		this.m_newScanSettings = newScanSettings;
		this.m_colaDiscoveryResult = colaDiscoveryResult;
		// Must come after the assignment of m_colaDiscoveryResult, since isReachable() reads it;
		// with no discovery result the status is REACHABLE.
		m_status = isReachable( ) ? IAutoIPScanResult.AutoIPStatus.REACHABLE : IAutoIPScanResult.AutoIPStatus.UNREACHABLE;
		this.m_webserverPort = webserverPort;

		/*
		 * unfortunately it is not certain that we have a full blown sensor available! Thus we have to fiddle some kind of ID together.
		 */
		String l_deviceType = null;
		String l_deviceVersion = null;
		// The sensor's name and firmware version are preferred; without a sensor the device info
		// must be non-null, and its ident supplies both name and version.
		if (getSensor( )!=null) {
			l_deviceType = this.getSensor( ).getDeviceInfo( ).getDeviceIdent( ).getName( );
			l_deviceVersion = this.getSensor( ).getDeviceInfo( ).getFirmwareVersion( );

		}
		else {
			l_deviceType = this.getDeviceInfo( ).getDeviceIdent( ).getName( );
			l_deviceVersion = this.getDeviceInfo( ).getDeviceIdent( ).getVersion( );
		}
		m_deviceIdent= new DeviceIdent(l_deviceType, l_deviceVersion);

	}


	@Override
	public IConnectionID getConnectionId( )
	{
		return new ConnectionID( m_ipAddress.getHostAddress( ) + ":" + m_webserverPort );
	}

	public String getWebserverAddress( )
	{
		return m_ipAddress.getHostAddress( );
	}

	public int getWebserverPort( )
	{
		return m_webserverPort;
	}

	@Override
	public boolean isHttpResult( )
	{
		return true;
	}


	@Override
	public IHttpScanResult toHttpScanResult( )
	{
		return this;
	}

	private Cola2EthernetScanResult getSensor( )
	{
		return m_sensor;
	}


	@Override
	public int getConfigDuration( )
	{
		return 1000;
	}


	@Override
	public InetAddress getHostAddress( )
	{
		// With a discovery result, the host address comes from its Ethernet view rather than from
		// the address passed to the constructor.
		if (m_colaDiscoveryResult!=null) {
			return m_colaDiscoveryResult.toEthernetScanResult( ).getHostAddress( );
		}
		else {
			return this.m_ipAddress;
		}
	}


	@Override
	public InetAddress getNetmask( )
	{
		// No netmask is known without a discovery result, so null is returned; getGateway behaves
		// the same way.
		if (m_colaDiscoveryResult!=null) { return m_colaDiscoveryResult.toEthernetScanResult( ).getNetmask( ); }
		return null;
	}


	@Override
	public InetAddress getGateway( )
	{
		if (m_colaDiscoveryResult!=null) { return m_colaDiscoveryResult.toEthernetScanResult( ).getDefaultGateway( ); }
		return null;
	}

	/**
	 * Returns the current auto ip status (reachable / unreachable)
	 */
	@Override
	public IAutoIPScanResult.AutoIPStatus getAutoIPStatus( )
	{
		return m_status;
	}


	@Override
	public IDeviceIdent getDeviceIdent( )
	{
		return m_deviceIdent;
	}


	/*
	 * Pass through methods to getSensor( )
	 */
	@Override
	public String getLocationName( )
	{
		// Location, serial number and firmware version prefer the device info and fall back to the
		// sensor, which must then be non-null.
		if (this.getDeviceInfo( )!=null) {
			return this.getDeviceInfo( ).getLocationName( );
		}
		else
			return this.getSensor( ).getLocationName( );
	}

	@Override
	public String getSerialNumber( )
	{
		return hasDeviceInfo( ) ? getDeviceInfo( ).getSerialNumber( ) : getSensor( ).getSerialNumber( );
	}


	@Override
	public String getFirmwareVersion( )
	{
		return hasDeviceInfo( ) ? getDeviceInfo( ).getFirmwareVersion( ) : getSensor( ).getFirmwareVersion( );
	}


	@Override
	public String getMacAddress( )
	{
		// The MAC address is only known from the sensor; without one null is returned.
		return ( getSensor( ) != null ) ? getSensor( ).getMacAddress( ) : null;
	}

	@Override
	public InetAddress getIPAddress( )
	{
		// Unlike getHostAddress, this prefers the sensor over the constructor's address and
		// ignores the discovery result.
		return ( getSensor( ) != null ) ? getSensor( ).getIPAddress( ) : this.m_ipAddress;
	}

	@Override
	public int getPort( )
	{
		return this.m_webserverPort;
	}

	@Override
	public String getName( )
	{
		// The name comes from the ident built in the constructor, so it is the sensor's name
		// whenever a sensor was given.
		return getDeviceIdent( ).getName( );
	}

	/**
	 * Returns if the sensor is reachable or not
	 */
	@Override
	public boolean isReachable( )
	{
		// if available, forward call to results
		if (m_colaDiscoveryResult!=null) {
			return m_colaDiscoveryResult.isReachable( );
		}
		else {
			// Without a discovery result the device is taken as reachable.
			return true;
		}
	}


	@Override
	public boolean hasDHCPClient( )
	{
		return false;
	}


	@Override
	public boolean isDHCPClientEnabled( )
	{
		return false;
	}


	@Override
	public boolean isBeepSupported( )
	{
		return false;
	}


	@Override
	public boolean isIPAdressChangeable( )
	{
		return true;
	}

	@Override
	public String getWebserverUrl( )
	{
		return null;
	}

	private boolean hasDeviceInfo( )
	{
		if (getDeviceInfo( )!=null) { return true; }
		return false;

	}

	@Override
	public String toString( )
	{
		StringBuilder l_sb = new StringBuilder( "HTTP Result: " );

		l_sb.append( "IP: " + getIPAddress( ) );
		l_sb.append( "MAC: " + getMacAddress( ) );

		// The sensor's own text is appended with no separator; nothing is added when there is no
		// sensor.
		l_sb.append( ( m_sensor != null ) ? m_sensor.toString( ) : "" );

		return l_sb.toString( );
	}


	@Override
	public int hashCode( )
	{
		final int prime = 31;
		int l_result = 1;
		// Uses the same three fields as equals (ident, sensor, status), so equal results hash
		// alike; address and port take no part in equality.
		l_result = prime * l_result + ( ( m_deviceIdent == null ) ? 0 : m_deviceIdent.hashCode( ) );
		l_result = prime * l_result + ( ( m_sensor == null ) ? 0 : m_sensor.hashCode( ) );
		l_result = prime * l_result + ( ( m_status == null ) ? 0 : m_status.hashCode( ) );
		return l_result;
	}


	@Override
	public boolean equals( Object obj )
	{
		if (this == obj) { return true; }
		if (obj == null) { return false; }
		if (getClass( ) != obj.getClass( )) { return false; }
		Cola2HttpScanResult l_other = (Cola2HttpScanResult) obj;
		if (m_deviceIdent == null)
		{
			if (l_other.m_deviceIdent != null) { return false; }
		}
		else if (!m_deviceIdent.equals( l_other.m_deviceIdent )) { return false; }
		if (m_sensor == null)
		{
			if (l_other.m_sensor != null) { return false; }
		}
		else if (!m_sensor.equals( l_other.m_sensor )) { return false; }
		// Enum constants are compared by identity.
		if (m_status != l_other.m_status) { return false; }
		return true;
	}


	@Override
	public IHttpScanResult.Type getType( )
	{
		return IHttpScanResult.Type.Cola2;
	}


	@Override
	public List<ScanSettings> createDiscoveryScanSettings( )
	{
		// The returned list always holds exactly one Cola2 discovery setting.
		List<ScanSettings> l_scanSettings = new ArrayList<ScanSettings>( );
		Cola2DiscoveryScanSettings.Builder l_builder = new Cola2DiscoveryScanSettings.Builder( );
		l_builder.additionalTimeout( m_newScanSettings.getAdditionalTimeout( ) );
		l_builder.byteOrder( m_newScanSettings.getByteOrder( ) );
		l_builder.colaAddressingMode( m_newScanSettings.getAddressingMode( ) );
		l_builder.connectTimeout( m_newScanSettings.getConnectTimeout( ) );
		l_builder.deviceFilter( m_newScanSettings.getDeviceFilter( ) );
		// The builder takes arrays, so the collections are converted; the zero-length array only
		// fixes the element type.
		l_builder.ipAdresses( m_newScanSettings.getIpAddresses( ).toArray( new InetAddress[0] ) );
		Integer[] l_array = m_newScanSettings.getPorts( ).toArray(new Integer[0]);
		l_builder.ports(l_array);
		l_builder.scanTimeout( m_newScanSettings.getScanTimeout( ) );
		l_scanSettings.add( l_builder.build( ) );
		return l_scanSettings;
	}

}
