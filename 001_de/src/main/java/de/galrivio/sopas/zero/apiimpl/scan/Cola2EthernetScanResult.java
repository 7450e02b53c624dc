/*
 * Base CoLa-2 Ethernet scan result built from device info, TCP settings and scan settings. The IP
 * address and port come from the TCP settings, and the connection ID joins them as "host:port".
 * The MAC address goes through the device info's Ethernet view, and the type checks report a plain
 * Ethernet result, neither hub nor discovery.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetHubScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.net.InetAddress;

class Cola2EthernetScanResult extends Cola2ScanResult<Cola2TCPSettings, Cola2EthernetScanSettings> implements ICola2EthernetScanResult {
	Cola2EthernetScanResult(ICola2DeviceInfo deviceInfo, Cola2TCPSettings settings, Cola2EthernetScanSettings scanSettings) {
		super(deviceInfo, settings,scanSettings);
	}

    @Override
    public InetAddress getIPAddress() {
	    return getSettings().getIpAddress();
    }

    @Override
    public int getPort() {
        return getSettings().getPort();
    }

    @Override
    public IConnectionID getConnectionId() {
	    // Not final here, unlike in the hub result, and the discovery subclass overrides it with
	    // the same form.
	    return new ConnectionID(getIPAddress().getHostAddress() + ":" + getPort());
    }

	@Override
	public ICola2EthernetScanResult toCola2EthernetScanResult() {
		return this;
	}

	@Override
	public boolean isCola2Ethernet() {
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
	public boolean isCola2DiscoveryScanResult() {
		return false;
	}

	@Override
	public ICola2DiscoveryScanResult toCola2DiscoveryScanResult() {
		return null;
	}

	@Override
	public String getMacAddress() {
		// Needs device info whose CoLa-2 view offers an Ethernet view; the raw MAC is formatted
		// through MacAddress.
		return new MacAddress(getDeviceInfo().toCola2DeviceInfo().toCola2EthernetDeviceInfo().getMacAddress()).getString();
	}

}
