/*
 * Describes a CoLa-2 Ethernet device reached through a hub, storing its remote path, the root
 * device it hangs off and its MAC address next to the inherited device info and TCP settings. The
 * IP address and port come from the TCP settings, and the connection ID joins them as "host:port".
 * The type checks mark it as an Ethernet hub result and not a discovery result.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.ICola2DiscoveryScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetHubScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2EthernetScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.net.InetAddress;
import java.util.List;

class Cola2EthernetHubScanResult extends Cola2ScanResult<Cola2TCPSettings, Cola2EthernetScanSettings> implements ICola2EthernetHubScanResult {

	private List<RemotePath> m_remotePath;
	/**
	 * The root device returned by getRootDevice; the constructor stores it as given and does not
	 * check it.
	 */
	private ICola2ScanResult<?, ?> m_motherDevice;
	private MacAddress m_mac;
	
	Cola2EthernetHubScanResult(IDeviceInfo deviceInfo, Cola2TCPSettings settings, 
								Cola2EthernetScanSettings scanSettings,
								List<RemotePath> remotePath,
								ICola2ScanResult<?, ?> motherDevice,
								MacAddress mac) {
		super(deviceInfo, settings, scanSettings);
		m_remotePath=remotePath;
		m_motherDevice=motherDevice;
		m_mac = mac;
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
	public String getMacAddress() {
		// Formats the MAC passed at construction; it is not read from the device info.
		return m_mac.getString();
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
	public final List<RemotePath> getRemotePath() {
		// Returns the list given to the constructor as it is, with no copy made.
		return m_remotePath;
	}

	@Override
	public boolean isHubScanResult() {
		return true;
	}

	@Override
	public ICola2EthernetHubScanResult toHubScanResult() {
		return this;
	}

	@Override
	public ICola2ScanResult<?, ?> getRootDevice() {
		return m_motherDevice;
	}

	@Override
	public boolean isCola2DiscoveryScanResult() {
		return false;
	}

	@Override
	public ICola2DiscoveryScanResult toCola2DiscoveryScanResult() {
		return null;
	}
}
