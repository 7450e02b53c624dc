/*
 * Represents one device found by CoLa-2 discovery as an Ethernet scan result, holding the raw
 * discovery result along with an ident and a reachability status. The package-private constructor
 * passes null device info and null TCP settings to the superclass, so the IP address, port, serial
 * number, location and MAC address are overridden to come from the discovery result when needed.
 * The public constructor copies device info and settings from an existing Ethernet scan result and
 * computes the status itself from the sensor's reachability.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetHubScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.net.InetAddress;

public class Cola2DiscoveryScanResult extends Cola2EthernetScanResult implements ICola2DiscoveryScanResult {
	private IColaDiscoveryResult m_sensor;
	private DeviceIdent m_deviceIdent;
	private Cola2DiscoveryStatus m_status;
	
	/**
	 * Used when no connection exists yet: the caller supplies the status, and getDeviceInfo later
	 * returns null, which getMacAddress handles.
	 */
	Cola2DiscoveryScanResult(IColaDiscoveryResult sensor, Cola2EthernetScanSettings discoveryScanSettings, Cola2DiscoveryStatus status) {
		super(null, null, discoveryScanSettings);
		m_sensor = sensor;
		
		String l_deviceType = m_sensor.getName();
		String l_deviceVersion = null;
		// A legacy version string from the sensor takes priority over the structured version's
		// toString.
		if (m_sensor.getLegacyVersion() != null) {
			l_deviceVersion = m_sensor.getLegacyVersion();
		}
		else {
			l_deviceVersion = m_sensor.getVersion().toString();
		}
		
		m_deviceIdent = new DeviceIdent(l_deviceType, l_deviceVersion);
		
		m_status = status;
	}
	
	public Cola2DiscoveryScanResult(IColaDiscoveryResult sensor, Cola2EthernetScanResult cola2EthernetScanResult) {
		// Fails with a NullPointerException if the given result has no device info.
		super(cola2EthernetScanResult.getDeviceInfo().toCola2DeviceInfo(),
				cola2EthernetScanResult.getSettings(),
				cola2EthernetScanResult.getScanSettings());
		
		m_sensor = sensor;
		
		String l_deviceType = m_sensor.getName();
		String l_deviceVersion = null;
		if (m_sensor.getLegacyVersion() != null) {
			l_deviceVersion = m_sensor.getLegacyVersion();
		}
		else {
			l_deviceVersion = m_sensor.getVersion().toString();
		}
		
		m_deviceIdent = new DeviceIdent(l_deviceType, l_deviceVersion);
		
	    // Status is derived, not passed in: REACHABLE only when the sensor's Ethernet view reports
	    // reachable.
	    m_status = m_sensor.toEthernetScanResult().isReachable() ?
	    		Cola2DiscoveryStatus.REACHABLE : Cola2DiscoveryStatus.UNREACHABLE;
	}
	
	@Override
	public String getFirmwareVersion() {
		return m_sensor.getFirmwareVersion();
	}

	@Override
	public final IConnectionID getConnectionId() {
		return new ConnectionID(getIPAddress().getHostAddress() + ":" + getPort());
	}

	@Override
	public ICola2EthernetScanResult toCola2EthernetScanResult() {
		return this;
	}

	@Override
	public final boolean isCola2Ethernet() {
		return true;
	}

	@Override
	public boolean isHubScanResult() {
		return false;
	}

	@Override
	public ICola2EthernetHubScanResult toHubScanResult() {
		return null;
	}

	@Override
	public IColaDiscoveryResult getSensor() {
		return m_sensor;
	}
	@Override
	public Cola2DiscoveryStatus getCola2DiscoveryStatus() {
	    return m_status;
	}

	@Override
	public IDeviceIdent getDeviceIdent() {
		return m_deviceIdent;
	}

	@Override
	public String getLocationName() {
	    return getSensor().getApplicationSpecificName();
	}
	
	@Override
	public String getSerialNumber() {
	    return getSensor().getSerialNumber();
	}

	@Override
	public String getMacAddress() {
	    // Read from the sensor when there is no device info (an unreachable sensor).
	    if (getDeviceInfo() == null) {
	        return getSensor().toEthernetScanResult().getMacAddress().getString();
	    }
	    // With device info present, the MAC comes from its Ethernet view and is formatted through
	    // MacAddress.
	    return new MacAddress(getDeviceInfo().toCola2DeviceInfo().toCola2EthernetDeviceInfo().getMacAddress()).getString();
	}

	@Override
	public InetAddress getIPAddress() {
	    // Taken from the sensor rather than the inherited settings, which the package-private
	    // constructor leaves null.
	    return getSensor().toEthernetScanResult().getIPAddress();
	}

	@Override
	public int getPort() {
	    // Asks the sensor for the port of its highest CoLa-2 version, looked up by that version's
	    // label, and narrows the result to int.
	    return (int) getSensor().toEthernetScanResult().getPortNumber(getSensor().toEthernetScanResult().getHighestCola2Version().getLabel());
	}
	
	@Override
	public String toString() {
		// The status goes first; the string calls every getter below, so it needs the same sensor
		// data they do.
		StringBuilder l_sb = new StringBuilder(getCola2DiscoveryStatus().toString());
		l_sb.append(" Result: ");
		l_sb.append("DeviceIdent: " + getDeviceIdent());
		l_sb.append(" SerialNumber: " + getSerialNumber());
		l_sb.append(" LocationName: " + getLocationName());
		l_sb.append(" IP Address: " + getIPAddress());
		l_sb.append(" MAC Address: " + getMacAddress());
		l_sb.append(" CoLa-2 Port: " + getPort());
		return l_sb.toString();
	}

    @Override
    public boolean isCola2DiscoveryScanResult() {
        return true;
    }

    @Override
    public ICola2DiscoveryScanResult toCola2DiscoveryScanResult() {
        return this;
    }
}
